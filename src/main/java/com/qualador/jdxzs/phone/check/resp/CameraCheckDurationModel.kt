/*
 * Holds a named duration in milliseconds; two instances are equal only if both are this exact
 * class with the same name and duration, and the hash combines both fields.
 */
package com.qualador.jdxzs.phone.check.resp

data class CameraCheckDurationModel(val name: String, val durationMs: Long) {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as CameraCheckDurationModel

        if (name != other.name) return false
        return durationMs == other.durationMs
    }

    override fun hashCode(): Int {
        return name.hashCode() * 31 + durationMs.hashCode()
    }
}
