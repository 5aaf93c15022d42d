package com.qualador.jdxzs.phone.check.function_check

import android.hardware.Sensor
import app.check.mapping.DeviceInfo

/**
 * Supplies the device's light sensor from DeviceInfo as the lazy initializer.
 */
internal object LightSensorProvider : () -> Sensor? {
    override fun invoke(): Sensor? {
        return DeviceInfo.getValue().getLightSensor()
    }
}
