/*
 * Builds a configurable alert dialog fragment. Callers chain setters on a new instance to store
 * the title, message, custom content, button labels, colours and callbacks in fields, then show
 * it. Setters apply nothing on their own; onViewCreated reads every stored field once and wires
 * the inflated layout from them, so setters must run before the view is created to take effect.
 * onStart then sizes the window, and onDismiss runs the dismiss callback. setPositiveButtonEnabled
 * is the only setter that also updates an existing view.
 */
package com.qualador.jdxzs.base.widgets

import android.content.DialogInterface
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.method.LinkMovementMethod
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.annotation.ColorRes
import androidx.annotation.LayoutRes
import androidx.annotation.StringRes
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.view.isGone
import androidx.core.view.isVisible

import app.screen.DisplayUtils

import com.qualador.jdxzs.base.R

/**
 * app内弹框，提供标题、信息内容的显示，支持自定义内容区域的内容，操作区域支持自定义字符串内容和点击事件回调
 */
class JdxCheckAlertDialog : FixedDialogFragment() {

    companion object {
        /**
         * Returns an empty dialog; all configuration comes from the chained setters afterwards.
         */
        fun newInstance(): JdxCheckAlertDialog {
            return JdxCheckAlertDialog()
        }
    }

    /**
     * When set, this takes priority over mContentViewLayoutId in onViewCreated.
     */
    private var mContentView: View? = null //弹窗中的内容区域

    @LayoutRes
    private var mContentViewLayoutId: Int = 0 //自定义内容区域的布局id
    /**
     * True gives the custom container a 26 dp bottom margin; false sets it to zero.
     */
    private var mContainerNeedMarginBottom = true // 自定义内容的容器是否需要底部间距

    /**
     * A Typeface style constant such as Typeface.BOLD, applied with a null family so only the
     * style changes.
     */
    private var mTitleTypeface: Int = Typeface.NORMAL
    /**
     * A non-blank value here wins over mTitleResId.
     */
    private var mTitle: String = "" //弹框标题内容
    @StringRes
    private var mTitleResId: Int = 0 //弹框标题内容

    private var mMsg = "" //弹框文字内容
    @StringRes
    private var mMsgResId = 0 //弹框文字内容
    @ColorRes
    private var mMsgColor: Int = R.color.textColor33 //弹框文字颜色
    /**
     * Used only when mMsg is blank and mMsgResId is not positive.
     */
    private var mMsgBuilder: SpannableStringBuilder? = null //提供弹框可交互文本内容区域，设置了文本内容就不显示

    @StringRes
    private var mNegativeButton = 0
    @ColorRes
    private var mNegativeButtonColor: Int = R.color.textColor9E
    /**
     * Runs after dismiss() when the negative button is tapped.
     */
    private var mNegativeClicked: (() -> Unit)? = null

    @StringRes
    private var mPositiveButton = 0
    @ColorRes
    private var mPositiveButtonColor: Int = R.color.colorSecondary1
    private var mPositiveClicked: (() -> Unit)? = null

    /**
     * Runs before dismiss() when the close icon is tapped.
     */
    private var mCloseClickCallback: (() -> Unit)? = null
    private var mCloseVisible = false

    /**
     * Also checked at click time, so a disabled state blocks the positive callback even if the
     * view still receives the tap.
     */
    private var mPositiveButtonEnabled: Boolean = true //是否可用标记
    private var mDismissCallback: (() -> Unit)? = null

