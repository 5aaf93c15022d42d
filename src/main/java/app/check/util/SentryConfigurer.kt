/*
 * Configures Sentry for release: every error event is sent, performance tracing is off, and SDK
 * debug logging is disabled.
 */
package app.check.util

import io.sentry.Sentry
import io.sentry.android.core.SentryAndroidOptions

/**
 * Sentry配置器
 */
object SentryConfigurer : Sentry.OptionsConfiguration<SentryAndroidOptions> {
    override fun configure(options: SentryAndroidOptions) {
        options.dsn = "https://PUBLIC_KEY@sentry.vendor.example/107"
        options.sampleRate=1.0
        options.tracesSampleRate = 0.0
        options.environment = "release"
        options.isDebug = false
    }
}
