/*
 * Looks up the device's gravity sensor through DeviceInfo; the result may be null.
 */
package com.qualador.jdxzs.phone.check.function_check

import android.hardware.Sensor
import app.check.mapping.DeviceInfo

internal object GravitySensorProvider: () -> Sensor? {
    override fun invoke(): Sensor? {
        return DeviceInfo.getValue().getGravitySensor()
    }
}
