// Stand-in for com.trs.app.aim_tip.impl.TRSTipShowController (TRS aim-tip library, not served by Maven Central):
// shows one permission-purpose tip at a time, built by its adapter, and dismisses it.
package com.trs.app.aim_tip.impl

import android.app.Activity
import android.app.Dialog
import com.trs.app.aim_tip.impl.adatper.RawAimTipAdapter

class TRSTipShowController(val adapter: RawAimTipAdapter) {

    private var shown: Dialog? = null

    fun show(activity: Activity, tip: CharSequence) {
        dismiss()
        shown = adapter.createTip(activity, tip).apply { show() }
    }

    fun dismiss() {
        shown?.dismiss()
        shown = null
    }
}
