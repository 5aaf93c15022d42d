/*
 * Wraps an Android PopupWindow around a layout that is inflated once, when the popup is built. A
 * DSL Builder collects size, touch, background, animation, elevation and dismiss settings, and the
 * private constructor copies them onto the new PopupWindow. After building, the item methods find
 * views inside the inflated content by id to set text, visibility or click callbacks. The show
 * methods then place the popup. Most methods return this, so they can be chained before a show
 * call.
 */
package com.qualador.jdxzs.base.widgets

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import android.widget.TextView
import androidx.annotation.IdRes
import androidx.annotation.LayoutRes
import androidx.core.view.isGone

/**
 * The no-arg constructor is private and only serves as the delegation target of the Builder
 * constructor, so instances come only from build or Builder.build.
 */
class JdxPopupWindow private constructor() {

    private var mPopupWindow: PopupWindow? = null
    private var mContentView: View? = null
    private var mContext: Context? = null

    /**
     * The layout is inflated with no parent, so the root's own layout params are ignored and the
     * size comes only from builder.width and builder.height. Reading builder.context throws if the
     * builder never set it, and layoutResId must name a real layout.
     */
    private constructor(builder: Builder) : this() {
        mContext = builder.context
        mContentView = LayoutInflater.from(builder.context).inflate(builder.layoutResId, null)
        mPopupWindow = PopupWindow(
            mContentView, builder.width, builder.height, builder.focusable
        ).apply {
            setFocusable(builder.focusable)
            isTouchable = builder.touchable
            isOutsideTouchable = builder.outsideTouchable
            setBackgroundDrawable(builder.bgDrawable)
            animationStyle = builder.animStyle
            elevation = builder.elevation
            setOnDismissListener(builder.dismissListener)
        }
    }

    /**
     * Searches only the inflated content view and returns null when no view there has that id.
     */
    fun <T : View> getItemView(@IdRes viewId: Int): T? {
        return mContentView?.findViewById<T>(viewId)
    }

    /**
     * Only a TextView or one of its subclasses gets the text. A missing id or any other view type
     * is skipped without error.
     */
    fun <T : CharSequence> setItemText(@IdRes viewId: Int, text: T): JdxPopupWindow {
        getItemView<View>(viewId)?.let {
            when (it) {
                is TextView -> it.text = text
            }
        }
        return this
    }

    fun setItemViewGone(@IdRes viewId: Int, gone: Boolean): JdxPopupWindow {
        getItemView<View>(viewId)?.isGone = gone
        return this
    }

    /**
     * A null callback still installs a listener, and clicking then does nothing.
     */
    fun setOnItemViewClickListener(@IdRes viewId: Int, callback: (() -> Unit)?): JdxPopupWindow {
        getItemView<View>(viewId)?.setOnClickListener {
            callback?.invoke()
        }
        return this
    }

    fun showAsDropDown(anchor: View): JdxPopupWindow {
        mPopupWindow?.showAsDropDown(anchor)
        return this
    }

    fun showAsDropDown(anchor: View, xoff: Int, yoff: Int): JdxPopupWindow {
        mPopupWindow?.showAsDropDown(anchor, xoff, yoff)
        return this
    }

    /**
     * The gravity value is passed straight to PopupWindow, which uses it to align the popup
     * against the anchor.
     */
    fun showAsDropDown(anchor: View, xoff: Int, yoff: Int, gravity: Int): JdxPopupWindow {
        mPopupWindow?.showAsDropDown(anchor, xoff, yoff, gravity)
        return this
    }

    fun showAtLocation(
        parent: View,
        gravity: Int, x: Int, y: Int
    ): JdxPopupWindow {
        mPopupWindow?.showAtLocation(parent, gravity, x, y)
        return this
    }

    fun isShowing(): Boolean {
        return mPopupWindow?.isShowing ?: false
    }

    /**
     * Dismissing fires any listener set in the builder, then drops the stored context. The popup
     * and its content view are still held.
     */
    fun dismiss() {
        mPopupWindow?.dismiss()
        mContext = null
    }

    companion object {
        @JvmStatic
        fun build(init: Builder.() -> Unit): JdxPopupWindow {
            return Builder(init).build()
        }
    }


    /**
     * Inside the init block, fields can be assigned directly or through the lambda setters.
     */
    class Builder private constructor() {
        @LayoutRes
        internal var layoutResId: Int = 0
        internal var width: Int = ViewGroup.LayoutParams.WRAP_CONTENT
        /**
         * Copies width's starting value only once, so both start as WRAP_CONTENT, and changing
         * width later leaves height unchanged.
         */
        internal var height: Int = width
        internal lateinit var context: Context
        internal var bgDrawable: Drawable? = ColorDrawable(Color.TRANSPARENT)
        internal var focusable = true
        internal var touchable = true
        internal var outsideTouchable = true
        internal var animStyle = 0
        internal var elevation = 0F
        internal var dismissListener: PopupWindow.OnDismissListener? = null

        /**
         * Runs init right away with this builder as receiver, so every setting is in place before
         * build is called.
         */
        constructor(init: Builder.() -> Unit) : this() {
            init()
        }

        /**
         * Each setter runs its lambda at once with the builder as receiver, stores the result and
         * returns the builder.
         */
        fun context(init: Builder.() -> Context) = apply { context = init() }
        fun layoutResId(init: Builder.() -> Int) = apply { layoutResId = init() }
        fun width(init: Builder.() -> Int) = apply { width = init() }
        fun height(init: Builder.() -> Int) = apply { height = init() }
        fun bgDrawable(init: Builder.() -> Drawable?) = apply { bgDrawable = init() }
        fun focusable(init: Builder.() -> Boolean) = apply { focusable = init() }
        fun touchable(init: Builder.() -> Boolean) = apply { touchable = init() }
        fun outsideTouchable(init: Builder.() -> Boolean) =
            apply { outsideTouchable = init() }

        fun animStyle(init: Builder.() -> Int) = apply { animStyle = init() }
        fun elevation(init: Builder.() -> Float) = apply { elevation = init() }
        fun dismissListener(init: Builder.() -> PopupWindow.OnDismissListener?) =
            apply { dismissListener = init() }

        /**
         * Replaces any listener set earlier, including one from dismissListener, so whichever is
         * called last wins. Unlike the other setters, it returns Unit.
         */
        fun doOnDismiss(action: () -> Unit) {
            dismissListener = PopupWindow.OnDismissListener {
                action()
            }
        }

        fun build(): JdxPopupWindow = JdxPopupWindow(this)
    }
}
