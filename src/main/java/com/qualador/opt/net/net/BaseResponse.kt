package com.qualador.opt.net.net

import androidx.annotation.Keep

import app.net.client.StatusChecker
import e.f.c.e_2
import e.f.c.m

@Keep
data class BaseResponse<T> constructor(
    val code: Int = -1,
    val data: T?,
    val resultMessage: String?
) {
    /**
     * Internal setters: get() returns null until this module sets both origin and gson.
     */
    var origin: m? = null
        internal set

    var gson: e_2? = null
        internal set

    /**
     * Throws instead of returning null when parsing yields null.
     */
    inline fun <reified T> get(name: String): T? {
        @Suppress("UNCHECKED_CAST")
        val jsonSource = origin?.v(name)
        val parser = gson
        if (null != jsonSource && null != parser) {
            @Suppress("UNCHECKED_CAST")
            return parser.fromJson<T>(
                jsonSource
            )!!
        }
        return null
    }

    val dataIsEmpty: Boolean
        get() = data == null

    fun isSuccessful() = StatusChecker.isSuccess(code)
}
