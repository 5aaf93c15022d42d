/*
 * Reads the app code store once: its data flow is mapped through SplitChecksFlow, and only the
 * first emitted split value is returned.
 */
package app.check.mapping

import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.first

class SplitChecksLoader(
    val repository: PhoneCheckInfoRepository
) {

    suspend fun load(): String? = coroutineScope {
        val checks = repository.getAppCodeStore()
            .data
            .run {
                SplitChecksFlow(this, this@SplitChecksLoader)
            }
        checks.first()
    }

}
