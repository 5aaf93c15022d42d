/*
 * Shows the outcome of a phone function check and lets the user either submit a report or get
 * quotes. The hosted FunctionCheckFragment supplies the checked items, and onFunctionsChanged
 * repaints the header once every item is either completed or waiting. Both buttons first observe
 * box connectivity. A report goes to the box through boxViewModel, or to the QR-code report page
 * when the box is unreachable. A quote falls back to an internet check when the box is
 * unreachable. The toolbar menu opens a popup whose re-check entry clears stored state and
 * restarts the check in StandardPhoneCheckActivity.
 */
package com.qualador.jdxzs.phone.check.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.viewModels
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.Toolbar
import com.qualador.jdxzs.base.widgets.JdxPopupWindow
import com.qualador.jdxzs.common.models.FunctionCheckModel
import com.qualador.jdxzs.common.req.BoxCommunicateReq
import com.qualador.jdxzs.phone.check.R
import com.qualador.jdxzs.phone.check.base.BaseFunctionCheckActivity
import com.qualador.jdxzs.phone.check.function_check.FunctionCheckFragment
import com.qualador.jdxzs.phone.check.widgets.FinishCheckToast
import com.blankj.utilcode.util.SPUtils
import com.google.gson.Gson
import com.hjq.toast.ToastUtils
import app.check.mapping.DeviceInfo
import app.util.android.lightStatusBar
import app.util.android.realHeight
import app.check.util.NetUtils
import e.a.b.b.viewmodel.BoxCommunicateViewModel
import e.a.b.b.viewmodel.ViewModelFactory
import e.a.b.c.result.Result
import check.state.ImeiQueryMode
import app.audio.stream.generateAppCodesReq
import app.screen.DisplayUtils
import timber.log.Timber

class PhoneCheckResultActivity : BaseFunctionCheckActivity(), View.OnClickListener {

    companion object LAUNCHER {

        /**
         * Starts the screen with an intent that carries no extras, so everything shown comes from
         * the fragment and the base class rather than the intent.
         */
        fun launchFrom(context: Context) {
            val intent = Intent(context, PhoneCheckResultActivity::class.java)
            context.startActivity(intent)
        }
    }

    /**
     * Scoped to this activity through the shared factory instance; only submitReport sends
     * requests through it.
     */
    private val boxViewModel by viewModels<BoxCommunicateViewModel> {
        ViewModelFactory.getInstance()
    }

    /**
     * Built lazily, so the popup layout is inflated only the first time the menu item is tapped.
     */
    private val popupWindow by lazy {
        JdxPopupWindow.build {
            context { this@PhoneCheckResultActivity }
            layoutResId { R.layout.layout_popup_window_re_check }
            width { ViewGroup.LayoutParams.WRAP_CONTENT }
            height { ViewGroup.LayoutParams.WRAP_CONTENT }
            focusable { true }
            outsideTouchable { true }
        }.apply {
            setOnItemViewClickListener(R.id.popup_re_check) {
                // Clears the stored sp_display_check entry and resets the inherited check state
                // before the new check starts; finish() then removes this result screen so back
                // does not return to stale results.
                SPUtils.getInstance().remove("sp_display_check")
                dismissPopup()
                viewModel.reset()
                startActivity(
                    Intent(
                        this@PhoneCheckResultActivity,
                        StandardPhoneCheckActivity::class.java
                    )
                )
                finish()
            }
        }
    }

    /**
     * One fragment instance for the activity's lifetime; onClick and submitReport read its items,
     * so both empty-item guards depend on what this fragment currently holds.
     */
    private val resultFragment by lazy {
        FunctionCheckFragment.newInstance()
    }

    override fun getLayoutResId() = R.layout.activity_phone_check_result

    override fun hasToolbar() = false

    override fun getToolbar() = findViewById<Toolbar>(R.id.phone_check_result_toolbar)

