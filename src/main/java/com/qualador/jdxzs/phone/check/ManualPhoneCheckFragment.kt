/*
 * Runs the manual phone check screen: a child FunctionCheckFragment lists the manual checks, and
 * this fragment reacts to their progress, to a performance result from the base view model, and to
 * four clickable views. The submit button appears only once every check is complete. Submitting
 * first asks NetUtils whether the box is connected, then either POSTs the check items through
 * boxViewModel or falls back to a QR code report screen. The price button runs a similar
 * connectivity chain that also accepts a plain internet connection, then opens an IMEI query or
 * the quotes screen. Every button action waits for agreePrivacy to report consent, and all
 * LiveData observers are bound to viewLifecycleOwner.
 */
package com.qualador.jdxzs.phone.check

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.graphics.ColorUtils
import androidx.core.view.isVisible
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import app.analytics.SensorsConfig
import app.check.PerformanceResult
import app.check.mapping.DeviceInfo
import app.check.util.NetUtils
import app.check.util.agreePrivacy
import e.a.b.b.viewmodel.BoxCommunicateViewModel
import e.a.b.b.viewmodel.ViewModelFactory
import app.audio.stream.generateAppCodesReq
import check.state.ImeiQueryMode
import check.view.LayoutType
import e.a.b.c.result.Result
import com.qualador.jdxzs.common.models.FunctionCheckModel
import com.qualador.jdxzs.common.req.BoxCommunicateReq
import com.qualador.jdxzs.phone.check.additional_check.CameraAdditionalCheckActivity
import com.qualador.jdxzs.phone.check.base.BaseFunctionCheckFragment
import com.qualador.jdxzs.phone.check.function_check.FunctionCheckFragment
import com.qualador.jdxzs.phone.check.ui.GetQuotesActivity
import com.qualador.jdxzs.phone.check.ui.OfficialQueryActivity
import com.qualador.jdxzs.phone.check.ui.ReportQrCodeActivity
import com.qualador.jdxzs.phone.check.ui.ReportSubmitSuccessActivity
import com.hjq.toast.ToastUtils
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented
import app.util.android.realHeight
import app.util.android.resetHeight
import com.google.gson.Gson
import logging.util.Logger
import kotlin.math.absoluteValue

/**
 * Clicks from all four clickable views arrive in onClick through View.OnClickListener, which
 * onViewCreated registers on each of them.
 */
class ManualPhoneCheckFragment : BaseFunctionCheckFragment(), View.OnClickListener {
    /**
     * This uses the same manual check type that getFunctionCheckType reports. Being lazy, it is
     * one instance for the fragment, both when added as a child and when its items are read for
     * the report; after a restore it is the child the fragment manager brought back.
     */
    private val functionCheckFragment by lazy {
        childFragmentManager.findFragmentByTag("manual_function_checks") as FunctionCheckFragment? ?: FunctionCheckFragment.newInstance(
                LayoutType.GRID_VERTICAL,
                3,
                FunctionCheckModel.FunctionCheckType.FUNCTION_CHECK_TYPE_MANUAL
        )
    }
    /**
     * This is read on the first scroll and then reused. It is the fully opaque end of the toolbar
     * fade.
     */
    private val themeColor by lazy {
        ContextCompat.getColor(requireContext(), R.color.colorTheme)
    }
    /**
     * This is measured once, on the first scroll, and then kept. If the toolbar or the view is
     * missing at that moment, it stays 0 for the fragment's lifetime, and every scroll then sets
     * the fully opaque theme color.
     */
    private val toolbarHeight by lazy {
        view?.findViewById<Toolbar?>(R.id.manual_check_toolbar)?.realHeight() ?: 0
    }
    /**
     * This is scoped to this fragment and built by the shared ViewModelFactory instance. It is
     * separate from the base class viewModel and is used only by submitReport.
     */
    private val boxViewModel by viewModels<BoxCommunicateViewModel> { ViewModelFactory.getInstance() }

