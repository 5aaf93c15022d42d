/*
 * Holds a report number with its business number and inspection service id.
 */
package com.qualador.jdxzs.common.resp

class CreateReportResp(val businessNo: String = "", val inspectionServiceId: Int, val reportNo: String)
