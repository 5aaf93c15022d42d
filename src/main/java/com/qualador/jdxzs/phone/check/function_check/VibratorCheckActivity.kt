/*
 * Runs a manual vibrator check. Each time the screen resumes it starts a looping vibration
 * pattern, and the user reports whether they felt it by tapping one of two buttons. The vibrator
 * is looked up once and shared by onCreate, onResume and onStop. Each button cancels the
 * vibration, records one normal or abnormal result and closes the screen, and onStop stops any
 * vibration still running.
 */
package com.qualador.jdxzs.phone.check.function_check

import android.content.pm.ActivityInfo
import android.media.AudioAttributes
import android.os.Build
import android.os.Bundle
import android.os.VibrationEffect
import android.os.Vibrator
import android.widget.TextView
import app.check.StatusResult
import app.check.mapping.DeviceInfo
import com.qualador.jdxzs.common.models.FunctionCheckModel
import com.qualador.jdxzs.phone.check.R
import com.alibaba.android.arouter.facade.annotation.Route
import com.hjq.toast.ToastUtils

@Route(path = "/phone_check/vibrator_check_activity")
class VibratorCheckActivity : BaseDialogFunctionCheckActivity() {

    override fun getLayoutResId() = R.layout.activity_vibrator_check

    override fun getScreenOrientation(): Int {
        // Android 8.0 上不指定屏幕方向，其余系统固定竖屏
        return if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
            ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
        } else {
            ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }
    }

    /**
     * Looked up on first access and then reused, so every later call sees the same instance or the
     * same null.
     */
    private val vibrator: Vibrator? by lazy { DeviceInfo.getValue().getVibrator() }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // finish() does not end onCreate, so the button listeners below are still attached when
        // there is no vibrator.
        if (vibrator == null || vibrator?.hasVibrator() == false) {
            ToastUtils.show("当前设备没有振动器")
            finish()
        }

        findViewById<TextView>(R.id.vibrator_check_normal)?.setOnClickListener {
            // Cancelling before recording stops the endless pattern at once, instead of leaving it
            // running until onStop.
            vibrator?.cancel()
            updateFunctionChecks(
                    listOf(StatusResult.NORMAL.code),
                    listOf(FunctionCheckModel.FunctionCheckModelState.STATE_NORMAL))
            finish()
        }

        findViewById<TextView>(R.id.vibrator_check_abnormal)?.setOnClickListener {
            vibrator?.cancel()
            updateFunctionChecks(
                    listOf(StatusResult.ABNORMAL.code),
                    listOf(FunctionCheckModel.FunctionCheckModelState.STATE_ABNORMAL))
            finish()
        }
    }

    override fun onResume() {
        super.onResume()
        startVibrator()
    }

    private fun startVibrator() {
        try {
            // From API 26 the VibrationEffect overload is used with alarm usage attributes, and
            // older versions pass the raw timing array.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val audioAttributes = AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_ALARM)
                    .build()
                // The timings alternate off and on, starting with off: wait 300 ms, buzz 100 ms,
                // three times, for a 1200 ms cycle. Repeat index 0 restarts the cycle until
                // cancel() is called.
                vibrator?.vibrate(
                        VibrationEffect.createWaveform(longArrayOf(300, 100, 300, 100, 300, 100), 0),
                        audioAttributes
                )
            } else {
                vibrator?.vibrate(longArrayOf(300, 100, 300, 100, 300, 100), 0)
            }
        } catch (e: Exception) {
            // A failure is only printed, and the user can still record the check as abnormal.
            e.printStackTrace()
        }
    }

    override fun onStop() {
        // Stops the looping pattern whenever the screen is hidden, and onResume starts it again on
        // return.
        vibrator?.cancel()
        super.onStop()
    }
}
