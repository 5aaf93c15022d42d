package com.qualador.jdxzs.phone.check.function_check

import android.hardware.Sensor
import app.check.mapping.DeviceInfo

/**
 * Supplies the device's proximity sensor from DeviceInfo for lazy initialization in the check
 * activity.
 */
internal object ProximitySensorProvider : () -> Sensor? {
    override fun invoke(): Sensor? {
        return DeviceInfo.getValue().getProximitySensor()
    }
}
