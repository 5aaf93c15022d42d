/*
 * Holds one name and value pair of strings, both defaulting to empty.
 */
package com.qualador.jdxzs.phone.check.resp

data class OfficialQueryNormalResp(
    //强制类型不为空
    var name: String = "",
    //强制类型不为空
    var value: String = ""
)
