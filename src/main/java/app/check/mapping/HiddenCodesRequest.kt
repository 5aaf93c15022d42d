/*
 * Fetches the hidden configuration for this device by sending its brand and model through a newly
 * created HiddenConfigApi service on every call.
 */
package app.check.mapping

import android.os.Build
import app.net.client.ApiClient
import com.qualador.jdxzs.common.req.HiddenAppCodesReq
import inspection.api.HiddenConfigApi

class HiddenCodesRequest {

    suspend operator fun invoke() = run {
        val hiddenConfigApi = ApiClient.Companion.createService(HiddenConfigApi::class.java)
        val brand = Build.BRAND
        val model = Build.MODEL
        hiddenConfigApi.fetchHiddenConfig(HiddenAppCodesReq(brand, model))
    }

}
