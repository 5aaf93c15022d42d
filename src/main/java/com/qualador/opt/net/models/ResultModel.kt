/*
 * Pairs an optional payload with its total count and paging details.
 */
package com.qualador.opt.net.models

class ResultModel<T>(val data: T?,
                     val totalCount: Int,
                     val pagination: Pagination)
