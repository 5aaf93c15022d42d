/*
 * Holds one result entry: an optional integer icon, a name and an integer status.
 */
package com.qualador.jdxzs.phone.check.resp

data class PhoneCheckResultResp (
    var icon: Int? = null,
    //强制类型不为空
    var name: String = "",
    //强制类型不为空
    var status: Int = 0
)
