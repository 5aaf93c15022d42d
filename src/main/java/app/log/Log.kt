package app.log

import timber.log.Timber

/**
 * Logs at info level through Timber, so nothing is written until a tree is planted.
 */
fun info(message: String) {
    Timber.i(message)
}
