/*
 * Holds an error code, defaulting to 1, and a result string.
 */
package com.qualador.jdxzs.common.resp

data class AndroidUsbInfoResp(val error: Int=1,val result: String="")
