/*
 * Retrofit endpoints for inspection reports: create one, submit an official inspection, fetch
 * remaining property codes, and relay a request to a box at a caller-given URL.
 */
package inspection.api

import com.qualador.jdxzs.common.req.BoxCommunicateReq
import com.qualador.jdxzs.common.req.CreateReportReq
import com.qualador.jdxzs.common.req.OfficialInspectionReq
import com.qualador.jdxzs.common.req.RemainPropsReq
import com.qualador.jdxzs.common.resp.CreateReportResp
import com.qualador.jdxzs.common.resp.RemainPropsResp
import com.qualador.opt.net.models.BaseModel

import com.google.gson.JsonElement

import okhttp3.ResponseBody

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.POST
import retrofit2.http.Url

/**
 * Returning Response means HTTP error codes come back as unsuccessful Responses instead of
 * exceptions.
 */
interface InspectionApi {
    /**
     * 申请报告UUID
     */
    @POST("jdx-qa-service/app/inspection-app/report/create")
    suspend fun createReport(
        @Body req: CreateReportReq
    ): Response<BaseModel<CreateReportResp>>

    /**
     * 提交正式检测
     */
    @POST("jdx-qa-service/app/inspection-app/official-inspection")
    suspend fun submitOfficialInspection(@Body req: OfficialInspectionReq): Response<ResponseBody>

    /**
     * 返回剩余检测属性的详细code
     */
    @POST("jdx-qa-service/app/inspection-app/remainder-detail")
    suspend fun fetchRemainderDetail(@Body req: RemainPropsReq): Response<BaseModel<RemainPropsResp>>

    /**
     * 透传请求到内部盒子
     */
    @POST
    suspend fun communicateWithBox(@Url url: String, @Body req: BoxCommunicateReq): Response<BaseModel<JsonElement>>

}
