/*
 * Request pairing a brand type number with an IMEI or serial string.
 */
package com.qualador.jdxzs.common.req

data class OfficialInspectionReq(val brandType: Int, val imeiOrSn: String)
