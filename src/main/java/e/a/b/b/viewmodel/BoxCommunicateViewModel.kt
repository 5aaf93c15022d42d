package e.a.b.b.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.map
import app.check.mapping.InspectionRepository
import com.google.gson.Gson
import com.google.gson.JsonElement
import com.qualador.jdxzs.common.req.BoxCommunicateReq
import com.qualador.jdxzs.common.req.CreateReportReq
import com.qualador.jdxzs.common.req.OfficialInspectionReq
import com.qualador.jdxzs.common.req.RemainPropsReq
import com.qualador.jdxzs.common.resp.CreateReportResp
import com.qualador.jdxzs.common.resp.RemainPropsResp
import com.qualador.opt.net.models.SuperBaseModel
import e.a.b.c.result.Result

/**
 * Requests to the server, directly or relayed through the box.
 */
class BoxCommunicateViewModel : ViewModel() {

    private val repository = InspectionRepository.getValue()

    /** 透传请求到盒子 */
    fun sendRequest(req: BoxCommunicateReq): LiveData<Result<JsonElement>> = repository.communicateWithBox(req)

    fun getRemainProps(req: RemainPropsReq): LiveData<Result<RemainPropsResp>> = repository.getRemainInspectionProps(req)

    fun createReport(req: CreateReportReq): LiveData<Result<CreateReportResp>> = repository.getCreateReport(req)

    /**
     * The raw body is the record itself with code and resultMessage beside it: a business failure
     * keeps its code and message, a success hands on the body's JSON.
     */
    fun officialInspection(req: OfficialInspectionReq): LiveData<Result<String>> =
        repository.officialInspection(req).map { result ->
            val body = result.data?.string()
            if (body == null) {
                Result<String>(result.status, result.code, result.message, null)
            } else {
                val model = Gson().fromJson(body, SuperBaseModel::class.java)
                if (model.isSuccess()) Result.FACTORY.success(body)
                else Result.FACTORY.failure(model.code, model.resultMessage)
            }
        }
}
