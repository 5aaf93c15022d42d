package com.qualador.jdxzs.phone.check.widgets

import android.view.Gravity
import android.view.LayoutInflater
import android.widget.TextView
import android.widget.Toast
import com.qualador.jdxzs.common.base.BaseApplication
import com.qualador.jdxzs.phone.check.R

object FinishCheckToast {
    fun show(msg: String) {
        show(msg, Toast.LENGTH_SHORT)
    }

    fun showLong(msg: String) {
        show(msg, Toast.LENGTH_LONG)
    }

    /**
     * Uses the application context, so this works without an Activity. The toast is centered and
     * then moved down by 70 px. An empty message keeps the layout's own text.
     */
    private fun show(message: String, showLength: Int) {
        val context = BaseApplication.context
        val toastView = LayoutInflater.from(context).inflate(R.layout.layout_toast_finish_check, null)
        if (message.isNotEmpty()) toastView.findViewById<TextView>(R.id.toast_finish_check_msg).text = message
        Toast(context).apply {
            setGravity(Gravity.CENTER, 0, 70)
            duration = showLength
            view = toastView
        }.run { show() }
    }
}
