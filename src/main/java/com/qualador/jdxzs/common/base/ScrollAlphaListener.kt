/*
 * Turns the scroll offset into the toolbar's opacity. Over the first toolbarHeight pixels, the
 * background alpha and the title alpha rise in step with the offset. Further down, both stay fully
 * opaque. For example, with toolbarHeight 200 and scrollY 50, alpha is 0.25 and the background
 * alpha byte is (0.25 * 255).toInt() = 63.
 */
package com.qualador.jdxzs.common.base

import androidx.core.graphics.ColorUtils
import androidx.core.widget.NestedScrollView

class ScrollAlphaListener(
  private val toolbarHeight: Int,
  private val activity: BaseTransparentToolbarActivity
) :
  NestedScrollView.OnScrollChangeListener {

  override fun onScrollChange(
    v: NestedScrollView,
    scrollX: Int,
    scrollY: Int,
    oldScrollX: Int,
    oldScrollY: Int
  ) {
    when {
      Math.abs(scrollY) <= toolbarHeight -> {
        // scrollY 0 gives 0 (transparent) and scrollY equal to toolbarHeight gives 1, with values
        // in between scaling linearly.
        var alpha = Math.abs(scrollY.toFloat()) / toolbarHeight

        // Clamps the value into 0..1 before it is scaled to the 0..255 colour alpha.
        if (alpha < 0) alpha = 0f
        if (alpha > 1) alpha = 1f

        activity.getToolbar()?.setBackgroundColor(ColorUtils.setAlphaComponent(
          activity.getToolbarColor(), (alpha * 255).toInt())
        )
        activity.getToolbarTitle()?.alpha = alpha
      }
      else -> {
        // Past the toolbar height the background stays at getToolbarColor(), fully opaque.
        activity.getToolbar()?.setBackgroundColor(ColorUtils.setAlphaComponent(activity.getToolbarColor(), 255))
        activity.getToolbarTitle()?.alpha = 1f
      }
    }
  }
}