    companion object {
        fun newInstance(): ManualPhoneCheckFragment {
            return ManualPhoneCheckFragment()
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_manual_phone_check
    }

    /**
     * This matches the type passed in this class to the child list, ReportQrCodeActivity,
     * OfficialQueryActivity and GetQuotesActivity.
     */
    override fun getFunctionCheckType(): FunctionCheckModel.FunctionCheckType {
        return FunctionCheckModel.FunctionCheckType.FUNCTION_CHECK_TYPE_MANUAL
    }

    /**
     * Only totalCount and completedCount decide anything here; waitingCount is just logged.
     */
    override fun onFunctionsChanged(items: List<FunctionCheckModel>, totalCount: Int, completedCount: Int, waitingCount: Int) {
        Logger.d("totalCount = $totalCount, completedCount = $completedCount, waitingCount = $waitingCount")
        // The button is looked up on every call, so a call that arrives after the view is
        // destroyed does nothing instead of failing.
        view?.findViewById<AppCompatButton?>(R.id.manual_check_submit_report)?.let {
            // Visible only when every check is complete. With no checks at all, 0 == 0 also
            // shows it.
            it.isVisible = completedCount == totalCount
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        observeDarkDisease()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Any result other than RESULT_OK is ignored, whatever its request code.
        if (resultCode != Activity.RESULT_OK) {
            return
        }

        when (requestCode) {
            // Request code 920 re-runs the box check. If the box is connected, submitReport runs
            // again; otherwise the QR code report opens.
            920 -> {
                checkBoxConnected()
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Both toolbars, the real one and manual_check_toolbar_fake, go through resetHeight here.
        // This happens before toolbarHeight first reads the real toolbar's height during a scroll.
        view?.findViewById<Toolbar?>(R.id.manual_check_toolbar)?.resetHeight()
        view?.findViewById<Toolbar?>(R.id.manual_check_toolbar_fake)?.resetHeight()

        // Fade the toolbar background in while scrolling within the toolbar's height
        view?.findViewById<NestedScrollView?>(R.id.manual_check_scroll)?.setOnScrollChangeListener(NestedScrollView.OnScrollChangeListener { _, _, scrollY, _, _ ->
            if (scrollY.toFloat().absoluteValue < toolbarHeight) {
                // As a worked example, with toolbarHeight 200 and scrollY 50, alpha is 0.25 and
                // the background alpha becomes 63 out of 255.
                var alpha = scrollY.toFloat().absoluteValue / toolbarHeight
                if (alpha < 0) {
                    alpha = 0.0f
                }
                if (alpha > 1) {
                    alpha = 1.0f
                }

                view?.findViewById<Toolbar?>(R.id.manual_check_toolbar)?.setBackgroundColor(
                    ColorUtils.setAlphaComponent(
                        themeColor,
                        (alpha * 255).toInt()
                    )
                )
            } else {
                // At or beyond the toolbar height, the toolbar gets the full theme color. This
                // also covers the case where toolbarHeight is 0, because no scroll distance is
                // then below it, so no division by zero happens.
                view?.findViewById<Toolbar?>(R.id.manual_check_toolbar)?.setBackgroundColor(
                    themeColor
                )
            }
        })

        // The child list is added under the tag "manual_function_checks" into
        // manual_check_list_container, once: a recreated view or a restored fragment has it already.
        if (!functionCheckFragment.isAdded) childFragmentManager.beginTransaction().apply {
            add(R.id.manual_check_list_container, functionCheckFragment, "manual_function_checks")
        }.commit()

        // All four clickable views share this fragment as their listener, and onClick tells them
        // apart by id.
        view?.findViewById<ConstraintLayout?>(R.id.manual_check_hide_ill)?.setOnClickListener(this)
        view?.findViewById<ConstraintLayout?>(R.id.manual_check_official_query)
            ?.setOnClickListener(this)
        view?.findViewById<AppCompatButton?>(R.id.manual_check_submit_report)
            ?.setOnClickListener(this)
        view?.findViewById<AppCompatButton?>(R.id.manual_check_obtain_price)
            ?.setOnClickListener(this)
    }

    /**
     * This observes the base class viewModel, not boxViewModel. It needs viewLifecycleOwner, which
     * is why it is started from onActivityCreated, after the view exists.
     */
    fun observeDarkDisease() {
        viewModel.also {
            it.darkDisease().observe(viewLifecycleOwner, Observer { performanceResult ->
                Logger.d("dark disease = $performanceResult")

                // Each result sets a fixed text and color on manual_check_hide_ill_tv2.
                // TEMPERATURE_HIGH and FPS_LOST use red, NORMAL uses green and QUITE uses grey.
                // Any other value restores the default subtitle in grey.
                when (performanceResult) {
                    PerformanceResult.TEMPERATURE_HIGH -> {
                        view?.findViewById<TextView?>(R.id.manual_check_hide_ill_tv2)
                            ?.also { textView ->
                                textView.setText(R.string.phone_check_camera_additional_check_temperature_high)
                                textView.setTextColor(
                                    ContextCompat.getColor(requireContext(), R.color.commonColorRed)
                                )
                            }
                    }
                    PerformanceResult.FPS_LOST -> {
                        view?.findViewById<TextView?>(R.id.manual_check_hide_ill_tv2)
                            ?.also { textView ->
                                textView.setText(R.string.phone_check_camera_additional_check_fps_lost)
                                textView.setTextColor(
                                    ContextCompat.getColor(requireContext(), R.color.commonColorRed)
                                )
                            }
                    }
                    PerformanceResult.QUITE -> {
                        view?.findViewById<TextView?>(R.id.manual_check_hide_ill_tv2)
                            ?.also { textView ->
                                textView.setText(R.string.phone_check_camera_additional_check_quite)
                                textView.setTextColor(
                                    ContextCompat.getColor(requireContext(), R.color.textColor66)
                                )
                            }
                    }
                    PerformanceResult.NORMAL -> {
                        view?.findViewById<TextView?>(R.id.manual_check_hide_ill_tv2)
                            ?.also { textView ->
                                textView.setText(R.string.phone_check_camera_additional_check_normal)
                                textView.setTextColor(
                                    ContextCompat.getColor(requireContext(), R.color.textColorGreen)
                                )
                            }
                    }
                    else -> {
                        view?.findViewById<TextView?>(R.id.manual_check_hide_ill_tv2)
                            ?.also { textView ->
                                textView.setText(R.string.manual_check_hide_test_sub)
                                textView.setTextColor(
                                    ContextCompat.getColor(requireContext(), R.color.textColor66)
                                )
                            }
                    }
                }
            })
        }
    }

    /**
     * The screen uses its own toolbar from the layout instead, which onViewCreated sizes and fades
     * while scrolling.
     */
    override fun isToolbarVisible(): Boolean {
        return false
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Each call registers a new observer, tied to the view lifecycle, on the LiveData returned by
     * NetUtils.isBoxConnected. LOADING shows the common loading dialog. FAILURE hides it and opens
     * the QR code report with null data for the manual type. SUCCESS hides it and sends the report
     * to the box.
     */
    private fun checkBoxConnected() {
        NetUtils.isBoxConnected().observe(viewLifecycleOwner, Observer { result ->
            Logger.d("status = ${result.status}")
            Logger.d("code = ${result.code}")
            when (result.status) {
                Result.Status.LOADING -> showLoading(com.qualador.jdxzs.common.R.string.loading)
                Result.Status.FAILURE -> {
                    dismissLoading()
                    Logger.d("generate report qr code!!!")
                    ReportQrCodeActivity.start(requireContext(), null,
                            FunctionCheckModel.FunctionCheckType.FUNCTION_CHECK_TYPE_MANUAL)
                }
                Result.Status.SUCCESS -> {
                    dismissLoading()
                    Logger.d("box is connected!!!")
                    submitReport()
                }
            }
        })
    }

    @SensorsDataInstrumented
    override fun onClick(v: View?) {

        // Every action runs only when agreePrivacy calls back with true; on false nothing happens.
        // The analytics click at the end is recorded either way, because it sits outside the
        // callback.
        requireActivity().agreePrivacy { agreed ->
            if (agreed) {
                when (v?.id) {
                    R.id.manual_check_hide_ill -> {
                        // Each branch logs the click to SensorsConfig with this class name and a
                        // fixed label before acting.
                        SensorsConfig.trackViewClick(v!!, ManualPhoneCheckFragment::class.java.name, arrayOf(), "暗病测试")
                        startActivity(
                                Intent(
                                        requireContext(),
                                        CameraAdditionalCheckActivity::class.java
                                )
                        )
                    }
                    R.id.manual_check_official_query -> {
                        SensorsConfig.trackViewClick(v!!, ManualPhoneCheckFragment::class.java.name, arrayOf(), "官网查询")
                        OfficialQueryActivity.start(requireContext())
                    }
                    R.id.manual_check_submit_report -> {
                        SensorsConfig.trackViewClick(v!!, ManualPhoneCheckFragment::class.java.name, arrayOf(), "提交报告")
                        // 提交
                        checkBoxConnected()
                    }
                    R.id.manual_check_obtain_price -> {
                        SensorsConfig.trackViewClick(v!!, ManualPhoneCheckFragment::class.java.name, arrayOf(), "获取报价")

                        // A connected box is enough to continue. If the box check fails, a second
                        // check for general internet access decides: with it the flow continues,
                        // and without it a no-internet toast is shown. Both continuing paths end
                        // in openQueryOrQuotes.
                        NetUtils.isBoxConnected().observe(viewLifecycleOwner, Observer { boxResult ->
                            Logger.d("status = ${boxResult.status}")
                            Logger.d("code = ${boxResult.code}")
                            when (boxResult.status) {
                                Result.Status.LOADING -> showLoading(com.qualador.jdxzs.common.R.string.loading)
                                Result.Status.FAILURE -> {
                                    dismissLoading()
                                    NetUtils.isInternetAvailable().observe(viewLifecycleOwner, Observer { internetResult ->
                                        Logger.d("status = ${internetResult.status}")
                                        Logger.d("code = ${internetResult.code}")
                                        when (internetResult.status) {
                                            Result.Status.LOADING -> showLoading(com.qualador.jdxzs.common.R.string.loading)
                                            Result.Status.FAILURE -> {
                                                dismissLoading()
                                                ToastUtils.show(R.string.common_no_internet)
                                            }
                                            Result.Status.SUCCESS -> {
                                                dismissLoading()
                                                openQueryOrQuotes()
                                            }
                                        }
                                    })
                                }
                                Result.Status.SUCCESS -> {
                                    dismissLoading()
                                    openQueryOrQuotes()
                                }
                            }
                        })
                    }
                }
            }
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v)
    }

    private fun openQueryOrQuotes() {
        // The IMEI query in commit mode opens only when no IMEI is known and the device has
        // telephony. For example, a device with telephony and an empty IMEI list goes to the
        // query. A device without telephony goes straight to quotes, even with no IMEIs.
        if (DeviceInfo.getValue().getAllImeis().isNullOrEmpty() && DeviceInfo.getValue().hasTelephony()) {
            OfficialQueryActivity.start(requireContext(), ImeiQueryMode.IMEI_QUERY_COMMIT,
                    FunctionCheckModel.FunctionCheckType.FUNCTION_CHECK_TYPE_MANUAL)
        } else {
            GetQuotesActivity.start(
                requireContext(),
                FunctionCheckModel.FunctionCheckType.FUNCTION_CHECK_TYPE_MANUAL
            )
        }
    }

    private fun submitReport() {
        // The child fragment's current items are turned into a JSON tree by generateAppCodesReq
        // and POSTed through boxViewModel. The items are read at call time, so they reflect the
        // checks as they stand when the box check succeeds.
        boxViewModel.sendRequest(BoxCommunicateReq(
                "jdx-qa-service/app/inspection/report/receive/inspection-app/v2",
                "POST",
                Gson().toJsonTree(generateAppCodesReq(requireActivity(),
                        functionCheckFragment.items)))
        ).observe(viewLifecycleOwner, Observer { result ->
            Logger.d("status = ${result.status}")
            Logger.d("code = ${result.code}")
            when (result.status) {
                Result.Status.LOADING -> showLoading(com.qualador.jdxzs.common.R.string.loading)
                Result.Status.FAILURE -> {
                    dismissLoading()
                    val code = result.code
                    // A FAILURE with code 100 or 101 still opens the success screen and passes the
                    // code along. Any other failure code falls back to the QR code report for the
                    // manual type.
                    if (code == 100 || code == 101) {
                        ReportSubmitSuccessActivity.startFromFragment(
                                this@ManualPhoneCheckFragment,
                                code)
                    } else
                    ReportQrCodeActivity.start(requireContext(), null,
                            FunctionCheckModel.FunctionCheckType.FUNCTION_CHECK_TYPE_MANUAL)
                }
                Result.Status.SUCCESS -> {
                    dismissLoading()
                    Logger.d("transport app codes to box succeed!")
                    // A SUCCESS opens the same success screen as codes 100 and 101, but without a
                    // code.
                    ReportSubmitSuccessActivity.startFromFragment(this@ManualPhoneCheckFragment)
                }
            }
        })
    }
}
