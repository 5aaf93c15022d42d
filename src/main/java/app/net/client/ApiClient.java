/*
 * Sets up one process-wide Retrofit and OkHttp stack from an HttpConfig held in a static field.
 * Callers go through Builder: config(...) stores the settings, addHeader or baseUrl adjust them,
 * and init checks them and calls applyConfig. applyConfig copies timeouts, the cookie jar, logging
 * and interceptors into the shared OkHttpClient.Builder, then attaches the built client and a Gson
 * converter to the shared Retrofit.Builder. createService then builds a Retrofit from that
 * builder. On each request HeaderInterceptor stamps the configured headers and, when signing is
 * enabled and the URL matches a configured path, adds a wToken header signed over the request
 * body.
 */
package app.net.client;

import android.app.Application;
import android.util.Log;

import app.http.convert.GsonConverterFactory;
import app.http.config.HttpConfig;
import app.http.util.AvmpSigner;
import app.http.util.RequestBodyReader;

import com.google.gson.Gson;

import java.io.IOException;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.CookieJar;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

public final class ApiClient {

    /**
     * Registered by applyConfig, it reads the static config afresh on every request, so a later
     * setConfig takes effect without rebuilding the client.
     */
    public static final class HeaderInterceptor implements okhttp3.Interceptor {

        public static final HeaderInterceptor instance = new HeaderInterceptor();

        @Override
        public final okhttp3.Response intercept(okhttp3.Interceptor.Chain chain) throws IOException {

            okhttp3.Request request = chain.request();
            okhttp3.Request.Builder builder = request.newBuilder();

            HttpConfig config = ApiClient.getConfig();
            Map<String, String> headers = new LinkedHashMap<>(config.getHeaders());
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                // header() replaces any value already present under the same name, so configured
                // headers win over headers set on the individual call.
                builder.header(entry.getKey(), entry.getValue());
            }

            builder.method(request.method(), request.body());

            HttpConfig config2 = ApiClient.getConfig();
            if (config2.isEnabled()) {
                HttpConfig config3 = ApiClient.getConfig();
                boolean shouldSign = false;
                for (String safePath : config3.getAliSafePaths()) {
                    String url = request.url().toString();
                    if (url.contains(safePath)) {
                        shouldSign = true;
                    }
                }
                if (shouldSign) {
                    try {

                        // The body is read into a string so that the signature covers what is
                        // sent; a null body, or a null result from the reader, is signed as an
                        // empty string.
                        RequestBody body = request.body();
                        AvmpSigner signer = AvmpSigner.instance;
                        String readBody = "";
                        if (body != null) {
                            readBody = RequestBodyReader.readBody(body);
                        }
                        if (readBody == null) {
                            readBody = "";
                        }
                        String sign = signer.sign(readBody);
                        // When sign returns null, no wToken is set here, so any wToken already on
                        // the request stays in place.
                        if (sign != null) {
                            builder.header("wToken", sign);
                        }

                    } catch (Exception e) {
                        // Any failure while reading or signing drops wToken, and the request is
                        // still sent without it instead of failing.
                        builder.removeHeader("wToken");
                    }
                } else {
                    // URLs that match no path lose any caller-supplied wToken; when signing is
                    // disabled the header is left alone.
                    builder.removeHeader("wToken");
                }
            }

