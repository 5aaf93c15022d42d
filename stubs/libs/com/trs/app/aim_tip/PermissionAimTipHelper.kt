// Stand-in for the TRS permission aim-tip library (com.trs.app.aim_tip, not served by Maven Central): holds the
// controller through which a screen shows why it asks for a permission while the system prompt is up.
package com.trs.app.aim_tip

import com.trs.app.aim_tip.impl.TRSTipShowController

object PermissionAimTipHelper {

    /** The controller given to [init]; null before it. */
    @JvmStatic
    var controller: TRSTipShowController? = null
        private set

    @JvmStatic
    fun init(controller: TRSTipShowController) {
        this.controller = controller
    }
}
