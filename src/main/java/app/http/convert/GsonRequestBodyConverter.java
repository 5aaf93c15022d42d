/*
 * Serializes a value to JSON through a Gson TypeAdapter into an in-memory okio buffer. It then
 * wraps the resulting UTF-8 bytes as a request body whose media type is JSON with a UTF-8 charset.
 */
package app.http.convert;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonWriter;

import kotlin.jvm.internal.Intrinsics;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import okio.Buffer;

import retrofit2.Converter;

/**
 * 请求数据转换
 */
public final class GsonRequestBodyConverter<T> implements Converter<T, RequestBody> {
    public  static final MediaType mediaType = MediaType.parse("application/json; charset=UTF-8");
    public static final Charset utf8 = Charset.forName("UTF-8");;
    public final Gson gson;
    public final TypeAdapter<T> adapter;

    public GsonRequestBodyConverter(Gson gson, TypeAdapter<T> adapter) {
        Intrinsics.checkNotNullParameter(gson, "gson");
        Intrinsics.checkNotNullParameter(adapter, "adapter");
        this.gson = gson;
        this.adapter = adapter;
    }

    @Override
    public RequestBody convert(T value) throws IOException {
        Buffer buffer = new Buffer();
        OutputStreamWriter writer = new OutputStreamWriter(buffer.outputStream(), utf8);
        // Creating the writer through Gson applies that instance's settings, such as null
        // serialization and HTML escaping.
        JsonWriter jsonWriter = gson.newJsonWriter(writer);
        adapter.write(jsonWriter, value);
        // Closing flushes the OutputStreamWriter's internal buffer into the okio buffer. Without
        // this, the trailing characters would be missing from the body.
        jsonWriter.close();
        // readByteString drains the whole buffer into an immutable copy that the body then holds.
        return RequestBody.create(mediaType, buffer.readByteString());
    }
}