            return chain.proceed(builder.build());

        }
    }

    public static final class Builder {

        public Builder() {
        }

        /**
         * Writes into the current config's header map and is silently ignored when no config is
         * set yet, so call config() first.
         */
        public final Builder addHeader(String key, String value) {
            HttpConfig config = ApiClient.getConfig();
            if (config != null) {
                config.getHeaders().put(key, value);
            }
            return this;
        }

        /**
         * Updates both the config and the shared Retrofit.Builder; Retrofit's baseUrl throws on a
         * malformed URL.
         */
        public final Builder baseUrl(String url) {
            HttpConfig config = ApiClient.getConfig();
            if (config != null) {
                config.setBaseApi(url);
            }
            ApiClient.getRetrofitBuilder().baseUrl(url);
            return this;
        }

        public final Builder config(HttpConfig config) {
            ApiClient.setConfig(config);
            return this;
        }

        public final <S> S createService(Class<S> service) {
            return this.getRetrofit().create(service);
        }

        /**
         * Builds a fresh Retrofit from the shared builder on every call; the client and converter
         * are only present after init has run applyConfig.
         */
        public final Retrofit getRetrofit() {
            return ApiClient.getRetrofitBuilder().build();
        }

        /**
         * The required order is config(...) and then init; a missing config or a blank base URL
         * throws, while an empty header map only logs a warning.
         */
        public final void init(Application context) {

            if (ApiClient.getConfig() == null) {
                throw new RuntimeException("Please call config(config) first");
            } else {
                HttpConfig config = ApiClient.getConfig();

                // A base URL of "", of "  ", or of no-break spaces alone is rejected.
                if ((config.getBaseApi().length()) == 0 || isBlank(config.getBaseApi())) {
                    throw new RuntimeException("Please call changeBaseUrl(url) first");
                } else {
                    HttpConfig config2 = ApiClient.getConfig();
                    if (config2 != null) {
                        Map<String, String> headers = config2.getHeaders();
                        if (headers != null && headers.isEmpty()) {
                            Log.w("OkHttp", "you did not set headers");
                        }
                    }

                    this.applyConfig();
                }
            }
        }

        // True when every character of the text is whitespace.
        private static boolean isBlank(String text) {
            for (int i = 0; i < text.length(); i++) {
                char c = text.charAt(i);
                // Both checks are needed: the no-break space U+00A0 is a space char but not Java
                // whitespace, so it still counts as blank.
                if (!Character.isWhitespace(c) && !Character.isSpaceChar(c)) {
                    return false;
                }
            }
            return true;
        }

        public final void addHeaderInterceptor() {
            // Appends the singleton, so calling this more than once registers the same interceptor
            // again.
            ApiClient.getOkHttpBuilder().addInterceptor(ApiClient.HeaderInterceptor.instance);
        }

        /**
         * Mutates the process-wide builders, so each repeated call adds another logging and header
         * interceptor.
         */
        public final void applyConfig() {
            HttpConfig config = ApiClient.getConfig();
            if (config != null) {
                CookieJar cookieJar = config.getCookieJar();
                if (cookieJar != null) {
                    ApiClient.getOkHttpBuilder().cookieJar(cookieJar);
                }

                OkHttpClient.Builder okHttp = ApiClient.getOkHttpBuilder();

                okHttp.connectTimeout(config.getConnectTimeout(), config.getConnectTimeUnit());
                okHttp.readTimeout(config.getReadTimeout(), config.getReadTimeUnit());
                okHttp.writeTimeout(config.getWriteTimeout(), config.getWriteTimeUnit());
                // OkHttp runs application interceptors in the order they were added, so the logger
                // sees the request before HeaderInterceptor adds the configured headers and
                // wToken.
                okHttp.addInterceptor(new HttpLoggingInterceptor().setLevel(config.getLogLevel()));


            }

            this.addHeaderInterceptor();
            HttpConfig config2 = ApiClient.getConfig();
            if (config2 != null) {
                // Interceptors from the config run after the header interceptor, so they see the
                // stamped headers and can change them.
                Iterable interceptors = config2.getInterceptors();
                if (interceptors != null) {
                    Iterator it;
                    for (it = interceptors.iterator(); it.hasNext(); ) {
                        Object element = it.next();
                        Interceptor interceptor = (Interceptor) element;
                        ApiClient.getOkHttpBuilder().addInterceptor(interceptor);
                    }
                }
            }

            HttpConfig config3 = ApiClient.getConfig();
            if (config3 != null) {
                // Network interceptors are added last and see the request as OkHttp puts it on the
                // wire.
                Iterable interceptors = config3.getNetworkInterceptors();
                if (interceptors != null) {
                    Iterator it;
                    for (it = interceptors.iterator(); it.hasNext(); ) {
                        Object element = it.next();
                        Interceptor interceptor = (Interceptor) element;
                        ApiClient.getOkHttpBuilder().addNetworkInterceptor(interceptor);
                    }
                }
            }

            Retrofit.Builder builder = ApiClient.getRetrofitBuilder();
            HttpConfig config4 = ApiClient.getConfig();

            Retrofit.Builder retrofitBuilder = builder.baseUrl(config4.getBaseApi());
            GsonConverterFactory.Companion companion = GsonConverterFactory.Companion;
            Gson gson = ApiClient.getGson();
            HttpConfig config5 = ApiClient.getConfig();

            // The converter gets the config's log sink, or null when there is no config.
            GsonConverterFactory factory = companion.create(gson, config5 != null ? config5.getLogSink() : null);
            // The client is built at this point, so OkHttp settings changed afterwards reach
            // Retrofit only when applyConfig runs again.
            retrofitBuilder.addConverterFactory(factory)
                    .client(ApiClient.getOkHttpBuilder().build());
        }
    }

    /**
     * The one configuration shared by Builder and HeaderInterceptor; it is null until config() or
     * setConfig is called.
     */
    public static HttpConfig config;
    /**
     * Every Builder instance works on the same static state, so this shared instance is as good as
     * any new one.
     */
    public static final ApiClient.Builder Companion = new ApiClient.Builder();
    public static final Gson gson = new Gson();
    public static final OkHttpClient.Builder okHttpBuilder;
    public static final Retrofit.Builder retrofitBuilder;

    public static final Gson getGson() {
        return gson;
    }

    public static final HttpConfig getConfig() {
        return config;
    }

    public static final void setConfig(HttpConfig config) {
        ApiClient.config = config;
    }

    public static final OkHttpClient.Builder getOkHttpBuilder() {
        return okHttpBuilder;
    }

    public static final Retrofit.Builder getRetrofitBuilder() {
        return retrofitBuilder;
    }

    static {
        // Created once per class load and shared by all Builder calls.
        okHttpBuilder = new OkHttpClient().newBuilder();

        // The RxJava 2 adapter lets service methods return RxJava 2 types.
        retrofitBuilder = (new Retrofit.Builder()).addCallAdapterFactory(RxJava2CallAdapterFactory.create());
    }
}
