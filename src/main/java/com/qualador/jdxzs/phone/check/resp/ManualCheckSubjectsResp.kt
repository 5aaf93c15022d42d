/*
 * Pairs a subject string with an integer status; both have defaults, so it can be built without
 * arguments.
 */
package com.qualador.jdxzs.phone.check.resp

data class ManualCheckSubjectsResp(
    var subject: String = "",
    var status: Int = 0
)
