/*
 * Holds a path and a method. The data field is an optional Gson element that defaults to null.
 */
package com.qualador.jdxzs.common.req

import com.google.gson.JsonElement

data class BoxCommunicateReq(
    val path: String, val method: String, val data : JsonElement? = null
)
