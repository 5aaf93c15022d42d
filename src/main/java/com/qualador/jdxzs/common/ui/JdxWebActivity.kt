package com.qualador.jdxzs.common.ui

import android.graphics.Color
import android.os.Bundle
import com.qualador.jdxzs.common.R
import com.qualador.pjt.basewebview.WebActivity
import e.c.a.a.d_2
import e.c.a.a.e_2

class JdxWebActivity : WebActivity() {
    /**
     * Extras are read on first use. Missing extras default to false here and true below.
     */
    private val resetTopInsets: Boolean by lazy { intent.getBooleanExtra("web_reset_top_insets", false) }
    private val canBackPressed: Boolean by lazy { intent.getBooleanExtra("WEB_CAN_BACK_PRESSED_KEY", true) }

    override fun onBackPressed() {
        // With back disabled, the activity finishes at once instead of using WebActivity's back
        // handling.
        if (!canBackPressed) {
            finish()
        } else {
            super.onBackPressed()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (resetTopInsets) {
            d_2.f(this, Color.TRANSPARENT)
            val url = intent.getStringExtra("WEB_URL_KEY")
            if (url != null && url.contains("serviceCenter")) {
                d_2.h(this, false)
            } else {
                d_2.h(this, true)
            }
        } else {
            d_2.h(this, true)
            // The toolbar is painted white only when top insets are not reset.
            toolbar.setBackgroundColor(e_2.a(R.color.white))
        }
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onStart() {
        super.onStart()
    }
}
