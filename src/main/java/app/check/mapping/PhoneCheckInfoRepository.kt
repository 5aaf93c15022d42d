package app.check.mapping

import androidx.datastore.preferences.core.edit
import com.google.gson.JsonParser
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.withContext

class PhoneCheckInfoRepository private constructor() {

    companion object {
        /**
         * lazy is synchronized by default, so all callers share one instance.
         */
        val instance by lazy(::PhoneCheckInfoRepository)
    }

    suspend fun clearAllCache() {
        withContext(Dispatchers.IO) {
            globalAppCodeStoreHolder.edit { it.clear() }
            globalHiddenCodesStoreHolder.edit { it.clear() }
        }
    }

    suspend fun getDarkDiseaseCheckResultCache(): String? = withContext(Dispatchers.IO) {
        // first() reads one snapshot; later writes are not observed.
        globalAppCodeStoreHolder.data.map { it[darkDiseaseKey] }.first()
    }

    suspend fun getFunctionChecksCache(): String? = withContext(Dispatchers.IO) {
        globalAppCodeStoreHolder.data.map { it[appCodeKey] }.first()
    }

    /**
     * 获取隐藏的应用
     */
    suspend fun getHiddenCodesCache(): String? = withContext(Dispatchers.IO) {
        globalHiddenCodesStoreHolder.data.map { it[hiddenCodesKey] }.first()
    }

    suspend fun getHiddenCodes(): List<String> = withContext(Dispatchers.IO) {
        val jsonOfHiddenCodes = globalHiddenCodesStoreHolder.data.map { it[hiddenCodesKey] }.first()
        if (jsonOfHiddenCodes != null) {
            k.a.a.a("getHiddenCodes -> cached json hidden codes = $jsonOfHiddenCodes")
            // Malformed JSON, a missing "hiddenAppCodes" key or a non-string element throws here,
            // so a bad cache yields an empty list, never a partial one.
            return@withContext try {
                val hiddenCodes = ArrayList<String>()
                val jsonObj = JsonParser.parseString(jsonOfHiddenCodes).asJsonObject
                // Expected shape: {"hiddenAppCodes": ["a", "b"]} gives ["a", "b"].
                for (element in jsonObj.get("hiddenAppCodes").asJsonArray) {
                    hiddenCodes.add(element.asString)
                }
                k.a.a.a("getHiddenCodes -> get hidden codes = $hiddenCodes")
                hiddenCodes
            } catch (e: Exception) {
                emptyList<String>()
            }
        }
        // Reached only when nothing is cached.
        emptyList<String>()
    }
}
