/*
 * Tests the gravity sensor by listening to its readings and passes as soon as the first axis value
 * differs from the first reading received. A missing sensor fails the check at once. Otherwise a
 * countdown timer runs alongside the listener, and whichever outcome comes first records the
 * result through updateFunctionChecks, calls stopSensing, and finishes the activity. The activity
 * returns 0 as its layout id and sets a transparent container background.
 */
package com.qualador.jdxzs.phone.check.function_check

import android.content.pm.ActivityInfo
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.os.Build
import android.os.Bundle
import app.check.StatusResult
import app.check.util.CallbackCountDownTimer
import com.qualador.jdxzs.common.models.FunctionCheckModel
import com.qualador.jdxzs.phone.check.base.BaseSpecifiedFunctionCheckActivity
import com.alibaba.android.arouter.facade.annotation.Route
import com.hjq.toast.ToastUtils
import timber.log.Timber

@Route(path = "/phone_check/gravity_sensor_check_activity")
class GravitySensorCheckActivity : BaseSpecifiedFunctionCheckActivity(), SensorEventListener {

    /**
     * Both lazy properties use provider objects as their initializer functions.
     */
    private val sensorManager by lazy(SensorManagerProvider)
    private val gravitySensor by lazy(GravitySensorProvider)

    private var lastGravityValue: Float? = null
    /**
     * If no change in the reading arrives before this countdown ends, its callback marks the check
     * abnormal; it stops sensing first, so no later reading can also report a result.
     */
    private val timer: CallbackCountDownTimer by lazy {
        CallbackCountDownTimer(3000, 1000, {
            Timber.d("gravity sensor check timeout!")
            stopSensing()
            updateFunctionChecks(
                    listOf(StatusResult.ABNORMAL.code),
                    listOf(FunctionCheckModel.FunctionCheckModelState.STATE_ABNORMAL)
            )
            finish()
        }, null)
    }

    override fun getLayoutResId(): Int = 0

    override fun getScreenOrientation(): Int {
        // On API 26 exactly, no fixed orientation is requested; every other level is locked to
        // portrait.
        return if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
            ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
        } else {
            ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }
    }


    override fun hasToolbar(): Boolean {
        return false
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContainerBackground(android.R.color.transparent)
        // Without a gravity sensor, the check is recorded as abnormal after a toast, and the early
        // return skips registering the listener and starting the timer.
        if (gravitySensor == null) {
            ToastUtils.show("重力感应器异常")
            updateFunctionChecks(
                    listOf(StatusResult.ABNORMAL.code),
                    listOf(FunctionCheckModel.FunctionCheckModelState.STATE_ABNORMAL)
            )
            finish()
            return
        }
        sensorManager?.registerListener(this, gravitySensor, SensorManager.SENSOR_DELAY_FASTEST)
        timer.start()

    }

    override fun onDestroy() {
        // Sensing stops here too, so leaving the activity early cancels the timer and unregisters
        // the listener.
        stopSensing()
        super.onDestroy()
    }

    /**
     * This runs on success, on timeout and on destroy, so it can be called more than once for the
     * same activity.
     */
    private fun stopSensing() {
        timer.cancel()
        sensorManager?.unregisterListener(this, gravitySensor)
    }

    override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {

    }

    override fun onSensorChanged(event: SensorEvent?) {
        // Only gravity events count; index 0 of a gravity reading is the x-axis component.
        if (event?.sensor?.type == Sensor.TYPE_GRAVITY) {
            val eventValue = event.values
            Timber.d("event values = ${eventValue?.contentToString()}")
            Timber.d("last gravity first value = $lastGravityValue")
            // the first reading is the baseline; any later change of it means the sensor works
            if (lastGravityValue == null) {
                lastGravityValue = eventValue?.first()
            } else if (eventValue?.first() != lastGravityValue) {
                Timber.d("gravity sensor normal")
                stopSensing()
                updateFunctionChecks(
                        listOf(StatusResult.NORMAL.code),
                        listOf(FunctionCheckModel.FunctionCheckModelState.STATE_NORMAL)
                )
                finish()
            }
        }
    }
}
