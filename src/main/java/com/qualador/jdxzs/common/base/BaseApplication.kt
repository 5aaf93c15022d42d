/*
 * Records the application and its context in static fields for global access, reports foreground
 * and background moves of the main process, and clears Glide's memory cache under memory pressure.
 */
package com.qualador.jdxzs.common.base

import android.app.Application
import android.content.Context
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.multidex.MultiDexApplication
import app.check.util.isMainProcess
import com.alibaba.android.arouter.launcher.ARouter
import com.bumptech.glide.Glide
import timber.log.Timber

abstract class BaseApplication : MultiDexApplication() {
  /**
   * Observes the process-level lifecycle, so these events fire when the app's first activity
   * starts and after its last one stops, not once per activity.
   */
  private val mAppLifecycleObserver = object : LifecycleObserver {
    /**
     * 应用由前台到后台
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    fun onMoveToBackground() {
      Timber.d("app move to background")
      setAppForeground(false)
    }

    /**
     * 应用从后台到前台
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    fun onMoveToForeground() {
      Timber.d("app move to foreground!")
      setAppForeground(true)
    }
  }

  override fun attachBaseContext(base: Context?) {
    super.attachBaseContext(base)
    base?.apply {
        // Registered only in the main process, so other processes of the app report no foreground
        // changes.
        if (isMainProcess(this)) {
          ProcessLifecycleOwner.get().apply {
            lifecycle.addObserver(mAppLifecycleObserver)
          }
        }
    }
  }

  fun initArouter() {
    // ARouter must be initialised before any route is resolved.
    ARouter.init(this@BaseApplication)
  }

  override fun onCreate() {
    super.onCreate()
    context = this.applicationContext
    mApplication = this
  }

  override fun onLowMemory() {
    super.onLowMemory()
    Glide.get(this).clearMemory()
  }

  override fun onTrimMemory(level: Int) {
    super.onTrimMemory(level)
    // Clears Glide's memory cache at every trim level, whatever the value of level.
    Glide.get(this).clearMemory()
  }

  companion object {
    fun setAppForeground(isForeground:Boolean) {
    }
    /**
     * Assigned in onCreate. Reading either field before then throws
     * UninitializedPropertyAccessException, and only this class can set them.
     */
    @Volatile
    lateinit var context: Context
      private set
    @Volatile
    lateinit var mApplication: Application
      private set
  }
}
