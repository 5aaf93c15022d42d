package com.qualador.jdxzs.common.req

import e.f.c.j_2

/**
 * data defaults to null, so only path and method are required.
 */
data class BoxCommunicateReq(
    val path: String, val method: String, val data : j_2? = null
)
