package app.check.mapping

import kotlinx.coroutines.flow.FlowCollector

// Maps every stored checks entry to the value kept under the repository's split key.
class SplitChecksCollector(private val downstream: FlowCollector<String?>, private val loader: SplitChecksLoader) :
    FlowCollector<SplitFunctionChecks> {

    /**
     * The split key is read from the repository again for every emitted entry.
     */
    override suspend fun emit(value: SplitFunctionChecks) {
        val splitChecks = value.get(loader.repository.getAppCodeSplitKey())
        downstream.emit(splitChecks)
    }

}
