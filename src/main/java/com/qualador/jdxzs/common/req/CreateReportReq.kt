/*
 * Request to create a report. appId and the price property list are required, and all the other
 * fields may be null.
 */
package com.qualador.jdxzs.common.req

data class CreateReportReq(
    val appId: String,
    val imei: List<String>?,
    val imeiMissReason: String?,
    val pricePropertyValues: List<PricePropertyValues>,
    val productId: Int?,
    val remark: String?,
    val sn: String?
)
