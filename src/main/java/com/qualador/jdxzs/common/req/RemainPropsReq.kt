/*
 * Request with app codes and device identifiers. platform is "android" unless given.
 */
package com.qualador.jdxzs.common.req

data class RemainPropsReq(
        val appId: String,
        val appCodes: List<AppCode>,
        val imeis: List<String>?,
        val sn: String?,
        val uniqueNo: String,
        val platform: String = "android"
)
