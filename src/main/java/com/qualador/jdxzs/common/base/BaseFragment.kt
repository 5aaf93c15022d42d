/*
 * Builds every fragment on one shared shell layout with a toolbar and a content container, then
 * fills it from overridable hooks. onCreateView always inflates the shell, and onViewCreated
 * (marked CallSuper, so subclasses must call it) inflates the subclass layout into the container,
 * sets up the toolbar menu, and sets the visibility of the toolbar and back button. Lifecycle and
 * visibility changes are forwarded to the Sensors analytics FragmentTrackHelper. At most one
 * loading dialog is held at a time, and onDetach dismisses it and drops any EventBus registration.
 */
package com.qualador.jdxzs.common.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.annotation.CallSuper
import androidx.annotation.LayoutRes
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import app.util.android.resetHeight
import com.qualador.jdxzs.base.widgets.LoadingProgressDialog
import com.qualador.jdxzs.common.R
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented
import com.sensorsdata.analytics.android.sdk.autotrack.aop.FragmentTrackHelper
import org.greenrobot.eventbus.EventBus

abstract class BaseFragment : Fragment() {

  /**
   * Non-null while a dialog made by showLoading is held, which blocks a second one; dismissLoading
   * resets it to null.
   */
  private var loadingDialog: LoadingProgressDialog? = null

  override fun onDestroyView() {
    super.onDestroyView()
  }

  @SensorsDataInstrumented
  override fun onResume() {
    super.onResume()
    FragmentTrackHelper.trackFragmentResume(this)
  }

  @SensorsDataInstrumented
  override fun setUserVisibleHint(isVisibleToUser: Boolean) {
    super.setUserVisibleHint(isVisibleToUser)
    FragmentTrackHelper.trackFragmentSetUserVisibleHint(this, isVisibleToUser)
  }

  @SensorsDataInstrumented
  override fun onHiddenChanged(hidden: Boolean) {
    super.onHiddenChanged(hidden)
    FragmentTrackHelper.trackOnHiddenChanged(this, hidden)
  }

  /**
   * The subclass content is added later in onViewCreated, so an override here that skips this
   * shell also loses the container, toolbar and back button lookups.
   */
  override fun onCreateView(
    inflater: LayoutInflater,
    container: ViewGroup?,
    savedInstanceState: Bundle?
  ): View =
    inflater.inflate(R.layout.fragment_base_with_toolbar, container, false)

  override fun onDetach() {
    // Dismissed here so the dialog in childFragmentManager does not outlive the fragment; the
    // isRegistered check lets fragments that never registered with EventBus pass through.
    dismissLoading()
    if (EventBus.getDefault().isRegistered(this)) {
      EventBus.getDefault().unregister(this)
    }
    super.onDetach()
  }

  /**
   * Return 0 or less to keep the container exactly as the shell layout defines it.
   */
  @LayoutRes
  abstract fun getLayoutId(): Int

  /**
   * 默认显示返回按钮
   */
  open fun isBackVisible(): Boolean {
    return true
  }

  /**
   * 是否显示 toolbar
   */
  open fun isToolbarVisible(): Boolean {
    return true
  }

  /**
   * 如果不需要使用 toolbar 就返回 null
   */
  open fun getToolbar(): Toolbar? {
    // Null before the view exists, or when the layout has no view with this id.
    return view?.findViewById(R.id.fragment_base_toolbar)
  }

  /**
   * 如果有 toolbar 中的 menu，就返回 menu 资源 id，没有就返回 0
   */
  open fun getMenuResId(): Int {
    return 0
  }

  /**
   * 当有 menu 时候，必须保证这个方法不为 null
   */
  open fun getMenuItemClickListener(): Toolbar.OnMenuItemClickListener? {
    return null
  }

  /**
   * Repeated calls show only one dialog while one is held; if showLoadingDialog throws, the trace
   * is printed and the field stays null, so the next call tries again.
   */
  fun showLoading(msgResId: Int = R.string.loading, cancelable: Boolean = false) {
    if (loadingDialog == null) {
      try {
        loadingDialog = LoadingProgressDialog.showLoadingDialog(
          childFragmentManager, msgResId, cancelable
        )
      } catch (e: Exception) {
        e.printStackTrace()
      }
    }
  }

  fun dismissLoading() {
    try {
      // With no dialog held, this only sets the field to null again.
      loadingDialog?.dismiss()
      loadingDialog = null
    } catch (e: java.lang.Exception) {
      e.printStackTrace()
    }
  }

  @SensorsDataInstrumented
  @CallSuper
  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)

    if (getLayoutId() > 0) {
      // Inflated against the container so its FrameLayout layout params apply, but not attached;
      // the container is then cleared so the new view is its only child.
      val targetView = LayoutInflater.from(requireContext()).inflate(
        getLayoutId(),
        view.findViewById<FrameLayout>(R.id.fragment_base_container),
        false
      )
      view.findViewById<FrameLayout>(R.id.fragment_base_container)?.apply {
        removeAllViews()
        addView(targetView)
      }
    }

    getToolbar()?.apply {
      resetHeight()

      // The menu is inflated only for a positive id, and the listener comes from
      // getMenuItemClickListener, which returns null unless it is also overridden.
      if (getMenuResId() > 0) {
        setOnMenuItemClickListener(getMenuItemClickListener())
        inflateMenu(getMenuResId())
      }
    }

    // Looks up the shell toolbar by id rather than through getToolbar, so the visibility flag
    // always acts on the shell toolbar.
    requireView().findViewById<Toolbar>(R.id.fragment_base_toolbar)?.apply {
      visibility = if (isToolbarVisible()) View.VISIBLE else View.GONE
    }

    requireView().findViewById<ImageView>(R.id.fragment_base_backward)?.apply {
      visibility = when {
        isBackVisible().not() -> View.GONE
        else -> View.VISIBLE
      }

      // Back goes through the host activity's onBackPressed, and the click is then reported to
      // analytics.
      setOnClickListener {
        requireActivity().onBackPressed()
        SensorsDataAutoTrackHelper.trackViewOnClick(it)
      }
    }

    // Analytics is told about the view only once the shell is fully set up.
    FragmentTrackHelper.onFragmentViewCreated(this, view, savedInstanceState)
  }
}
