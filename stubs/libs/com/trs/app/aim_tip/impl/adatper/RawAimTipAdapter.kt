// Stand-in for com.trs.app.aim_tip.impl.adatper.RawAimTipAdapter (TRS aim-tip library, not served by Maven
// Central; the package name is spelled "adatper" as the app imports it): builds the tip as a non-modal dialog
// at the top of the screen, themed with the given style, holding the tip text.
package com.trs.app.aim_tip.impl.adatper

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.WindowManager
import android.widget.TextView
import androidx.annotation.StyleRes

class RawAimTipAdapter(private val context: Context, @StyleRes private val style: Int) {

    fun createTip(activity: Activity, tip: CharSequence): Dialog = Dialog(activity, style).apply {
        val padding = (16 * context.resources.displayMetrics.density).toInt()
        setContentView(TextView(activity).apply {
            text = tip
            setPadding(padding, padding, padding, padding)
        })
        window?.apply {
            setGravity(Gravity.TOP)
            // Touches outside go to the permission prompt below the tip.
            addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL or WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)
        }
    }
}
