/*
 * Battery charging check shown as a dialog. It plays a GIF and lets the user pick normal or
 * abnormal, and it passes by itself when a broadcast reports charging or full. Every path writes a
 * single value and state, so the base class drops the update unless the intent carries exactly one
 * code. The receiver is registered in onResume and unregistered in onPause.
 */
package com.qualador.jdxzs.phone.check.function_check

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ActivityInfo
import android.os.BatteryManager
import android.os.Build
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import app.check.StatusResult
import app.util.android.loadGifRes
import com.qualador.jdxzs.common.models.FunctionCheckModel
import com.qualador.jdxzs.phone.check.R
import com.alibaba.android.arouter.facade.annotation.Route
import logging.util.Logger

@Route(path = "/phone_check/battery_charge_check_activity")
class BatteryChargeCheckActivity : BaseDialogFunctionCheckActivity() {

    /**
     * Lazy, so the same instance is registered and unregistered.
     */
    private val mBatteryReceiver: BroadcastReceiver by lazy {
        object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent?) {
                when (intent?.action) {
                    Intent.ACTION_BATTERY_CHANGED, Intent.ACTION_POWER_CONNECTED -> {
                        // A missing status becomes -1, which counts as not charging.
                        val status = intent?.getIntExtra(BatteryManager.EXTRA_STATUS, -1) ?: -1
                        Logger.debug("battery status = $status")
                        // FULL counts too, e.g. a plugged-in phone at 100% passes.
                        val isCharging = status == BatteryManager.BATTERY_STATUS_CHARGING ||
                                status == BatteryManager.BATTERY_STATUS_FULL
                        Logger.debug("battery is charging = $isCharging")
                        // When not charging, nothing is written and the screen keeps waiting for
                        // charging or a button press.
                        if (isCharging) {
                            // Uses the default 500 ms delay. finish() runs right away, so the
                            // timer writes the result after finishing has begun.
                            updateFunctionChecks(
                                listOf(StatusResult.NORMAL.code),
                                listOf(FunctionCheckModel.FunctionCheckModelState.STATE_NORMAL)
                            )
                            finish()
                        }
                    }
                }
            }
        }
    }

    override fun getScreenOrientation(): Int {
        // Only API level 26 exactly gets an unspecified orientation; every other level is
        // portrait.
        return if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
            ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
        }
        else {
            ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_battery_charge_check
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        findViewById<ImageView>(R.id.battery_charge_check_img)?.run {
            loadGifRes(true, R.drawable.ic_battery_charge_check)
        }

        findViewById<TextView>(R.id.battery_charge_normal)?.run {
            setOnClickListener {
                updateFunctionChecks(
                    listOf(StatusResult.NORMAL.code),
                    listOf(FunctionCheckModel.FunctionCheckModelState.STATE_NORMAL)
                )
                finish()
            }
        }

        findViewById<TextView>(R.id.battery_charge_abnormal)?.run {
            setOnClickListener {
                updateFunctionChecks(
                    listOf(StatusResult.ABNORMAL.code),
                    listOf(FunctionCheckModel.FunctionCheckModelState.STATE_ABNORMAL)
                )
                finish()
            }
        }
    }

    override fun onPause() {
        super.onPause()
        // Pairs with the registration in onResume, so no broadcasts are handled while paused.
        unregisterReceiver(mBatteryReceiver)
    }

    override fun onResume() {
        super.onResume()
        // ACTION_BATTERY_CHANGED is sticky, so registering delivers the current status at once; a
        // phone already charging passes on resume.
        registerReceiver(mBatteryReceiver, IntentFilter().apply {
            addAction(Intent.ACTION_BATTERY_CHANGED)
            addAction(Intent.ACTION_POWER_CONNECTED)
        })
    }
}
