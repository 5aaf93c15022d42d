/*
 * Base for bottom sheets that share one frame layout holding a title, a close button and a content
 * slot. Each subclass supplies only a content layout id and a title string id. onViewCreated
 * inflates that layout into the slot, sets the title and wires the close button, while
 * onCreateDialog applies the drag flag. setDraggable therefore only takes effect if it is called
 * before the dialog is created.
 */
package com.qualador.jdxzs.common.ui

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.annotation.LayoutRes
import androidx.annotation.StringRes
import androidx.fragment.app.FragmentManager
import app.screen.DisplayUtils
import com.qualador.jdxzs.common.R
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import kotlinx.android.synthetic.main.fragment_abs_bottom_sheet.*
import org.greenrobot.eventbus.EventBus

/**
 * 公共封装的底部弹窗，都通过 id 和 标题的形式进行弹窗展示
 */
abstract class AbsBottomSheetDialogFragment : BottomSheetDialogFragment() {
    private var onDismissCallback:(() -> Unit)? = null
    private var closeCallback: (() -> Unit)? = null
    private var draggable = true
    private var title: CharSequence? = null
    private var keepTopMargin: Boolean = false

    /**
     * Defaults to two thirds of the screen height minus the navigation bar. For example, a 2400 px
     * screen with a 120 px bar gives 1600 - 120 = 1480 px.
     */
    open fun getMinContentHeight(): Int {
        return DisplayUtils.getScreenHeight() * 2 / 3 - DisplayUtils.getNavigationBarHeight(requireContext())
    }

    @LayoutRes
    protected abstract fun getContentLayoutId(): Int

    @StringRes
    protected abstract fun getTitleRes(): Int

    fun setCloseCallback(callback:() -> Unit) {
        closeCallback = callback
    }

    /**
     * Does nothing if the manager already holds a fragment under this tag, so repeated calls with
     * one tag show a single sheet. Any exception from showing is printed and swallowed rather than
     * thrown to the caller.
     */
    override fun show(manager: FragmentManager, tag: String?) {
        try {
            manager.apply {
                if (findFragmentByTag(tag) == null) {
                    super.show(this, tag)
                }
            }
        } catch (e:Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Exceptions from dismissing are printed and swallowed as well.
     */
    override fun dismiss() {
        try {
            super.dismiss()
        } catch (e:Exception) {
            e.printStackTrace()
        }
    }

    fun setDraggable(draggable:Boolean) {
        this.draggable = draggable
    }

    fun setOnDismissCallback(callback:() -> Unit) {
        onDismissCallback = callback
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // The flag is copied into the behavior only here, so changing it after the dialog exists
        // does not affect that dialog.
        return super.onCreateDialog(savedInstanceState).apply {
            (this as BottomSheetDialog).behavior.isDraggable = draggable
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_abs_bottom_sheet, container, false)
    }

    override fun onDetach() {
        // Checks registration first, so a fragment that never registered detaches without
        // unregistering.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
        super.onDetach()
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // Runs after the base dismissal on every dismiss, including the close button's, so there
        // closeCallback fires before this one.
        onDismissCallback?.invoke()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Posted so the minimum height is applied on a later pass of the view's message queue;
        // both the post target and the closure null-check the view.
        abs_bottom_sheet_root_container?.post {
            abs_bottom_sheet_root_container?.minimumHeight = getMinContentHeight()
        }
        val contentLayoutId = getContentLayoutId()
        // A non-positive id leaves the container's existing children untouched and skips the
        // margin change.
        if (contentLayoutId > 0) {
            val inflater = LayoutInflater.from(requireContext())
            // Inflated against the container only to get its layout params, not attached;
            // removeAllViews then replaces any earlier content.
            val content = inflater.inflate(contentLayoutId, bottom_sheet_container, false)

            bottom_sheet_container?.apply {
                removeAllViews()
                addView(content, ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT
                ))

                val params = layoutParams as FrameLayout.LayoutParams
                // Unless keepTopMargin is set, 48 dp in pixels is added to the layout's own top
                // margin, so a 0 margin becomes 48 dp. The cast requires the container to sit in a
                // FrameLayout.
                val top = if(keepTopMargin) params.topMargin else (params.topMargin + DisplayUtils.dpToPx(48f))
                params.setMargins(params.leftMargin,
                    top,
                    params.rightMargin,
                    params.bottomMargin)
                layoutParams = params
            }
        }
        // closeCallback is invoked only from this button, not from swipes or outside taps, and
        // before dismiss.
        bottom_sheet_close?.setOnClickListener {
            closeCallback?.invoke()
            dismiss()
        }
        bottom_sheet_title?.apply {
            val res = getTitleRes()
            if (res > 0) {
                setText(res)
            } else {
                text = title ?: ""
            }

            // Visible when the title id is nonzero or the title text is non-blank. With id 0 and a
            // null title, the text is empty and the view is GONE. A negative id shows the title
            // text yet stays visible even if that text is blank.
            visibility = if (res != 0 || !title.isNullOrBlank()) View.VISIBLE else View.GONE
        }
    }
}
