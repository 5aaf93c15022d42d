/*
 * Shows a loading indicator as a DialogFragment. showLoadingDialog stores the message string
 * resource and a cancellable flag in the arguments bundle and shows the dialog under a fixed tag.
 * The lifecycle callbacks read those arguments lazily: onCreateDialog sets cancellation,
 * onCreateView picks a layout by API level, and onViewCreated sets the message text.
 */
package com.qualador.jdxzs.base.widgets

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.fragment.app.FragmentManager
import com.qualador.jdxzs.base.R

class LoadingProgressDialog : FixedDialogFragment() {

    /**
     * The loading string is used only when arguments is null, because a bundle without the key
     * yields 0.
     */
    private val mLoadingMsgResId: Int by lazy {
        arguments?.getInt(ARGS_LOADING_MSG) ?: R.string.loading
    }
    /**
     * Falls back to false when arguments is null, while showLoadingDialog defaults to true.
     */
    private val mCancellable: Boolean by lazy {
        arguments?.getBoolean(ARGS_DIALOG_CANCELLABLE) ?: false
    }

    companion object {

        private const val TAG = "jdx_phone_check_loading_dialog"
        private const val ARGS_LOADING_MSG = "args_loading_msg"

        private const val ARGS_DIALOG_CANCELLABLE = "args_dialog_cancellable"
        /**
         * This is private, so instances are made only through showLoadingDialog.
         */
        private fun newInstance(
            @StringRes loadingMsgResId: Int = R.string.loading,
            cancellable: Boolean
        ): LoadingProgressDialog {
            val loadingDialog = LoadingProgressDialog()
            loadingDialog.arguments = Bundle().apply {
                putInt(ARGS_LOADING_MSG, loadingMsgResId)
                putBoolean(ARGS_DIALOG_CANCELLABLE, cancellable)
            }
            return loadingDialog
        }

        fun showLoadingDialog(
            fm: FragmentManager,
            @StringRes loadingMsgResId: Int = R.string.loading, cancellable: Boolean = true
        ): LoadingProgressDialog {
            return newInstance(loadingMsgResId, cancellable).also {
                it.show(fm, TAG)
            }
        }
    }


    /**
     * Sets the fragment's isCancelable and the dialog's own flags from one value, so back press
     * and outside touch both follow mCancellable. The transparent window background leaves only
     * the layout's own drawing visible.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        isCancelable = mCancellable
        return super.onCreateDialog(savedInstanceState).apply {
            window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            setCanceledOnTouchOutside(mCancellable)
            setCancelable(mCancellable)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Devices below API 23 (M) get a separate layout.
        return if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
            inflater.inflate(R.layout.loading_progress_pre_m, container, false)
        else
            inflater.inflate(R.layout.loading_progress, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The safe call skips the text when the chosen layout has no loading_msg TextView.
        view.findViewById<TextView>(R.id.loading_msg)?.setText(mLoadingMsgResId)
    }
}
