/*
 * Robolectric tests for the proximity, light, gravity and compass checks. sensor() adds a shadow
 * sensor of a given type to the shadow SensorManager. send() delivers a reading with timestamp 1
 * to the listeners, and pass() moves the main looper's clock forward so timeouts fire. Sensors are
 * added before each screen opens; the gravity test shows that a check with no sensor fails at
 * once. Several tests list and open the same check again to cover a second case.
 */
package com.qualador.jdxzs.phone.check.function_check

import android.content.Intent
import android.content.pm.PackageManager
import android.hardware.Sensor
import android.hardware.SensorManager
import android.os.Looper
import android.view.View
import androidx.fragment.app.FragmentActivity
import com.qualador.jdxzs.common.models.FunctionCheckModel.FunctionCheckModelState.STATE_ABNORMAL
import com.qualador.jdxzs.common.models.FunctionCheckModel.FunctionCheckModelState.STATE_NORMAL
import com.qualador.jdxzs.phone.check.R
import host.CheckScreens
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.SensorEventBuilder
import org.robolectric.shadows.ShadowSensor
import java.time.Duration

/** Proximity, light, gravity and compass: readings fed through Robolectric's sensor manager. */
@RunWith(RobolectricTestRunner::class)
class SensorCheckTest {
    private val sensors get() = shadowOf(RuntimeEnvironment.getApplication().getSystemService(SensorManager::class.java)!!)

    /**
     * Returns the added sensor so that readings can be sent for it and it can be removed later.
     */
    private fun sensor(type: Int): Sensor = ShadowSensor.newInstance(type).also { sensors.addSensor(it) }

