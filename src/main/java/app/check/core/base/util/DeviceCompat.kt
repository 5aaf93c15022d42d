package app.check.core.base.util

import android.os.Build

/**
 * Device quirks of the fingerprint checks.
 */
object DeviceCompat {

    /**
     * Makers whose (under-display) fingerprint readers send help events while a finger is being
     * read, and whose settings have no direct fingerprint enroll screen.
     */
    private val SPECIAL_MANUFACTURERS = setOf("xiaomi", "vivo", "oppo")

    /**
     * True on such a device: help events are ignored and enrolling opens the general settings.
     */
    fun isSpecialDevice(): Boolean = Build.MANUFACTURER.orEmpty().lowercase() in SPECIAL_MANUFACTURERS
}
