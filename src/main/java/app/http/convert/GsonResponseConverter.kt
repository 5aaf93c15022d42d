package app.http.convert

import app.net.error.ApiException
import com.qualador.opt.net.models.SuperBaseModel
import com.qualador.opt.net.net.BaseResponse
import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import java.io.ByteArrayInputStream
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader
import java.nio.charset.Charset
import okhttp3.ResponseBody
import retrofit2.Converter

/*
 * 解析异常json，并兼容不规范的json
 */
internal class GsonResponseConverter<T>(
    private val gson: Gson,
    private val adapter: TypeAdapter<T>,
    private val errorHandler: LogSink?
) : Converter<ResponseBody, T> {
    /**
     * 将json中的key带着一起解析
     */
    private val jsonElementAdapter: TypeAdapter<JsonElement> = gson.getAdapter(JsonElement::class.java)

    @Throws(IOException::class)
    override fun convert(value: ResponseBody): T {
        // string() reads the whole body once and buffers it, so the same text feeds both the
        // status check and the typed parse below.
        val response = value.string()
        val superBase = gson.fromJson(response, SuperBaseModel::class.java)
        // A failed result throws only when errorHandler is null. With a handler the code and
        // message are logged and parsing goes on, so the caller still gets a typed object. An
        // empty body has no result; the typed parse below fails on it.
        if (superBase != null && !superBase.isSuccess()) {
            if (errorHandler == null) {
                throw ApiException(
                    superBase.code,
                    superBase.resultMessage
                )
            }
            errorHandler.log(superBase.code, superBase.resultMessage)
        }
        // Falls back to UTF-8 when the response has no content type or no charset parameter.
        val charset = value.contentType()?.charset(UTF8_CHARSET) ?: UTF8_CHARSET
        val inputStream: InputStream = ByteArrayInputStream(response.toByteArray(charset))
        val inputStreamReader = InputStreamReader(inputStream, charset)
        val jsonReader: JsonReader =
            gson.newJsonReader(inputStreamReader)
        // use closes the body after parsing, whether the parse returns or throws.
        return value.use {
            try {
                jsonElementAdapter.read(jsonReader).let {
                    // Parsing into a JsonElement first keeps the raw tree. A BaseResponse result
                    // gets it as origin, along with the Gson instance.
                    adapter.fromJsonTree(it).also { obj ->
                        if (obj is BaseResponse<*>) {
                            obj.origin = it as? JsonObject
                            obj.gson = gson
                        }
                    }
                }
            } catch (e: Exception) {
                // The reader above is used up, so the fallback reads the text again.
                adapter.read(gson.newJsonReader(response.reader()))
            }
        }
    }

    companion object {
        private val UTF8_CHARSET = Charset.forName("UTF-8")
    }
}
