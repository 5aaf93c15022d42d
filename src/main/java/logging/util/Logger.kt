/*
 * Wraps Timber in static calls. debug, d and log all write at debug level, warn and w at warn
 * level, and e and error at error level.
 */
package logging.util

import timber.log.Timber

/**
 * Logging facade over Timber; the app's trees decide where the lines go.
 */
object Logger {
    @JvmStatic
    fun debug(message: String) = Timber.d(message)

    @JvmStatic
    fun d(message: String) = Timber.d(message)

    @JvmStatic
    fun log(message: String) = Timber.d(message)

    @JvmStatic
    fun i(message: String) = Timber.i(message)

    @JvmStatic
    fun warn(message: String) = Timber.w(message)

    @JvmStatic
    fun w(t: Throwable, message: String) = Timber.w(t, message)

    @JvmStatic
    fun e(message: String) = Timber.e(message)

    @JvmStatic
    fun error(t: Throwable, message: String) = Timber.e(t, message)
}
