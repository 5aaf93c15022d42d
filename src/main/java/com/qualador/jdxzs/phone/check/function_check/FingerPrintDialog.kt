/*
 * Bottom-sheet prompt that the fingerprint check shows while a scan is pending. It supplies only
 * its layout, title and wrap-content height, and the factory builds a new instance on each call.
 */
package com.qualador.jdxzs.phone.check.function_check

import android.view.ViewGroup

import com.qualador.jdxzs.common.ui.AbsBottomSheetDialogFragment
import com.qualador.jdxzs.phone.check.R

class FingerPrintDialog : AbsBottomSheetDialogFragment() {
    override fun getContentLayoutId(): Int = R.layout.dialog_finger_print

    override fun getTitleRes(): Int = R.string.phone_check_finger_print

    override fun getMinContentHeight(): Int = ViewGroup.LayoutParams.WRAP_CONTENT

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object Factory {
        fun newInstance() = FingerPrintDialog()
    }

}
