/*
 * Wraps four InspectionApi calls so that callers observe each one as LiveData of a Result. Every
 * method builds a new service through ApiClient and runs the call inside resultLiveData. The call
 * then goes through getResult or, for the official inspection, getResponseBody. The repository
 * keeps no state of its own, and callers reach it through the companion's lazy holder because the
 * constructor is private.
 */
package app.check.mapping

import androidx.lifecycle.LiveData
import app.check.util.LazyHolder
import e.a.b.c.result.Result
import e.a.b.c.result.getResponseBody
import e.a.b.c.result.getResult
import e.a.b.c.result.resultLiveData
import app.net.client.ApiClient
import com.qualador.jdxzs.common.req.BoxCommunicateReq
import com.qualador.jdxzs.common.req.CreateReportReq
import com.qualador.jdxzs.common.req.OfficialInspectionReq
import com.qualador.jdxzs.common.req.RemainPropsReq
import com.qualador.jdxzs.common.resp.CreateReportResp
import com.qualador.jdxzs.common.resp.RemainPropsResp
import com.google.gson.JsonElement
import inspection.api.InspectionApi
import okhttp3.ResponseBody

class InspectionRepository private constructor() {

    fun communicateWithBox(req: BoxCommunicateReq): LiveData<Result<JsonElement>> = resultLiveData {
        // The box URL is read from the jdx.box.url system property on every call and falls back to
        // a built-in default when the property is unset, so the endpoint can change without
        // rebuilding.
        getResult { ApiClient.Companion.createService(InspectionApi::class.java).communicateWithBox(System.getProperty("jdx.box.url", "http://192.168.88.1/jdx-inspection/request.jdx")!!, req) }
    }

    fun getCreateReport(req: CreateReportReq): LiveData<Result<CreateReportResp>> = resultLiveData {
        getResult { ApiClient.Companion.createService(InspectionApi::class.java).createReport(req) }
    }

    // Returns the raw response body instead of a parsed result
    fun officialInspection(req: OfficialInspectionReq): LiveData<Result<ResponseBody>> = resultLiveData {
        getResponseBody { ApiClient.Companion.createService(InspectionApi::class.java).submitOfficialInspection(req) }
    }

    fun getRemainInspectionProps(req: RemainPropsReq): LiveData<Result<RemainPropsResp>> = resultLiveData {
        getResult { ApiClient.Companion.createService(InspectionApi::class.java).fetchRemainderDetail(req) }
    }

    // Lazily created single instance
    companion object : LazyHolder<InspectionRepository>({ InspectionRepository() })
}
