/*
 * Turns suspend Retrofit calls into `Result` values and exposes them as `LiveData`.
 * `getResponseBody` and `getResult` run the call and map each outcome to success or failure: HTTP
 * status, the `BaseModel` wrapper's own flag, and any thrown exception. `resultLiveData` and
 * `resultLiveDataWithSave` take a call that already returns a `Result`. They emit loading on the
 * IO dispatcher, then a rebuilt success or failure.
 */
package e.a.b.c.result

import androidx.lifecycle.LiveData
import androidx.lifecycle.liveData
import app.net.error.ApiException
import com.qualador.opt.net.models.BaseModel
import kotlinx.coroutines.Dispatchers
import okhttp3.ResponseBody
import retrofit2.Response
import timber.log.Timber

/**
 * 请求结果是data的情况,这种情况下是没有返回 BaseModel 这种统一数据包装结构的
 * 如果需要返回 BaseModel 这一统一数据包装结构的情况,则可以参考 [getResult]
 */
suspend fun getResponseBody(networkCall: suspend () -> Response<ResponseBody>): Result<ResponseBody> {
    return try {
        val response = networkCall()
        if (response.isSuccessful) {
            // `body()` can be null even on a successful response, and that null passes through as
            // the success data.
            Result.FACTORY.success(response.body())
        } else {
            Result.FACTORY.failure(response.code(), response.message())
        }
    } catch (e: Exception) {
        // Exceptions other than `ApiException` become code -1 with the fixed message. An
        // `ApiException` keeps its code, and its message falls back to the fixed one only when
        // null.
        var code = -1
        var message = "网络错误"
        if (e is ApiException) {
            code = e.code
            message = e.message ?: "网络错误"
        }
        Result.FACTORY.failure(code, message)
    }
}

/**
 * 请求结果是 BaseModel 的情况,返回的数据都被 BaseModel 进行包装
 */
suspend fun <T> getResult(networkCall: suspend () -> Response<BaseModel<T>>): Result<T> {
    return try {
        val response = networkCall()
        Timber.d("getResult isSuccessful = ${response.isSuccessful}")
        if (response.isSuccessful) {
            val baseModel = response.body()
            Timber.d("getResult body is null? = ${baseModel == null}")
            if (baseModel != null) {
                // An HTTP 2xx alone does not count as success. The wrapper's `isSuccess()`
                // decides, and on false the wrapper's `code` and `resultMessage` form the failure.
                if (baseModel.isSuccess()) {
                    Timber.d("getResult body data is null? = ${baseModel.data == null}")
                    Result.FACTORY.success(baseModel.data)
                } else {
                    Timber.d("getResult resultMessage = ${baseModel.resultMessage}")
                    Timber.d("getResult code = ${baseModel.code}")
                    Result.FACTORY.failure(baseModel.code, baseModel.resultMessage)
                }
            } else {
                // A successful HTTP status with a null body is reported using the HTTP code and
                // message.
                Result.FACTORY.failure(response.code(), response.message())
            }
        } else {
            Result.FACTORY.failure(response.code(), response.message())
        }
    } catch (e: Exception) {
        Timber.e(e, "getResult exception")
        var code = -1
        var message = "网络错误"
        if (e is ApiException) {
            code = e.code
            message = e.message ?: "网络错误"
        }
        Result.FACTORY.failure(code, message)
    }
}

/**
 * Emits a loading state, then the outcome of [networkCall].
 */
fun <T> resultLiveData(networkCall: suspend () -> Result<T>): LiveData<Result<T>> =
    liveData(Dispatchers.IO) {
        emit(Result.FACTORY.loading())
        val result = networkCall.invoke()
        if (result.status == Result.Status.SUCCESS) {
            val data = result.data
            Timber.d("resultLiveData data is null? = ${data == null}")
            emit(Result.FACTORY.success(data))
        } else {
            Timber.d("resultLiveData error message = ${result.message}")
            Timber.d("resultLiveData error code = ${result.code}")
            // Failures are emitted with null data, so no partial data from a failed call reaches
            // observers.
            emit(Result.FACTORY.failure(result.code, result.message, null))
        }
    }

/**
 * Like [resultLiveData], but hands non-null successful data to [saveCallResult] after emitting it.
 */
fun <T> resultLiveDataWithSave(
    networkCall: suspend () -> Result<T>,
    saveCallResult: suspend (T) -> Unit
): LiveData<Result<T>> =
    liveData(Dispatchers.IO) {
        emit(Result.FACTORY.loading())
        val result = networkCall.invoke()
        if (result.status == Result.Status.SUCCESS) {
            val data = result.data
            // Observers get the data before `saveCallResult` runs. A null success is still emitted
            // but never handed to `saveCallResult`.
            emit(Result.FACTORY.success(data))
            if (data != null) {
                saveCallResult(data)
            }
        } else {
            emit(Result.FACTORY.failure(result.code, result.message, null))
        }
    }
