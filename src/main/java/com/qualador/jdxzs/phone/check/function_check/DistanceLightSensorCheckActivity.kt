/*
 * Runs a single pass/fail check of either the proximity sensor or the light sensor and reports the
 * result through updateFunctionChecks before closing. The intent extra picks the mode, and
 * onCreate sets up the views for it. Each time the screen resumes, registerSensors attaches this
 * activity as the sensor listener, and onStop detaches it again. From then on a sensor event, the
 * light timeout, the abnormal button or the post-dial dialog calls finishCheck. Each of these
 * stops the matching listener first so that no later event submits a second result.
 */
package com.qualador.jdxzs.phone.check.function_check

import android.content.pm.ActivityInfo
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import app.check.StatusResult
import app.check.mapping.DeviceInfo
import app.check.util.CallbackCountDownTimer
import app.util.android.loadGifRes
import app.util.android.makePhoneDial
import androidx.core.view.isVisible
import com.qualador.jdxzs.base.widgets.JdxCheckAlertDialog
import com.qualador.jdxzs.common.models.FunctionCheckModel
import com.qualador.jdxzs.phone.check.R
import com.alibaba.android.arouter.facade.annotation.Route
import java.util.Arrays
import timber.log.Timber

@Route(path = "/phone_check/distance_light_sensor_check_activity")
class DistanceLightSensorCheckActivity : BaseDialogFunctionCheckActivity(), SensorEventListener {

    /**
     * Each provider object is itself the lazy initializer, so the sensor manager and sensors are
     * fetched from DeviceInfo on first use.
     */
    private val sensorManager by lazy(SensorManagerProvider)
    private val lightSensor by lazy(LightSensorProvider)
    private val proximitySensor by lazy(ProximitySensorProvider)
    /**
     * Only "PSensor" and "LightSensorStatus" are acted on. Any other value shows the light-sensor
     * title, registers nothing and makes the abnormal button do nothing.
     */
    private val sensorType by lazy {
        intent.extras?.getString("key_sensor_type", "PSensor") ?: "PSensor"
    }

    /**
     * Used only by the light check, where registerSensors starts it. Its finish block fails the
     * check if no light event has decided the result first.
     */
    private val timer by lazy {
        CallbackCountDownTimer(3000, 1000, {
            Timber.d("light sensor check timeout!")
            stopLightSensor()
            finishCheck(false)
        }, null)
    }

    /**
     * Set when the dial button is tapped so that the next onResume, after the dialer returns, asks
     * the user whether the screen behaved as expected.
     */
    private var dialPending = false
    /**
     * The first proximity reading, which later readings are compared against. It is not reset in
     * onStop, so a baseline taken before leaving the screen still applies after returning.
     */
    private var initialProximity: Float? = null

    override fun getLayoutResId() = R.layout.activity_distance_light_sensor_check