    override fun getBackIcon() = R.drawable.ic_back_white

    override fun getMenuResId() = R.menu.menu_phone_check

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        lightStatusBar(false)
        FinishCheckToast.show("")
        findViewById<AppCompatButton>(R.id.phone_check_result_submit_report)
            .setOnClickListener(this)
        findViewById<AppCompatButton>(R.id.phone_check_result_get_quotes).setOnClickListener(this)
        supportFragmentManager.beginTransaction()
            .add(R.id.phone_check_result_content, resultFragment, "function_check_result_fragment")
            .commit()
    }

    private fun dismissPopup() {
        if (popupWindow.isShowing()) {
            popupWindow.dismiss()
        }
    }

    override fun onFunctionsChanged(
        items: List<FunctionCheckModel>,
        totalCount: Int,
        completedCount: Int,
        waitingCount: Int
    ) {
        // With nothing completed there is no result to show, so the header keeps its initial look.
        if (completedCount == 0) {
            return
        }
        // Repaints only when no item is still running. With total 10, completed 7 and waiting 3
        // the header updates; with completed 7 and waiting 2, one item is unaccounted for and
        // nothing changes.
        if ((completedCount + waitingCount) == totalCount) {
            // A single count drives all three views. At 0 the header shows the green background, a
            // tick icon and the normal text. At 2 it shows the red background, an error icon and
            // the abnormal text formatted with "2".
            val abnormalCount = items.count {
                it.state == FunctionCheckModel.FunctionCheckModelState.STATE_ABNORMAL
            }
            findViewById<ImageView>(R.id.phone_check_result_bg)
                .setBackgroundResource(
                    if (abnormalCount == 0)
                        R.drawable.bg_gradient_green
                    else
                        R.drawable.bg_gradient_red2
                )
            findViewById<ImageView>(R.id.phone_check_result_img).setImageResource(
                if (abnormalCount == 0)
                    R.drawable.ic_result_right
                else
                    R.drawable.ic_result_error
            )
            findViewById<TextView>(R.id.phone_check_result_remind).text =
                if (abnormalCount == 0)
                    getString(R.string.remind_check_result_normal)
                else
                    getString(R.string.remind_check_result_abnormal, abnormalCount.toString())
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.phone_check_result_submit_report -> {
                // LOADING shows the spinner. FAILURE means the box was not reached. SUCCESS
                // submits the report to the box.
                NetUtils.isBoxConnected().observe(this@PhoneCheckResultActivity) {
                    Timber.d("status = ${it.status}")
                    Timber.d("code = ${it.code}")
                    when (it.status) {
                        Result.Status.LOADING -> showLoading(com.qualador.jdxzs.common.R.string.loading)
                        Result.Status.FAILURE -> {
                            dismissLoading()
                            // Without items there is nothing to report, so the user sees a toast
                            // and no page opens.
                            if (resultFragment.items.isEmpty()) {
                                Timber.d("app codes isEmpty!")
                                ToastUtils.show(R.string.app_codes_error)
                                return@observe
                            }
                            Timber.d("box not connected!")
                            // With no box, the QR-code report page opens with a null argument
                            // instead of a network submit.
                            ReportQrCodeActivity.start(this@PhoneCheckResultActivity, null)
                        }
                        Result.Status.SUCCESS -> {
                            dismissLoading()
                            Timber.d("box connected!")
                            submitReport()
                        }
                    }
                }
            }
            R.id.phone_check_result_get_quotes -> {
                // If the box is reachable, the quote flow starts at once; only a box failure leads
                // to the internet check below.
                NetUtils.isBoxConnected().observe(this) {
                    Timber.d("status = ${it.status}")
                    Timber.d("code = ${it.code}")
                    when (it.status) {
                        Result.Status.LOADING -> showLoading(com.qualador.jdxzs.common.R.string.loading)
                        Result.Status.SUCCESS -> {
                            dismissLoading()
                            startQuoteFlow()
                        }
                        Result.Status.FAILURE -> {
                            dismissLoading()
                            // Without the box, fall back to checking the internet connection
                            NetUtils.isInternetAvailable().observe(this@PhoneCheckResultActivity) { result ->
                                Timber.d("status = ${result.status}")
                                Timber.d("code = ${result.code}")
                                // Only when both the box check and the internet check fail does
                                // the no-internet toast appear; success of either one starts the
                                // quote flow.
                                when (result.status) {
                                    Result.Status.LOADING -> showLoading(com.qualador.jdxzs.common.R.string.loading)
                                    Result.Status.SUCCESS -> {
                                        dismissLoading()
                                        startQuoteFlow()
                                    }
                                    Result.Status.FAILURE -> {
                                        dismissLoading()
                                        ToastUtils.show(R.string.common_no_internet)
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    private fun startQuoteFlow() {
        // When no IMEI is known but the device has telephony, the IMEI query screen opens first in
        // commit mode. Otherwise, for example on a device without telephony, quotes open directly.
        if (DeviceInfo.getValue().getAllImeis().isNullOrEmpty() && DeviceInfo.getValue().hasTelephony())
            OfficialQueryActivity.start(this, ImeiQueryMode.IMEI_QUERY_COMMIT)
        else
            GetQuotesActivity.start(this)
    }

    private fun submitReport() {
        // Repeats the empty check because this method is also reached from onActivityResult, not
        // only from the connected-box path.
        if (resultFragment.items.isEmpty()) {
            ToastUtils.show(R.string.app_codes_error)
            return
        }
        // Builds the request from the fragment's items, turns it into a Gson JSON tree, and wraps
        // it with the service path and POST method for the box view model.
        val body = generateAppCodesReq(this, resultFragment.items).let {
            BoxCommunicateReq(
                "jdx-qa-service/app/inspection/report/receive/inspection-app/v2",
                "POST",
                Gson().toJsonTree(it)
            )
        }
        boxViewModel.sendRequest(body).observe(this) {
            Timber.d("status = ${it.status}")
            Timber.d("code = ${it.code}")
            when (it.status) {
                Result.Status.LOADING -> {
                    showLoading(com.qualador.jdxzs.common.R.string.loading)
                }
                Result.Status.SUCCESS -> {
                    dismissLoading()
                    ReportSubmitSuccessActivity.start(this)
                }
                Result.Status.FAILURE -> {
                    dismissLoading()
                    // Codes 100 and 101 still lead to the success page, carrying the code
                    when (it.code) {
                        100 -> {
                            ReportSubmitSuccessActivity.start(this, it.code)
                        }
                        101 -> {
                            ReportSubmitSuccessActivity.start(this, it.code)
                        }
                        else -> {
                            // Any failure code other than 100 or 101 falls back to the QR-code
                            // report page, the same as when no box is connected.
                            ReportQrCodeActivity.start(this, null)
                        }
                    }
                }
            }
        }
    }

    /**
     * Handles only the re-check menu item and returns true for it; every other item goes to the
     * base class.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.action_phone_check) {
            // If no toolbar view is found, nothing is shown and the tap is still reported as
            // handled.
            getToolbar()?.let {
                // The popup is anchored at the toolbar's top-end corner, 12dp in from the edge,
                // with its y offset set to the toolbar height minus 16dp, so it overlaps the
                // toolbar's lower 16dp.
                popupWindow.showAtLocation(
                    it,
                    Gravity.END or Gravity.TOP,
                    DisplayUtils.dpToPx(12f),
                    it.realHeight() - DisplayUtils.dpToPx(16f)
                )
            }
        } else {
            return super.onOptionsItemSelected(item)
        }
        return true
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a RESULT_OK returned under request code 920 resubmits the report; other codes and
        // cancelled results are ignored.
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                920 -> submitReport()
                else -> {
                }
            }
        }
    }

}
