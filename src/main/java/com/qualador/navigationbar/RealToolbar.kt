/*
 * Toolbar subclass that hands title, navigation icon, background and title color to callbacks
 * instead of applying them itself. Visibility and the navigation click listener are applied
 * normally and then reported, and subtitle is dropped. Each callback is a nullable property, so a
 * value set before its callback is assigned is lost.
 */
package com.qualador.navigationbar

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.drawable.Drawable
import android.util.AttributeSet

import androidx.appcompat.widget.ActionMenuView
import androidx.appcompat.widget.Toolbar

class RealToolbar @JvmOverloads constructor(
    mContext: Context, attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : Toolbar(mContext, attrs, defStyleAttr) {

    /**
     * Receives titles in place of Toolbar's own title view, which this class never fills.
     */
    var onTitleSetCallback: ((title: CharSequence?) -> Unit)? = null
    var onVisibleChangeCallback: ((Int) -> Unit)? = null
    var onNavigationClickSetCallback: ((OnClickListener?) -> Unit)? = null

    var onNavigationSetCallback: ((Drawable?) -> Unit)? = null
    var onBackgroundSetCallback: ((Drawable?) -> Unit)? = null

    //反射获取ActionMenuView
    fun getActionMenuView(): ActionMenuView? {
        try {
            // superclass is Toolbar only for this exact class; a subclass would search
            // RealToolbar, find no such field, and get null.
            val field = javaClass.superclass.getDeclaredField("mMenuView")
            field.isAccessible = true
            // If the menu has not been built yet the field is null, the cast throws, and the catch
            // makes the method return null.
            return field[this] as ActionMenuView
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }

    override fun setTitle(title: CharSequence?) {
        onTitleSetCallback?.invoke(title)
    }

    override fun setSubtitle(subtitle: CharSequence?) {
        //忽略subtitle
    }

    override fun setVisibility(visibility: Int) {
        super.setVisibility(visibility)
        onVisibleChangeCallback?.invoke(visibility)
    }

    override fun setNavigationOnClickListener(listener: OnClickListener?) {
        super.setNavigationOnClickListener(listener)
        onNavigationClickSetCallback?.invoke(listener)
    }

    override fun setNavigationIcon(icon: Drawable?) {
        onNavigationSetCallback?.invoke(icon)
    }

    override fun setBackground(background: Drawable?) {
        onBackgroundSetCallback?.invoke(background)
    }

    var onTitleTextColorSetCallback: ((ColorStateList) -> Unit)? = null
    override fun setTitleTextColor(color: ColorStateList) {
        onTitleTextColorSetCallback?.invoke(color)
    }
}
