/*
 * Decides the WiFi check from whether WiFi is switched on, over a transparent background with no
 * toolbar. Each onResume re-runs the check: WiFi on is normal, and WiFi off first brings up a
 * dialog asking the user to enable it. Clearing shouldRequestEnable when settings are opened makes
 * the next resume record a result instead of prompting again.
 */
package com.qualador.jdxzs.phone.check.function_check

import android.content.Intent
import android.content.pm.ActivityInfo
import android.graphics.Typeface
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import app.check.StatusResult
import app.check.mapping.DeviceInfo
import com.qualador.jdxzs.base.widgets.JdxCheckAlertDialog
import com.qualador.jdxzs.common.models.FunctionCheckModel
import com.qualador.jdxzs.phone.check.R
import com.qualador.jdxzs.phone.check.base.BaseSpecifiedFunctionCheckActivity
import com.alibaba.android.arouter.facade.annotation.Route
import com.hjq.toast.ToastUtils

@Route(path = "/phone_check/wifi_check_activity")
class WiFiCheckActivity : BaseSpecifiedFunctionCheckActivity() {

    /**
     * Stays true until the user leaves for WiFi settings, and decides whether WiFi being off
     * prompts or fails.
     */
    private var shouldRequestEnable = true

    override fun getLayoutResId() = 0

    override fun getScreenOrientation(): Int {
        // Android 8.0 上不指定屏幕方向，其余系统固定竖屏
        return if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
            ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
        } else {
            ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }
    }

    override fun hasToolbar() = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContainerBackground(android.R.color.transparent)
    }

    override fun onResume() {
        super.onResume()
        checkWifiEnabled(shouldRequestEnable)
    }

    private fun checkWifiEnabled(requestEnable: Boolean) {
        val wifiManager = DeviceInfo.getValue().getWifiManager()
        // No WiFi manager closes the screen without recording any result.
        if (wifiManager == null) {
            ToastUtils.show("无 WiFi 功能")
            finish()
        } else if (wifiManager.isWifiEnabled) {
            updateFunctionChecks(
                listOf(StatusResult.NORMAL.code),
                listOf(FunctionCheckModel.FunctionCheckModelState.STATE_NORMAL))
            finish()
        } else if (requestEnable) {
            // A dialog still open from before the user left stays the only one.
            if (supportFragmentManager.findFragmentByTag("wifi_enable_dialog") != null) return
            // The "enabled" choice re-checks with requestEnable false, so WiFi that is still off
            // is recorded as abnormal rather than prompting again.
            val dialog = JdxCheckAlertDialog.newInstance()
                .setTitle(R.string.phone_check_enable_wifi)
                    .setTitleTypeface(Typeface.BOLD)
                .setMessage(R.string.phone_check_enable_wifi_tip_msg)
                .setNegative(R.string.common_enabled) { checkWifiEnabled(false) }
                    .setNegativeButtonColor(R.color.colorSecondary2)
                .setPositive(R.string.common_to_settings) {
                    // Cleared before leaving: if the user returns with WiFi on, onResume records
                    // normal, and if it is still off, abnormal.
                    shouldRequestEnable = false
                    startActivity(Intent(Settings.ACTION_WIFI_SETTINGS))
                }
            // Not cancelable, so back or an outside touch cannot close the dialog without a choice
            // being made.
            dialog.isCancelable = false
            dialog.show(supportFragmentManager, "wifi_enable_dialog")
        } else {
            updateFunctionChecks(
                listOf(StatusResult.ABNORMAL.code),
                listOf(FunctionCheckModel.FunctionCheckModelState.STATE_ABNORMAL))
            finish()
        }
    }
}
