package com.qualador.jdxzs.phone.check.function_check

import android.hardware.SensorManager
import app.check.mapping.DeviceInfo

/**
 * Lazy source of the sensor manager, taken from the shared DeviceInfo instance.
 */
internal object SensorManagerProvider : () -> SensorManager? {
    override fun invoke(): SensorManager? {
        return DeviceInfo.getInstance().sensorManager
    }
}