    /**
     * A transparent window background means only the layout's own background shows around the
     * content.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?) = super.onCreateDialog(savedInstanceState).apply {
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_jdx_check_alert_dialog, container, false)
    }

    /**
     * Any exception from the base dismissal or from the callback is caught and printed rather than
     * propagated.
     */
    override fun onDismiss(dialog: DialogInterface) {
        try {
            super.onDismiss(dialog)
            mDismissCallback?.invoke()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * The width is the screen width minus 20 dp on each side. For example, a 1080 px screen at 3x
     * density gives 1080 - 60 * 2 = 960 px. The height follows the content.
     */
    override fun onStart() {
        super.onStart()
        // 设置Dialog的尺寸
        dialog?.window?.setLayout(DisplayUtils.getScreenWidth() - DisplayUtils.dpToPx(20f) * 2, ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    /**
     * Applies the stored configuration to each view in turn. Each lookup uses ?. so a block whose
     * id is absent from the layout is skipped.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        //关闭按钮
        this.view!!.findViewById<ImageView>(R.id.jdx_check_alert_dialog_close)?.apply {
            visibility = if (mCloseVisible) View.VISIBLE else View.GONE
            setOnClickListener {
                mCloseClickCallback?.invoke()
                dismiss()
            }
        }

        //标题
        this.view!!.findViewById<TextView>(R.id.jdx_check_alert_dialog_title)?.apply {

            // 有标题Str内容优先显示，否则显示标题StrRes
            if (!mTitle.isNullOrBlank())
                text = mTitle
            else if(mTitleResId > 0) setText(mTitleResId)

            // The title shows if either source is set. Visibility tests the id with != 0, while
            // setText above requires > 0.
            isVisible = !mTitle.isNullOrBlank() || mTitleResId != 0
            setTypeface(null,mTitleTypeface)
        }

        //文本内容，都没有设置就不显示
        this.view!!.findViewById<TextView>(R.id.jdx_check_alert_dialog_content)?.apply {

            //有内容Str内容优先显示，否则显示内容StrRes，都没有则显示交互文本内容区域
            if (!mMsg.isNullOrBlank())
                text = mMsg
            else if(mMsgResId > 0) setText(mMsgResId)
            // 显示交互文本内容区域
            else mMsgBuilder?.apply {
                text = this
                // LinkMovementMethod lets clickable spans inside the builder respond to taps.
                movementMethod = LinkMovementMethod.getInstance()
            }
            setTextColor(ContextCompat.getColor(requireContext(), mMsgColor))

            //考虑到文本内容单行和多行展示情况，需要根据行数设置位置
            post {
                // The line count is known only after layout, which is why this runs in post. A
                // one-line message is centred; a two-line message aligns to the start.
                gravity = if (lineCount == 1) Gravity.CENTER else Gravity.START
            }

            // The message view is hidden when none of the three sources is set.
            isVisible = !mMsg.isNullOrBlank() || mMsgResId != 0 || mMsgBuilder != null
        }

        // 自定义内容显示区域
        this.view!!.findViewById<FrameLayout>(R.id.jdx_check_alert_dialog_custom_view)?.apply {

            // Empties the container before the chosen content is added.
            removeAllViews()

            // 容器是否需要距离底部bottomMargin
            if (!mContainerNeedMarginBottom) {
                (layoutParams as ConstraintLayout.LayoutParams).bottomMargin =  0
            } else {
                (layoutParams as ConstraintLayout.LayoutParams).bottomMargin = DisplayUtils.dpToPx(26f)
            }

            // A ready-made view wins; the layout id is inflated only when no view was given.
            if (mContentView != null) {
                // A dialog shown again gets a new container; the view leaves the old one first.
                (mContentView?.parent as? ViewGroup)?.removeView(mContentView)
                addView(mContentView)
            } else if (mContentViewLayoutId > 0) {
                // Inflating with attachToRoot false gives the new view the container's layout
                // params; it is then added explicitly.
                addView(LayoutInflater.from(requireContext()).inflate(mContentViewLayoutId, this, false))
            }

            isVisible = mContentView != null || mContentViewLayoutId != 0
        }

        // 操作区域上方的横线，操作选项无需隐藏div
        this.view!!.findViewById<View>(R.id.jdx_check_alert_dialog_content_divider)?.apply {
            // The divider above the buttons hides only when neither button is set.
            isGone = mNegativeButton == 0 && mPositiveButton == 0
        }

        //否定按钮
        this.view!!.findViewById<TextView>(R.id.jdx_check_alert_dialog_negative)?.apply {
            if (mNegativeButton > 0) {
                setText(mNegativeButton)
                setTextColor(ContextCompat.getColor(requireContext(), mNegativeButtonColor))
            }

            isVisible = mNegativeButton != 0

            // The dialog is dismissed first, then the callback runs.
            setOnClickListener {
                dismiss()
                mNegativeClicked?.invoke()
            }
        }

        // 操作选项区域竖向的横线,根据按钮选项决定是否需要显示
        this.view!!.findViewById<View>(R.id.jdx_check_alert_dialog_operation_divider)?.apply {
            // The divider between the buttons needs both of them; with only one button it hides.
            isGone = mNegativeButton == 0 || mPositiveButton == 0
        }
        //肯定按钮
        this.view!!.findViewById<TextView>(R.id.jdx_check_alert_dialog_positive)?.apply {
            if (mPositiveButton > 0) {
                setText(mPositiveButton)
                // When the button is disabled, its text keeps the layout's default colour instead
                // of mPositiveButtonColor.
                if (mPositiveButtonEnabled) {
                    setTextColor(ContextCompat.getColor(requireContext(), mPositiveButtonColor))
                }
            }

            isVisible = mPositiveButton != 0
            isEnabled = mPositiveButtonEnabled

            setOnClickListener {
                if (mPositiveButtonEnabled) {
                    dismiss()
                    mPositiveClicked?.invoke()
                }
            }
        }
    }

    /**
     * A null needMarginBottom keeps the current margin setting. A null view clears the custom
     * view, so the layout id is used if one is set.
     */
    fun setContentView(view: View?, needMarginBottom: Boolean? = null): JdxCheckAlertDialog {
        if (needMarginBottom != null) mContainerNeedMarginBottom = needMarginBottom
        mContentView = view
        return this
    }

    fun setContentViewLayoutId(@LayoutRes layoutId: Int): JdxCheckAlertDialog {
        mContentViewLayoutId = layoutId
        return this
    }

    /**
     * 设置标题字体样式
     */
    fun setTitleTypeface(style: Int): JdxCheckAlertDialog {
        mTitleTypeface = style
        return this
    }

    /**
     * Used only when the string title is blank.
     */
    fun  setTitle(@StringRes stringResId: Int): JdxCheckAlertDialog {
        mTitleResId = stringResId
        return this
    }
    fun setTitle(title: String): JdxCheckAlertDialog {
        this.mTitle = title
        return this
    }

    fun setMessage(message: String): JdxCheckAlertDialog {
        this.mMsg = message
        return this
    }
    /**
     * Used only when the string message is blank. The text is set only for a positive id.
     */
    fun  setMessage(@StringRes msgRes: Int): JdxCheckAlertDialog {
        mMsgResId = msgRes
        return this
    }

    /**
     * 设置弹框内容文字颜色
     * 需要传ResColor
     */
    fun setMessageColor(@ColorRes msgColor: Int): JdxCheckAlertDialog {
        mMsgColor = msgColor
        return this
    }

    /**
     * This message is shown only when both the string and resource messages are empty, and its
     * links become tappable.
     */
    fun setMessage(message: SpannableStringBuilder): JdxCheckAlertDialog {
        mMsgBuilder = message
        return this
    }

    /**
     * An id of 0 hides this button; a null callback still dismisses the dialog on tap.
     */
    fun setNegative(@StringRes negativeRes: Int, onClicked: (() -> Unit)? = null): JdxCheckAlertDialog {
        mNegativeButton = negativeRes
        mNegativeClicked = onClicked
        return this
    }

    /**
     * 传ResColor
     */
    fun setNegativeButtonColor(@ColorRes colorRes: Int): JdxCheckAlertDialog {
        mNegativeButtonColor = colorRes
        return this
    }

    /**
     * An id of 0 hides this button along with the divider between the buttons.
     */
    fun setPositive(@StringRes positiveRes: Int, onClicked: (() -> Unit)? = null): JdxCheckAlertDialog {
        mPositiveButton = positiveRes
        mPositiveClicked = onClicked
        return this
    }

    fun setPositiveButtonColor(@ColorRes colorRes: Int): JdxCheckAlertDialog {
        mPositiveButtonColor = colorRes
        return this
    }

    /**
     * Runs after the base dismissal, inside onDismiss's try block.
     */
    fun setDismissListener(listener: (() -> Unit)? = null): JdxCheckAlertDialog {
        mDismissCallback = listener
        return this
    }

    fun setCloseClickCallback(onClicked: (() -> Unit)?): JdxCheckAlertDialog {
        mCloseClickCallback = onClicked
        return this
    }

    /**
     * Read only in onViewCreated, so it has no effect once the view exists.
     */
    fun setCloseVisible(visible: Boolean): JdxCheckAlertDialog {
        mCloseVisible = visible
        return this
    }

    /**
     * 是否可用只针对肯定按钮区域
     */
    fun setPositiveButtonEnabled(enabled: Boolean): JdxCheckAlertDialog {
        // Updates the live button if the view already exists; otherwise onViewCreated applies the
        // field later. Only isEnabled changes here, so the text colour set at creation stays.
        mPositiveButtonEnabled = enabled
        view?.findViewById<TextView>(R.id.jdx_check_alert_dialog_positive)?.apply {
            isEnabled = enabled
        }
        return this
    }
}
