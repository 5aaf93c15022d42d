/*
 * Holds the settings for an HTTP client. These cover a base URL, default headers, a cookie jar, a
 * flag, a path list, the log level, three timeouts that each have their own TimeUnit, a log sink,
 * and two interceptor lists. The first constructor stores every argument as given. The second
 * constructor reads a bitmask, swaps in defaults for the flagged arguments, and then passes
 * everything to the first one. All fields are public and mutable, but only baseApi has a setter,
 * and that setter rejects null.
 */
package app.http.config;

import app.http.convert.LogSink;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.CookieJar;
import okhttp3.Interceptor;
import okhttp3.logging.HttpLoggingInterceptor;

/**
 * 基础配置
 */
public final class HttpConfig {
    public boolean enabled;

    /**
     * Becomes a new empty list when bit 0x10 is set in the defaults constructor.
     */
    public List<String> aliSafePaths;

    public LogSink logSink;

    public String baseApi;

    public TimeUnit connectTimeUnit;

    /**
     * This value only has meaning together with connectTimeUnit. The defaults give 30 seconds
     * here, and 10000 milliseconds each for read and write.
     */
    public long connectTimeout;

    public CookieJar cookieJar;

    public Map<String, String> headers;

    /**
     * This list may be null, because bit 0x2000 in the defaults constructor stores null.
     */
    public List<? extends Interceptor> interceptors;

    public HttpLoggingInterceptor.Level logLevel;

    public List<? extends Interceptor> networkInterceptors;

    public TimeUnit readTimeUnit;

    public long readTimeout;

    public TimeUnit writeTimeUnit;

    public long writeTimeout;

    public HttpConfig(String baseApi, Map<String, String> headers, CookieJar cookieJar, boolean enabled,
                      List<String> aliSafePaths, HttpLoggingInterceptor.Level logLevel, long connectTimeout,
                      TimeUnit connectTimeUnit, long readTimeout, TimeUnit readTimeUnit, long writeTimeout,
                      TimeUnit writeTimeUnit, LogSink logSink, List<? extends Interceptor> interceptors,
                      List<? extends Interceptor> networkInterceptors) {
        this.baseApi = baseApi;
        this.headers = headers;
        this.cookieJar = cookieJar;
        this.enabled = enabled;
        this.aliSafePaths = aliSafePaths;
        this.logLevel = logLevel;
        this.connectTimeout = connectTimeout;
        this.connectTimeUnit = connectTimeUnit;
        this.readTimeout = readTimeout;
        this.readTimeUnit = readTimeUnit;
        this.writeTimeout = writeTimeout;
        this.writeTimeUnit = writeTimeUnit;
        this.logSink = logSink;
        this.interceptors = interceptors;
        this.networkInterceptors = networkInterceptors;
    }

    public final boolean isEnabled() {
        return this.enabled;
    }

    public final List<String> getAliSafePaths() {
        return this.aliSafePaths;
    }

    public final LogSink getLogSink() {
        return this.logSink;
    }

    public final String getBaseApi() {
        return this.baseApi;
    }

    public final TimeUnit getConnectTimeUnit() {
        return this.connectTimeUnit;
    }

    public final long getConnectTimeout() {
        return this.connectTimeout;
    }

    public final CookieJar getCookieJar() {
        return this.cookieJar;
    }

    public final Map<String, String> getHeaders() {
        return this.headers;
    }

    /**
     * The unchecked cast returns the stored list object itself, narrowed from the wildcard type,
     * and the result may be null.
     */
    public final List<Interceptor> getInterceptors() {
        return (List<Interceptor>) this.interceptors;
    }

    public final HttpLoggingInterceptor.Level getLogLevel() {
        return this.logLevel;
    }

    public final List<Interceptor> getNetworkInterceptors() {
        return (List<Interceptor>) this.networkInterceptors;
    }

    public final TimeUnit getReadTimeUnit() {
        return this.readTimeUnit;
    }

    public final long getReadTimeout() {
        return this.readTimeout;
    }

    public final TimeUnit getWriteTimeUnit() {
        return this.writeTimeUnit;
    }

    public final long getWriteTimeout() {
        return this.writeTimeout;
    }

    public final void setBaseApi(String baseApi) {
        // Throws when baseApi is null, so a null base URL can only enter through a constructor or
        // by writing the public field directly.
        Intrinsics.checkNotNullParameter(baseApi, "<set-?>");
        this.baseApi = baseApi;
    }

    /**
     * 带默认值的构造：掩码中置位的参数使用默认值
     */
    public HttpConfig(String baseApi, Map<String, String> headers, CookieJar cookieJar, boolean enabled,
                      List<String> aliSafePaths, HttpLoggingInterceptor.Level logLevel, long connectTimeout,
                      TimeUnit connectTimeUnit, long readTimeout, TimeUnit readTimeUnit, long writeTimeout,
                      TimeUnit writeTimeUnit, LogSink logSink, List<? extends Interceptor> interceptors,
                      List<? extends Interceptor> networkInterceptors, int defaultsMask,
                      DefaultConstructorMarker marker) {
        // Each mask bit matches a parameter by position: bit 0x10 is the fifth parameter, 0x20 the
        // sixth, and so on up to 0x4000 for the fifteenth. The first four parameters have no bits,
        // so they are always taken as passed. For example, a mask of 0xC0 replaces whatever
        // connect values were passed with 30 seconds and keeps every other argument. Bits 0x1000
        // to 0x4000 store null for the sink and both interceptor lists. The marker argument is
        // ignored.
        this(baseApi, headers, cookieJar, enabled,
                (defaultsMask & 0x10) != 0 ? new ArrayList<String>() : aliSafePaths,
                (defaultsMask & 0x20) != 0 ? HttpLoggingInterceptor.Level.NONE : logLevel,
                (defaultsMask & 0x40) != 0 ? 30L : connectTimeout,
                (defaultsMask & 0x80) != 0 ? TimeUnit.SECONDS : connectTimeUnit,
                (defaultsMask & 0x100) != 0 ? 10000L : readTimeout,
                (defaultsMask & 0x200) != 0 ? TimeUnit.MILLISECONDS : readTimeUnit,
                (defaultsMask & 0x400) != 0 ? 10000L : writeTimeout,
                (defaultsMask & 0x800) != 0 ? TimeUnit.MILLISECONDS : writeTimeUnit,
                (defaultsMask & 0x1000) != 0 ? null : logSink,
                (defaultsMask & 0x2000) != 0 ? null : interceptors,
                (defaultsMask & 0x4000) != 0 ? null : networkInterceptors);
    }
}
