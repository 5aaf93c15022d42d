/*
 * Hosts a subclass layout inside a shared toolbar layout and wires up the toolbar, title, loading
 * dialog, back handling and teardown. onCreate inflates getLayoutResId() into
 * base_activity_container, shows or hides the toolbar according to hasToolbar(), installs it as
 * the action bar and titles it from this activity's manifest label. Subclasses shape the result by
 * overriding the open hooks. Titles set through setTitle go to the custom title TextView rather
 * than to the action bar.
 */
package com.qualador.jdxzs.common.base

import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.annotation.LayoutRes
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import app.util.android.lightStatusBar
import app.util.android.resetHeight
import app.util.android.transparentStatusBar
import com.qualador.jdxzs.base.widgets.LoadingProgressDialog
import com.qualador.jdxzs.common.R
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented
import org.greenrobot.eventbus.EventBus
import pub.devrel.easypermissions.EasyPermissions
import timber.log.Timber

/**
 * The constructor layout supplies base_toolbar, base_toolbar_title and base_activity_container,
 * which the code below looks up by id.
 */
abstract class BaseActivity : AppCompatActivity(R.layout.activity_base_with_toolbar) {

  @LayoutRes
  abstract fun getLayoutResId(): Int

  /**
   * 0 means no menu, because onCreateOptionsMenu inflates only a positive id.
   */
  open fun getMenuResId(): Int = 0

  /**
   * Set in onPrepareOptionsMenu, so it stays null until the menu is first prepared.
   */
  open var optionsMenu: Menu? = null

  open fun getToolbar(): Toolbar? {
    // Returns null when hasToolbar() is false, which also stops onCreate from installing an action
    // bar.
    return if (hasToolbar()) {
      findViewById(R.id.base_toolbar)
    } else {
      null
    }
  }

  open fun getToolbarTitle(): TextView? {
    return if (hasToolbar()) {
      findViewById(R.id.base_toolbar_title)
    } else {
      null
    }
  }

  open fun getBackIcon(): Int {
    return R.drawable.ic_back
  }

  open fun hasToolbar(): Boolean {
    return true
  }

  open fun showHomeAsUp(): Boolean {
    return true
  }

  open fun getScreenOrientation(): Int {
    return ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
  }

  fun setContainerBackground(color: Int) {
    val fl = findViewById<FrameLayout>(R.id.base_activity_container)
    fl?.setBackgroundColor(ContextCompat.getColor(this, color))
  }


  var loadingDialog: LoadingProgressDialog? = null

  /**
   * Does nothing while a dialog is held. If showing fails, the error is printed and the field
   * stays null, so a later call tries again.
   */
  fun showLoading(msgResId: Int = R.string.loading, cancellable: Boolean = false) {
    if (loadingDialog == null) {
      try {
        loadingDialog = LoadingProgressDialog.showLoadingDialog(
          this.supportFragmentManager,
          msgResId,
          cancellable
        )
      } catch (e: Exception) {
        e.printStackTrace()
      }
    }
  }

  fun dismissLoading() {
    try {
      loadingDialog?.dismiss()
      // Cleared so that the next showLoading creates a fresh dialog.
      loadingDialog = null
    } catch (e: Exception) {
      Timber.e("dismissLoading -> $e")
    }
  }

  override fun onBackPressed() {
    // For the task's root activity with an empty fragment back stack, finishAfterTransition lets
    // an exit transition run. Otherwise the default handling pops a fragment or finishes.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && isTaskRoot && supportFragmentManager.backStackEntryCount == 0) {
      finishAfterTransition()
      return
    }
    super.onBackPressed()
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    requestedOrientation = getScreenOrientation()
    // 设置状态栏透明 字体深色
    transparentStatusBar()
    lightStatusBar(true)
    // A non-positive id leaves the container as the base layout defines it. Inflating with the
    // container as parent, without attaching, gives the view that parent's layout params, and the
    // view then replaces any existing children.
    if (getLayoutResId() > 0) {
      LayoutInflater.from(this)
        .inflate(getLayoutResId(), findViewById<FrameLayout>(R.id.base_activity_container), false)
        .also { contentView ->
          findViewById<FrameLayout>(R.id.base_activity_container)?.apply {
            removeAllViews()
            addView(contentView)
          }
        }
    }

    // Looked up directly rather than through getToolbar(), so the toolbar is still hidden when
    // hasToolbar() is false.
    findViewById<Toolbar>(R.id.base_toolbar)?.apply {
      visibility = if (hasToolbar()) View.VISIBLE else View.GONE
      menu.clear()
    }
    getToolbar()?.apply {
      setSupportActionBar(this)
      resetHeight()
      supportActionBar?.apply {
        // The built-in title is turned off because the title is shown in base_toolbar_title
        // instead.
        setDisplayShowTitleEnabled(false)
        setDisplayHomeAsUpEnabled(showHomeAsUp())
        setHomeAsUpIndicator(getBackIcon())
      }
    }

    // This activity's manifest label titles the toolbar. A string resource wins, otherwise a
    // non-blank literal label is used, and with neither the layout's text stays.
    packageManager.getActivityInfo(componentName, PackageManager.GET_META_DATA).apply {
      if (labelRes > 0) {
        setToolbarTitleRes(labelRes)
      } else {
        if (nonLocalizedLabel != null && !nonLocalizedLabel.isNullOrBlank()) {
          setToolbarTitle(nonLocalizedLabel)
        }
      }
    }

  }

  override fun onCreateOptionsMenu(menu: Menu?): Boolean {
    if (getMenuResId() > 0) {
      menuInflater.inflate(getMenuResId(), menu)
      return true
    }
    return super.onCreateOptionsMenu(menu)
  }

  override fun onDestroy() {
    dismissLoading()
    // Subclasses may register with EventBus. Checking first means only an object that is actually
    // registered gets unregistered.
    if (EventBus.getDefault().isRegistered(this)) {
      EventBus.getDefault().unregister(this)
    }
    super.onDestroy()
  }

  override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
    // The back key goes through onBackPressed, so the task-root rule there applies to it too.
    if (keyCode == KeyEvent.KEYCODE_BACK) {
      onBackPressed()
      return true
    }
    return super.onKeyDown(keyCode, event)
  }

  @SensorsDataInstrumented
  override fun onOptionsItemSelected(item: MenuItem): Boolean {
    if (item.itemId == android.R.id.home) {
      onBackPressed()
      // Tracking runs after handling in both branches, so the item is reported whatever the
      // result.
      SensorsDataAutoTrackHelper.trackMenuItem(this,item)
      return true
    }
    val result = super.onOptionsItemSelected(item)
    SensorsDataAutoTrackHelper.trackMenuItem(this,item)
    return result
  }

  override fun onPrepareOptionsMenu(menu: Menu?): Boolean {
    optionsMenu = menu
    return super.onPrepareOptionsMenu(menu)
  }

  override fun onRequestPermissionsResult(
    requestCode: Int,
    permissions: Array<out String>,
    grantResults: IntArray
  ) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    // Also forwards the results to EasyPermissions, with this activity as the receiver of its
    // callbacks.
    EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this)
  }

  fun setToolbarTitleRes(resId: Int) {
    getToolbarTitle()?.setText(resId)
  }

  fun setToolbarTitle(title: CharSequence) {
    getToolbarTitle()?.text = title
  }

  override fun setTitle(title: CharSequence?) {
    // A null title becomes empty, which clears the title view.
    setToolbarTitle(title ?: "")
  }

  override fun setTitle(titleId: Int) {
    setToolbarTitleRes(titleId)
  }

}
