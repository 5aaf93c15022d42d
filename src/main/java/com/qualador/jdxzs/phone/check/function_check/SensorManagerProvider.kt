package com.qualador.jdxzs.phone.check.function_check

import android.hardware.SensorManager
import app.check.mapping.DeviceInfo

/**
 * Supplies the sensor manager from DeviceInfo as a lazy initializer, so it is fetched only when
 * first used.
 */
internal object SensorManagerProvider : () -> SensorManager? {
    override fun invoke(): SensorManager? {
        return DeviceInfo.getValue().getSensorManager()
    }
}