    override fun getScreenOrientation(): Int =
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
                // Android 8.0 (API 26) leaves the orientation unspecified
                ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
            } else {
                ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val bgImg = findViewById<ImageView>(R.id.distance_light_sensor_check_img)
        bgImg?.loadGifRes(
                once = true,
                res = R.drawable.ic_distance_sensor_check
        )

        val subTip = findViewById<TextView>(R.id.distance_light_sensor_check_sub_tip)
        // The sub tip and the dial button are shown only for the proximity check.
        subTip?.let { it.isVisible = sensorType == "PSensor" }

        val dialPhone = findViewById<TextView>(R.id.distance_light_sensor_check_dial_phone)
        dialPhone?.visibility = if (sensorType == "PSensor") View.VISIBLE else View.GONE
        dialPhone?.setOnClickListener {
            dialPending = true
            makePhoneDial("112")
        }

        val title = findViewById<TextView>(R.id.distance_light_sensor_check_title)
        title?.text = if (sensorType == "PSensor") {
            getString(R.string.phone_check_distance_sensor)
        } else {
            getString(R.string.phone_check_light_sensor)
        }

        // Reports abnormal right away and detaches the listener for the current mode.
        findViewById<TextView>(R.id.distance_light_sensor_check_abnormal)?.setOnClickListener {
            when (sensorType) {
                "PSensor" -> {
                    stopProximitySensor()
                    finishCheck(false)
                }
                "LightSensorStatus" -> {
                    stopLightSensor()
                    finishCheck(false)
                }
            }
        }
    }

    override fun onDestroy() {
        stopLightSensor()
        stopProximitySensor()
        super.onDestroy()
    }

    /**
     * Sensors are registered again on every resume because onStop unregisters them. For the light
     * check this also restarts the timeout.
     */
    override fun onResume() {
        super.onResume()
        registerSensors()
        if (dialPending) {
            dialPending = false
            setContainerBackground(android.R.color.transparent)
            // The dialog cannot be cancelled, so the user must answer. "Yes" passes the proximity
            // check and "no" fails it.
            JdxCheckAlertDialog.newInstance()
                    .setTitle(R.string.phone_check_distance_sensor_alert_title)
                    .setTitleTypeface(android.graphics.Typeface.BOLD)
                    .setMessage(R.string.phone_check_distance_sensor_alert_msg)
                    .setNegative(R.string.common_no) {
                        stopProximitySensor()
                        finishCheck(false)
                    }
                    .setNegativeButtonColor(R.color.textColorRed)
                    .setPositive(R.string.common_yes) {
                        stopProximitySensor()
                        finishCheck(true)
                    }
                    .apply {
                        isCancelable = false
                    }
                    .show(supportFragmentManager, "distance_sensor_check_alert_dialog")
        }
    }

    /**
     * Unregistering here keeps the sensors from delivering events while the screen is hidden, for
     * example while the dialer is open.
     */
    override fun onStop() {
        stopLightSensor()
        stopProximitySensor()
        super.onStop()
    }

    override fun onSensorChanged(event: SensorEvent?) {
        // Any exception while reading the event, such as first() on an empty values array, is
        // logged and dropped, so that event has no effect.
        try {
            val values = event?.values
            when (event?.sensor?.type) {
                Sensor.TYPE_PROXIMITY -> {
                    Timber.d("on proximity sensor changed! event values = ${values?.let { Arrays.toString(it) }}")
                    // The first reading is the baseline; any later change counts as working
                    if (initialProximity == null) {
                        // Uses values[1] when the array has more than one element and values[0]
                        // otherwise. For example, [5.0] sets the baseline to 5.0, and a later
                        // [0.0] differs from it, so the check passes.
                        initialProximity = if ((values?.size ?: 0) > 1) values?.get(1) else values?.first()
                    } else {
                        val current = if ((values?.size ?: 0) > 1) values?.get(1) else values?.first()
                        if (current != initialProximity) {
                            stopProximitySensor()
                            finishCheck(true)
                        }
                    }
                }
                Sensor.TYPE_LIGHT -> {
                    Timber.d("on light sensor changed! event values = ${values?.let { Arrays.toString(it) }}")
                    // The first light event decides the result: any reading above 0 passes, and
                    // 0.0 fails at once without waiting for the timer. Either way the listener
                    // stops, so later events submit nothing more.
                    if ((values?.first() ?: 0.0f) > 0) {
                        stopLightSensor()
                        finishCheck(true)
                    } else {
                        stopLightSensor()
                        finishCheck(false)
                    }
                }
            }
        } catch (e: Exception) {
            Timber.e(" sensor changed! event Exception = ${e}")
        }
    }

    override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {

    }

    private fun registerSensors() {
        // If the device has no sensor of the requested kind, the check fails at once without
        // registering. The proximity check has no timer, so it waits for a change, the dial flow
        // or the abnormal button.
        if (sensorType == "PSensor") {
            if (!DeviceInfo.getValue().hasProximitySensor()) {
                finishCheck(false)
                return
            }
            sensorManager?.registerListener(this, proximitySensor, SensorManager.SENSOR_DELAY_FASTEST)
        }
        if (sensorType == "LightSensorStatus") {
            if (!DeviceInfo.getValue().hasLightSensor()) {
                finishCheck(false)
                return
            }
            sensorManager?.registerListener(this, lightSensor, SensorManager.SENSOR_DELAY_FASTEST)
            timer.start()
        }
    }

    /**
     * Submits one result code with its matching model state, then closes the activity.
     */
    private fun finishCheck(normal: Boolean) {
        if (normal) {
            updateFunctionChecks(listOf(StatusResult.NORMAL.code), listOf(FunctionCheckModel.FunctionCheckModelState.STATE_NORMAL))
        } else {
            updateFunctionChecks(listOf(StatusResult.ABNORMAL.code), listOf(FunctionCheckModel.FunctionCheckModelState.STATE_ABNORMAL))
        }
        finish()
    }

    /**
     * Also cancels the timer, so a light check that was already decided or abandoned cannot time
     * out later and report again.
     */
    private fun stopLightSensor() {
        timer.cancel()
        lightSensor?.let {
            sensorManager?.unregisterListener(this, it)
        }
    }

    private fun stopProximitySensor() {
        proximitySensor?.let {
            sensorManager?.unregisterListener(this, it)
        }
    }

}
