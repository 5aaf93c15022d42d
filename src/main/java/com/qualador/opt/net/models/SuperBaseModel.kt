/*
 * Base response fields, all defaulting to zero or empty.
 */
package com.qualador.opt.net.models

open class SuperBaseModel constructor(val code: Int = 0,
                                      val resultMessage: String = "",
                                      val totalCount: Int = 0,
                                      val pagination: Pagination = Pagination()) {
    fun isSuccess(): Boolean {
        // Zero also counts as success, so a default-built model is successful.
        return 200 == code || code == 0
    }
}
