/*
 * Checks the compass hardware by listening to the magnetic-field and accelerometer sensors, and
 * passes once both have produced a reading that differs from their first reading. onCreate
 * registers the listener and starts a countdown. onSensorChanged keeps a baseline and a latched
 * change flag for each sensor, and the countdown callback reports abnormal if it is not cancelled
 * first. Each exit path calls unregisterSensors, which also cancels the countdown, before
 * reporting one result through updateFunctionChecks and finishing.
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
import app.check.mapping.DeviceInfo
import app.check.util.CallbackCountDownTimer
import com.qualador.jdxzs.common.models.FunctionCheckModel
import com.qualador.jdxzs.phone.check.base.BaseSpecifiedFunctionCheckActivity
import com.alibaba.android.arouter.facade.annotation.Route
import logging.util.Logger

/**
 * 指南针
 */
@Route(path = "/phone_check/compass_check_activity")
class CompassCheckActivity : BaseSpecifiedFunctionCheckActivity(), SensorEventListener {

    /**
     * 传感器管理器
     */
    private val sensorManager: SensorManager? by lazy {
        DeviceInfo.getValue().getSensorManager()
    }

    /**
     * 磁力计传感器
     */
    private val magneticSensor: Sensor? by lazy {
        DeviceInfo.getValue().getMagneticSensor()
    }

    /**
     * 加速度传感器
     */
    private val accelerometerSensor: Sensor? by lazy {
        DeviceInfo.getValue().getAccelerometerSensor()
    }

    /**
     * Latches true once any magnetic reading differs from the stored baseline and is never reset,
     * so a single differing reading is enough.
     */
    private var magneticChanged = false

    /**
     * Holds the first magnetic reading as the baseline that later readings are compared against,
     * and stays null until the first magnetic event arrives.
     */
    private var magneticValues: Array<Float>? = null

    /**
     * Latches true once any accelerometer reading differs from its baseline, and is never reset.
     */
    private var accelerometerChanged = false

    private var accelerometerValues: Array<Float>? = null

    /**
     * 倒计时，3秒后自动注销传感器监听
     */
    private val timer: CallbackCountDownTimer by lazy {
        // Runs only if nothing cancels the 3000 ms countdown first, because both the pass path and
        // onDestroy cancel it through unregisterSensors, so reaching this callback means the check
        // failed.
        CallbackCountDownTimer(3000, 1000, {
            Logger.log("compass check timeout!")
            unregisterSensors()
            updateFunctionChecks(
                listOf(StatusResult.ABNORMAL.code),
                listOf(FunctionCheckModel.FunctionCheckModelState.STATE_ABNORMAL)
            )
            finish()
        }, null)
    }

    override fun getLayoutResId(): Int {
        return 0
    }

    override fun hasToolbar(): Boolean {
        return false
    }

    override fun getScreenOrientation(): Int {
        // Only API level 26 exactly gets an unspecified orientation; every other version is locked
        // to portrait.
        return if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
            // Android 8.0 兼容性处理
            ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
        } else {
            ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContainerBackground(android.R.color.transparent)

        // 如果配备有磁力计和加速度计，就能同时监听这两个传感器的数据来计算机方向角，否则都不能正常工作
        if (magneticSensor == null && accelerometerSensor == null) {
            Logger.log("配备地磁传感器和加速度传感器异常!")
            // 注销传感器的监听器
            unregisterSensors()
            updateFunctionChecks(
                listOf(StatusResult.ABNORMAL.code),
                listOf(FunctionCheckModel.FunctionCheckModelState.STATE_ABNORMAL)
            )
            finish()
            return
        }

        // 将感应器注册到监听器中
        sensorManager?.registerListener(this, magneticSensor, SensorManager.SENSOR_DELAY_FASTEST)
        sensorManager?.registerListener(this, accelerometerSensor, SensorManager.SENSOR_DELAY_FASTEST)

        // 开启倒计时，如果3秒后磁力计和加速度仍没有发生变化，将会自动注销传感器监听，视为“硬件故障”
        timer.start()
    }

    override fun onDestroy() {
        // 注销传感器的监听器
        unregisterSensors()
        super.onDestroy()
    }

    override fun onSensorChanged(event: SensorEvent?) {
        val values: FloatArray? = event?.values

        Logger.log("sensor type = ${event?.sensor?.type}, event values = ${values?.contentToString()}")

        // The first event of each type only stores a baseline, so at least two events per sensor
        // are needed before its flag can be set.
        if (event?.sensor?.type == Sensor.TYPE_MAGNETIC_FIELD) {
            if (magneticValues == null) {
                magneticValues = values?.toTypedArray()
            } else {
                // For example, a baseline of [10.0, 20.0, 30.0] followed by [10.0, 20.0, 30.5]
                // makes contentEquals false, so the flag becomes true. A null values array also
                // gives a result that is not true and counts as a change.
                magneticChanged = magneticChanged || values?.toTypedArray()?.contentEquals(magneticValues) != true
            }
        }

        if (event?.sensor?.type == Sensor.TYPE_ACCELEROMETER) {
            if (accelerometerValues == null) {
                accelerometerValues = values?.toTypedArray()
            } else {
                accelerometerChanged = accelerometerChanged || values?.toTypedArray()?.contentEquals(accelerometerValues) != true
            }
        }

        // Both flags must be set before the pass is reported. Unregistering first stops further
        // events from reaching this method and cancels the timeout.
        if (magneticChanged && accelerometerChanged) {
            // 注销传感器的监听器
            unregisterSensors()
            updateFunctionChecks(
                listOf(StatusResult.NORMAL.code),
                listOf(FunctionCheckModel.FunctionCheckModelState.STATE_NORMAL)
            )
            finish()
        }
    }

    override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {
    }

    /**
     * 注销传感器监听器
     */
    private fun unregisterSensors() {
        // Cancelling the countdown before unregistering means the timeout callback cannot report
        // abnormal after a pass or after onDestroy.
        timer.cancel()
        sensorManager?.unregisterListener(this, magneticSensor)
        sensorManager?.unregisterListener(this, accelerometerSensor)
    }
}
