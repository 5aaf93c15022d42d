/*
 * Builds HttpConfig objects. create passes all thirteen settings straight to the HttpConfig
 * constructor. createDefault first replaces each argument whose bit is set in mask with a fixed
 * default, then calls create on the given factory.
 */
package app.net.config;

import app.http.convert.LogSink;
import app.http.config.HttpConfig;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import kotlin.jvm.internal.DefaultConstructorMarker;

import okhttp3.CookieJar;
import okhttp3.logging.HttpLoggingInterceptor;

public final class ConfigFactory {

    public static final ConfigFactory.Factory Companion = new ConfigFactory.Factory();

    public static final class Factory {

        /**
         * Forwards every argument unchanged; no defaults are applied at this step.
         */
        public final HttpConfig create(String baseApi, Map<String, String> headers, CookieJar cookieJar, boolean enabled, List<String> aliSafePaths, HttpLoggingInterceptor.Level logLevel, long connectTimeOut, TimeUnit connectTimeUnit, long readTimeout, TimeUnit readTimeUnit, long writeTimeout, TimeUnit writeTimeUnit, LogSink logSink) {
            // mask 24576 leaves the last two constructor parameters at their defaults
            return new HttpConfig(baseApi, headers, cookieJar, enabled, aliSafePaths, logLevel, connectTimeOut, connectTimeUnit, readTimeout, readTimeUnit, writeTimeout, writeTimeUnit, logSink, null, null, 24576, (DefaultConstructorMarker) null);
        }

        // Each set bit of mask marks an argument that takes its default value.
        public static HttpConfig createDefault(ConfigFactory.Factory factory, String baseApi, Map headers, CookieJar cookieJar, boolean isEnabled, List paths, HttpLoggingInterceptor.Level level, long connectTimeout, TimeUnit connectTimeUnit, long readTimeout, TimeUnit readTimeUnit, long writeTimeout, TimeUnit writeTimeUnit, LogSink logSink, int mask, Object marker) {
            // With bit 4 set the jar becomes null, so applyConfig skips setting a cookie jar.
            CookieJar jar = (mask & 4) != 0 ? null : cookieJar;

            // Bit 16 yields the shared AliSafePaths list; adding an empty list leaves its contents
            // as they were.
            List safePaths = (mask & 16) != 0 ? AliSafePaths.Companion.addSafePaths(Collections.<String>emptyList()) : paths;
            HttpLoggingInterceptor.Level logLevel = (mask & 32) != 0 ? HttpLoggingInterceptor.Level.NONE : level;
            // Example: mask 192 (64 + 128) gives a connect timeout of 30 seconds.
            long connectTime = (mask & 64) != 0 ? 30L : connectTimeout;
            TimeUnit connectUnit = (mask & 128) != 0 ? TimeUnit.SECONDS : connectTimeUnit;
            // Read and write each default to 10000 ms, that is 10 seconds, when bits 256 and 512,
            // or 1024 and 2048, are set.
            long readTime = (mask & 256) != 0 ? 10000L : readTimeout;
            TimeUnit readUnit = (mask & 512) != 0 ? TimeUnit.MILLISECONDS : readTimeUnit;
            long writeTime = (mask & 1024) != 0 ? 10000L : writeTimeout;
            TimeUnit writeUnit = (mask & 2048) != 0 ? TimeUnit.MILLISECONDS : writeTimeUnit;
            LogSink sink = (mask & 4096) != 0 ? null : logSink;
            // Bits 1, 2 and 8 are never tested, so baseApi, headers and isEnabled always pass
            // through as given.
            return factory.create(baseApi, headers, jar, isEnabled, safePaths, logLevel, connectTime, connectUnit, readTime, readUnit, writeTime, writeUnit, sink);
        }

        public Factory() {
        }
    }
}