    /**
     * Every event carries timestamp 1, so events within a test differ only in their values.
     */
    private fun send(sensor: Sensor, vararg values: Float) =
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(sensor, values).setTimestamp(1).build())

    /**
     * idleFor moves the looper clock forward by [seconds] and runs the tasks that fall due, so the
     * timeouts are reached without real waiting.
     */
    private fun pass(seconds: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))

    @Test
    fun proximityChangeFromFirstReadingIsNormal() {
        val proximity = sensor(Sensor.TYPE_PROXIMITY)
        CheckScreens.list("PSensor", PackageManager.FEATURE_SENSOR_PROXIMITY)
        CheckScreens.open<FragmentActivity>("PSensor")
        // Two equal readings of 5 leave the check waiting; a 0, which differs from the first
        // reading, passes it.
        send(proximity, 5f)
        send(proximity, 5f)
        CheckScreens.stillChecking("PSensor")
        send(proximity, 0f)
        assertEquals("1" to STATE_NORMAL, CheckScreens.result("PSensor"))
    }

    /** The dial button opens the dialer; back on the screen the user answers the yes/no dialog. */
    @Test
    fun proximityDialAnswerNo() {
        sensor(Sensor.TYPE_PROXIMITY)
        CheckScreens.list("PSensor", PackageManager.FEATURE_SENSOR_PROXIMITY)
        val screen = CheckScreens.open<FragmentActivity>("PSensor")
        screen.get().findViewById<View>(R.id.distance_light_sensor_check_dial_phone)!!.performClick()
        val dial = shadowOf(screen.get()).nextStartedActivity
        // The dial button starts ACTION_DIAL for tel:112.
        assertEquals(Intent.ACTION_DIAL to "tel:112", dial.action to dial.dataString)
        CheckScreens.awayAndBack(screen)
        // Back on the screen, the negative button of distance_sensor_check_alert_dialog records
        // "2" abnormal.
        CheckScreens.tap(screen.get(), "distance_sensor_check_alert_dialog", R.id.jdx_check_alert_dialog_negative)
        assertEquals("2" to STATE_ABNORMAL, CheckScreens.result("PSensor"))
    }

    @Test
    fun lightReadingIsNormal() {
        val light = sensor(Sensor.TYPE_LIGHT)
        CheckScreens.list("LightSensorStatus", PackageManager.FEATURE_SENSOR_LIGHT)
        CheckScreens.open<FragmentActivity>("LightSensorStatus")
        // A non-zero reading such as 120 passes at once.
        send(light, 120f)
        assertEquals("1" to STATE_NORMAL, CheckScreens.result("LightSensorStatus"))
    }

    /** A reading of 0 fails at once; no reading within 3 s fails too. */
    @Test
    fun lightZeroOrSilenceIsAbnormal() {
        val light = sensor(Sensor.TYPE_LIGHT)
        CheckScreens.list("LightSensorStatus", PackageManager.FEATURE_SENSOR_LIGHT)
        CheckScreens.open<FragmentActivity>("LightSensorStatus")
        // A reading of exactly 0 fails without any waiting.
        send(light, 0f)
        assertEquals("2" to STATE_ABNORMAL, CheckScreens.result("LightSensorStatus"))

        // Second round with no readings: still checking after 2 s and abnormal after 4 s in total,
        // so the timeout lies between 2 and 4 s.
        CheckScreens.list("LightSensorStatus")
        CheckScreens.open<FragmentActivity>("LightSensorStatus")
        pass(2)
        CheckScreens.stillChecking("LightSensorStatus")
        pass(2)
        assertEquals("2" to STATE_ABNORMAL, CheckScreens.result("LightSensorStatus"))
    }

    @Test
    fun gravityChangeIsNormal() {
        val gravity = sensor(Sensor.TYPE_GRAVITY)
        CheckScreens.list("GSensor", PackageManager.FEATURE_SENSOR_ACCELEROMETER)
        CheckScreens.open<FragmentActivity>("GSensor")
        send(gravity, 0f, 9.8f, 0f)
        // The reading moves from 0 to 0.4 on x and from 9.8 to 9.7 on y, which counts as a change.
        send(gravity, 0.4f, 9.7f, 0f)
        assertEquals("1" to STATE_NORMAL, CheckScreens.result("GSensor"))
    }

    /** Readings that stay the same for 3 s fail; a device with no gravity sensor fails at once. */
    @Test
    fun gravityStillOrMissingIsAbnormal() {
        val gravity = sensor(Sensor.TYPE_GRAVITY)
        CheckScreens.list("GSensor", PackageManager.FEATURE_SENSOR_ACCELEROMETER)
        CheckScreens.open<FragmentActivity>("GSensor")
        send(gravity, 0f, 9.8f, 0f)
        send(gravity, 0f, 9.8f, 0f)
        // Two identical readings followed by 4 s of clock, past the 3 s window, fail.
        pass(4)
        assertEquals("2" to STATE_ABNORMAL, CheckScreens.result("GSensor"))

        // With the sensor removed, reopening fails without any pass().
        sensors.removeSensor(gravity)
        CheckScreens.list("GSensor")
        CheckScreens.open<FragmentActivity>("GSensor")
        assertEquals("2" to STATE_ABNORMAL, CheckScreens.result("GSensor"))
    }

    @Test
    fun compassBothSensorsChangeIsNormal() {
        val magnetic = sensor(Sensor.TYPE_MAGNETIC_FIELD)
        val accelerometer = sensor(Sensor.TYPE_ACCELEROMETER)
        CheckScreens.list("Compass", PackageManager.FEATURE_SENSOR_COMPASS)
        CheckScreens.open<FragmentActivity>("Compass")
        send(magnetic, 20f, 5f, -40f)
        send(accelerometer, 0f, 9.8f, 0f)
        // The magnetic reading changed (x 20 to 21), but the check still waits because the
        // accelerometer has not changed yet.
        send(magnetic, 21f, 5f, -40f)
        CheckScreens.stillChecking("Compass")
        // The accelerometer x moves from 0 to 0.2, so both sensors have now changed.
        send(accelerometer, 0.2f, 9.8f, 0f)
        assertEquals("1" to STATE_NORMAL, CheckScreens.result("Compass"))
    }

    /** Only one of the two sensors changing within 3 s is abnormal. */
    @Test
    fun compassOneSensorStillIsAbnormal() {
        val magnetic = sensor(Sensor.TYPE_MAGNETIC_FIELD)
        val accelerometer = sensor(Sensor.TYPE_ACCELEROMETER)
        CheckScreens.list("Compass", PackageManager.FEATURE_SENSOR_COMPASS)
        CheckScreens.open<FragmentActivity>("Compass")
        send(magnetic, 20f, 5f, -40f)
        send(magnetic, 22f, 5f, -40f)
        send(accelerometer, 0f, 9.8f, 0f)
        // The magnetic reading changed, but the accelerometer repeats the same values, so after 4
        // s the check is abnormal.
        send(accelerometer, 0f, 9.8f, 0f)
        pass(4)
        assertEquals("2" to STATE_ABNORMAL, CheckScreens.result("Compass"))
    }
}
