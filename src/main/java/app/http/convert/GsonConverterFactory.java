/*
 * A Retrofit converter factory that uses one shared Gson instance. For each requested type it asks
 * Gson for an adapter and wraps it in a converter. Request bodies get a serializing converter, and
 * responses get a converter that also receives the optional log sink. Companion.create is the
 * entry point that rejects a null Gson.
 */
package app.http.convert;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;

import kotlin.jvm.internal.Intrinsics;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Converter;
import retrofit2.Retrofit;

/**
 *接口数据转换
 */
public final class GsonConverterFactory extends Converter.Factory {
    public static final Companion Companion = new Companion();
    public final LogSink logSink;
    public final Gson gson;
    /**
     * Construct a new [GsonConverterFactory] instance.
     *
     * @param logSink optional parameter , used to log data
     *
     */

    public GsonConverterFactory(Gson gson,LogSink logSink)
    {
        // Neither argument is checked here, so Companion.create is the path that enforces a
        // non-null Gson. The log sink may be null.
        this.gson = gson;
        this.logSink = logSink;
    }


    @Override
    public Converter<?, RequestBody> requestBodyConverter(Type type, Annotation[]
            parameterAnnotations, Annotation[] methodAnnotations, Retrofit retrofit) {
        Intrinsics.checkNotNullParameter(type, "type");
        Intrinsics.checkNotNullParameter(parameterAnnotations, "parameterAnnotations");
        Intrinsics.checkNotNullParameter(methodAnnotations, "methodAnnotations");
        Intrinsics.checkNotNullParameter(retrofit, "retrofit");
        // The adapter is looked up from the full generic Type, so a declared parameter such as
        // List<Foo> gets an adapter that writes Foo elements.
        TypeAdapter adapter =this.gson.getAdapter(TypeToken.get(type));
        return new GsonRequestBodyConverter(this.gson,adapter);
    }

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations
            , Retrofit retrofit) {
        Intrinsics.checkNotNullParameter(type, "type");
        Intrinsics.checkNotNullParameter(annotations, "annotations");
        Intrinsics.checkNotNullParameter(retrofit, "retrofit");
        TypeAdapter adapter = this.gson.getAdapter(TypeToken.get(type));
        // The log sink is passed along unchanged, so it may be null on the response side.
        return new GsonResponseConverter(this.gson,adapter,this.logSink);
    }

    public static final class Companion {

        public final GsonConverterFactory create(Gson gson, LogSink logSink) {
            Intrinsics.checkNotNullParameter(gson, "gson");
            return new GsonConverterFactory(gson, logSink);
        }

    }
}
