// Stand-in for the TRS permission aim-tip library (com.trs.app.aim_tip, not served by Maven Central): the app hands
// it the controller through which a screen would show why it asks for a permission; nothing in the app asks for a tip.
package com.trs.app.aim_tip

import com.trs.app.aim_tip.impl.TRSTipShowController

object PermissionAimTipHelper {

    @JvmStatic
    fun init(controller: TRSTipShowController) {
    }
}
