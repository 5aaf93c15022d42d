/*
 * Exposes the shared PhoneCheckInfoRepository as LiveData: the auto and manual check lists, the
 * dark-disease result and a QR bitmap. Changes are written back by replacing the LiveData value,
 * which needs the main thread. Hidden codes are fetched from the server and saved as JSON. Instead
 * of fetching, a default-constructed response can be saved.
 */
package e.a.b.b.viewmodel

import android.graphics.Bitmap
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.check.PerformanceResult
import app.check.mapping.HiddenCodesUpdater
import app.check.mapping.PhoneCheckInfoRepository
import com.google.gson.Gson
import com.qualador.jdxzs.common.models.FunctionCheckModel
import com.qualador.jdxzs.common.models.FunctionCheckModel.FunctionCheckModelState
import com.qualador.jdxzs.common.models.FunctionCheckModel.FunctionCheckType
import com.qualador.jdxzs.common.resp.HiddenAppCodesResp
import e.a.b.c.result.Result
import e.a.b.c.result.resultLiveDataWithSave

/**
 * Reads and writes the check store shared by every screen (PhoneCheckInfoRepository).
 */
class FunctionCheckViewModel : ViewModel() {

    private val repository = PhoneCheckInfoRepository.instance

    /** 自动检测项 */
    fun autoFunctions(): LiveData<List<FunctionCheckModel>> = repository.autoFunctions

    /** 手动检测项 */
    fun splitFunctions(): LiveData<List<FunctionCheckModel>> = repository.splitFunctions

    /**
     * The manual type selects splitFunctions; every other type falls back to autoFunctions.
     */
    private fun functions(type: FunctionCheckType): MutableLiveData<List<FunctionCheckModel>> =
        if (type == FunctionCheckType.FUNCTION_CHECK_TYPE_MANUAL) repository.splitFunctions else repository.autoFunctions

    fun getFunction(type: FunctionCheckType, code: String): FunctionCheckModel? =
        functions(type).value?.find { it.code == code }

    /**
     * Puts the given models in place of the list's items with the same code and publishes the list.
     */
    fun updateFunctions(type: FunctionCheckType, functions: List<FunctionCheckModel?>) {
        // Each existing item is swapped for the first passed model with the same code. A passed
        // model whose code is not in the list is not added, and a null list stays null.
        val liveFunctions = functions(type)
        liveFunctions.value = liveFunctions.value?.map { item ->
            functions.find { it?.code == item.code } ?: item
        }
    }

    /** 重新检测：自动检测项回到未检测 */
    fun reset() {
        // Only the auto list goes back to unchecked; the manual list keeps its values and states.
        repository.autoFunctions.value = repository.autoFunctions.value?.map {
            it.copy(value = null, state = FunctionCheckModelState.STATE_DEFAULT)
        }
    }

    fun clearAll() = repository.clearAll()

    /** 暗病检测结果 */
    fun darkDisease(): LiveData<PerformanceResult?> = repository.darkDisease

    fun updateResult(result: PerformanceResult) {
        repository.darkDisease.value = result
    }

    fun qrCodeBitmap(): LiveData<Bitmap?> = repository.qrCodeBitmap

    fun updateQrCodeBitmap(bitmap: Bitmap?) {
        repository.qrCodeBitmap.value = bitmap
    }

    /** 从服务端获取隐藏码，获取到的隐藏码会保存 */
    fun getHiddenCodes(): LiveData<Result<HiddenAppCodesResp>> =
        resultLiveDataWithSave({ HiddenCodesUpdater()() }, { saveHiddenCodes(it) })

    /**
     * Stored as the Gson JSON of the response. useDefaultHiddenCodes also goes through here.
     */
    fun saveHiddenCodes(hiddenCodes: HiddenAppCodesResp) = repository.saveHiddenCodes(Gson().toJson(hiddenCodes))

    /** 默认隐藏码 */
    fun useDefaultHiddenCodes() = saveHiddenCodes(HiddenAppCodesResp())
}
