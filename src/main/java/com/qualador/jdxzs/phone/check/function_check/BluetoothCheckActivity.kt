/*
 * Bluetooth check with no layout and a transparent background. An enabled adapter passes. With no
 * adapter, it shows a toast and finishes without writing a result. When Bluetooth is off, a dialog
 * lets the user recheck or open the system enable request. Either choice leads to a final check
 * without a prompt, which records abnormal if Bluetooth is still off.
 */
package com.qualador.jdxzs.phone.check.function_check

import android.bluetooth.BluetoothAdapter
import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Build
import android.os.Bundle
import app.check.StatusResult
import com.qualador.jdxzs.base.widgets.JdxCheckAlertDialog
import com.qualador.jdxzs.common.models.FunctionCheckModel
import com.qualador.jdxzs.phone.check.R
import com.qualador.jdxzs.phone.check.base.BaseSpecifiedFunctionCheckActivity
import com.alibaba.android.arouter.facade.annotation.Route
import com.hjq.toast.ToastUtils

@Route(path = "/phone_check/bluetooth_check_activity")
class BluetoothCheckActivity : BaseSpecifiedFunctionCheckActivity() {

    override fun getLayoutResId(): Int = 0

    override fun getScreenOrientation(): Int {
        return if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
            ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
        } else {
            ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 1094: 请求开启蓝牙的 requestCode
        if (requestCode == 1094) {
            checkBluetooth(false)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContainerBackground(android.R.color.transparent)

        checkBluetooth(true)
    }

    private fun checkBluetooth(requestEnable: Boolean) {
        val btAdapter = BluetoothAdapter.getDefaultAdapter()
        // No result is written here, so the code keeps the checking state set in the base
        // onCreate.
        if (btAdapter == null) {
            ToastUtils.show("蓝牙功能异常或未配备蓝牙")
            finish()
        }
        else if (btAdapter.isEnabled) {
            updateFunctionChecks(
                listOf(StatusResult.NORMAL.code),
                listOf(FunctionCheckModel.FunctionCheckModelState.STATE_NORMAL)
            )
            finish()
        }
        else {
            // Only the call from onCreate passes true, so the dialog appears at most once per
            // creation.
            if (requestEnable) {
                JdxCheckAlertDialog.newInstance().setMessage(R.string.phone_check_enable_bt).setNegative(
                    R.string.common_enabled) {
                    // The "already enabled" button rechecks without prompting again.
                    checkBluetooth(false)
                }.setNegativeButtonColor(R.color.colorSecondary2).setPositive(R.string.common_to_settings) {
                    startActivityForResult(Intent(
                        BluetoothAdapter.ACTION_REQUEST_ENABLE), 1094)
                }.also {
                    // The dialog cannot be cancelled, so the user must pick one of the two
                    // buttons.
                    it.isCancelable = false
                }.show(supportFragmentManager, "bt_enable_dialog")
            }
            else {
                // Reached on a recheck when Bluetooth is still off.
                updateFunctionChecks(
                    listOf(StatusResult.ABNORMAL.code),
                    listOf(FunctionCheckModel.FunctionCheckModelState.STATE_ABNORMAL)
                )
                finish()
            }
        }
    }

    override fun hasToolbar(): Boolean {
        return false
    }
}
