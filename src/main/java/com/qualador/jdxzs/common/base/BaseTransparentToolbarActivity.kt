/*
 * Activity base whose toolbar lives in its own layout and starts transparent, so hasToolbar
 * returns false and the layout id is fixed. Subclasses supply a header layout that goes into a
 * NestedScrollView, a toolbar colour, and an operation layout for a separate wrapper. A
 * ScrollAlphaListener on the scroll view calls back getToolbar, getToolbarTitle and
 * getToolbarColor to fade the toolbar in as the content scrolls.
 */
package com.qualador.jdxzs.common.base

import android.os.Bundle
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.TextView
import androidx.annotation.ColorInt
import androidx.annotation.LayoutRes
import androidx.appcompat.widget.Toolbar
import androidx.core.widget.NestedScrollView
import app.util.android.realHeight
import com.qualador.jdxzs.common.R

abstract class BaseTransparentToolbarActivity : BaseActivity() {
  override fun hasToolbar(): Boolean = false

  @LayoutRes
  override fun getLayoutResId(): Int {
    return R.layout.activity_base_transparent_toolbar
  }

  override fun getToolbar(): Toolbar? {
    return findViewById(R.id.transparent_toolbar)
  }

  override fun getToolbarTitle(): TextView? {
    return findViewById(R.id.transparent_toolbar_title)
  }

  @LayoutRes
  abstract fun getHeaderLayoutId(): Int
  @ColorInt
  abstract fun getToolbarColor(): Int
  @LayoutRes
  abstract fun getOperationLayoutId(): Int

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)

    findViewById<NestedScrollView>(R.id.nested_content_container_scroll)?.apply {
      // The fade distance is the toolbar height measured with realHeight at this point, or 0 when
      // no toolbar is found.
      setOnScrollChangeListener(ScrollAlphaListener(getToolbar()?.realHeight() ?: 0, this@BaseTransparentToolbarActivity))
      // NestedScrollView accepts a single child, so the header is that child and fills the scroll
      // view; an id of 0 or less adds nothing.
      if (getHeaderLayoutId() > 0) {
        addView(
          LayoutInflater.from(this@BaseTransparentToolbarActivity).inflate(
            getHeaderLayoutId(),
            this,
            false
          ),
          FrameLayout.LayoutParams.MATCH_PARENT,
          FrameLayout.LayoutParams.MATCH_PARENT
        )
      }
    }

    // A positive operation layout id replaces whatever the wrapper already holds.
    if (getOperationLayoutId() > 0) {
      findViewById<FrameLayout>(R.id.operation_wrapper)?.apply {
        removeAllViews()
        addView(LayoutInflater.from(this@BaseTransparentToolbarActivity).inflate(getOperationLayoutId(), findViewById(R.id.operation_wrapper), false))
      }
    }
  }
}
