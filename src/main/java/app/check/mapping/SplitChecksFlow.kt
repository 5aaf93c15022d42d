/*
 * Turns a flow of SplitFunctionChecks into a String? flow by collecting upstream through a
 * SplitChecksCollector bound to the loader.
 */
package app.check.mapping

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class SplitChecksFlow(
    private val upstream: Flow<SplitFunctionChecks>,
    private val loader: SplitChecksLoader
): Flow<String?> {
    override suspend fun collect(collector: FlowCollector<String?>) {
        return upstream.collect(SplitChecksCollector(collector, loader))
    }

}
