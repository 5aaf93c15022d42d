/*
 * Retrofit interface with one suspending POST whose HiddenAppCodesReq body yields a Response
 * wrapping BaseModel<HiddenAppCodesResp>; the path resolves against the Retrofit base URL.
 */
package inspection.api

import com.qualador.jdxzs.common.req.HiddenAppCodesReq
import com.qualador.jdxzs.common.resp.HiddenAppCodesResp
import com.qualador.opt.net.models.BaseModel

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.POST

interface HiddenConfigApi {

    /**
     * 获取隐藏能力配置
     */
    @POST("jdx-qa-service/app/inspection-app/hidden-config")
    suspend fun fetchHiddenConfig(@Body req: HiddenAppCodesReq): Response<BaseModel<HiddenAppCodesResp>>

}
