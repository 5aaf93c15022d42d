package app.util

import android.app.Application
import android.content.Context

/**
 * Keeps the application context for code that has none of its own. init runs first in the
 * Application's onCreate.
 */
object ContextHolder {
    lateinit var context: Context
        private set

    fun init(application: Application) {
        context = application.applicationContext
    }
}
