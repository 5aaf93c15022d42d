/*
 * Generic response envelope with code, payload and message, which also keeps the raw JSON and a
 * Gson so other top-level fields can be read by name.
 */
package com.qualador.opt.net.net

import androidx.annotation.Keep

import app.net.client.StatusChecker
import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken

@Keep
data class BaseResponse<T> constructor(
    val code: Int = -1,
    val data: T?,
    val resultMessage: String?
) {
    var origin: JsonObject? = null
        internal set

    var gson: Gson? = null
        internal set

    /**
     * This T shadows the class's T. Returns null when origin, gson or the field is missing; the !!
     * throws if Gson parses a present field to null.
     */
    inline fun <reified T> get(name: String): T? {
        @Suppress("UNCHECKED_CAST")
        val jsonSource = origin?.get(name)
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

    /**
     * Success follows StatusChecker's rule, not the code alone.
     */
    fun isSuccessful() = StatusChecker.instance.isSuccess(code)
}

/**
 * Parses a JSON tree into T, keeping T's type arguments.
 */
inline fun <reified T> Gson.fromJson(json: JsonElement): T = fromJson(json, object : TypeToken<T>() {}.type)
