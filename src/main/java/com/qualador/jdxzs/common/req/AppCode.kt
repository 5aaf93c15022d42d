/*
 * Pairs a code with an optional value. RemainPropsReq carries a list of these.
 */
package com.qualador.jdxzs.common.req

data class AppCode(
    val code: String,
    val value: String?
)
