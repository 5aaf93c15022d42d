/*
 * Web activity that styles the status bar and toolbar from intent extras and can make back close
 * the page outright. Both extras are read lazily on first use.
 */
package com.qualador.jdxzs.common.ui

import android.graphics.Color
import android.os.Bundle
import com.qualador.jdxzs.common.R
import com.qualador.pjt.basewebview.WebActivity
import com.blankj.utilcode.util.BarUtils
import com.blankj.utilcode.util.ColorUtils

class JdxWebActivity : WebActivity() {
    /**
     * Absent extras default to no top-inset handling and to normal back behaviour.
     */
    private val resetTopInsets: Boolean by lazy { intent.getBooleanExtra("web_reset_top_insets", false) }
    private val canBackPressed: Boolean by lazy { intent.getBooleanExtra("WEB_CAN_BACK_PRESSED_KEY", true) }

    override fun onBackPressed() {
        // When the extra is false, back finishes the activity instead of deferring to
        // WebActivity's handling.
        if (!canBackPressed) {
            finish()
        } else {
            super.onBackPressed()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (resetTopInsets) {
            BarUtils.setStatusBarColor(this, Color.TRANSPARENT)
            val url = intent.getStringExtra("WEB_URL_KEY")
            // On the transparent bar, a URL containing serviceCenter turns light mode off, while
            // any other or missing URL turns it on.
            if (url != null && url.contains("serviceCenter")) {
                BarUtils.setStatusBarLightMode(this, false)
            } else {
                BarUtils.setStatusBarLightMode(this, true)
            }
        } else {
            // Without the reset, the bar keeps light mode and the toolbar is painted white.
            BarUtils.setStatusBarLightMode(this, true)
            getToolbar().setBackgroundColor(ColorUtils.getColor(R.color.white))
        }
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onStart() {
        super.onStart()
    }
}
