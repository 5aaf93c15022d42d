/*
 * Shows a dialog at the bottom of the screen with two actions: dial 114 or cancel. Back and
 * outside touches cannot dismiss it, so only the cancel button closes it; tapping call dials and
 * leaves the dialog open. Width and gravity are set in onStart, when the dialog window exists.
 */
package com.qualador.jdxzs.phone.check.function_check

import android.annotation.SuppressLint
import android.content.res.Resources
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.screen.DisplayUtils
import app.util.android.makePhoneDial
import com.qualador.jdxzs.phone.check.R

class PhoneCallDialog : androidx.fragment.app.DialogFragment() {
    companion object {
        fun newInstance() = PhoneCallDialog()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        dialog?.setCancelable(false)
        dialog?.setCanceledOnTouchOutside(false)
    }

    @SuppressLint("CheckResult")
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.dialog_phone_call, container, false)
        val tvCall114 = view.findViewById<TextView>(R.id.tv_call_114)
        val tvCallCancel = view.findViewById<TextView>(R.id.tv_call_cancel)
        tvCall114.setOnClickListener {
            makePhoneDial("114")
        }
        tvCallCancel.setOnClickListener {
            // Allowing state loss keeps a tap after onSaveInstanceState from throwing.
            dismissAllowingStateLoss()
        }

        // A transparent window background leaves only the layout's own background visible.
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        return view
    }

    override fun onStart() {
        super.onStart()
        // Screen width minus 8dp on each side; e.g. on a 1080px screen where 8dp is 24px, the
        // width is 1080 - 48 = 1032px.
        dialog?.window?.setLayout(getScreenWidth() - DisplayUtils.dpToPx(8f) * 2, ViewGroup.LayoutParams.WRAP_CONTENT)
        dialog?.window?.setGravity(Gravity.BOTTOM)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * 获取屏幕宽度
     */
    private fun getScreenWidth(): Int {
        // Reads system resources, so this is the whole display width rather than one taken from
        // the dialog's own context.
        return Resources.getSystem().displayMetrics.widthPixels
    }
}
