/*
 * Request fields holding a device's brand and model strings.
 */
package com.qualador.jdxzs.common.req

data class HiddenAppCodesReq(val deviceInfoBrand: String, val deviceInfoModel: String)
