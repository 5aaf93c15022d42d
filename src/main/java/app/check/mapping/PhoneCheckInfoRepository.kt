package app.check.mapping

import android.content.Context
import android.graphics.Bitmap
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import androidx.lifecycle.MutableLiveData
import app.check.PerformanceResult
import app.check.util.FunctionCheckHelper
import com.google.gson.Gson
import com.google.gson.JsonParser
import com.qualador.jdxzs.common.R
import com.qualador.jdxzs.common.base.BaseApplication
import com.qualador.jdxzs.common.models.FunctionCheckModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import timber.log.Timber
import java.util.concurrent.Executors

/** The stored entries of the check store, read by SplitChecksLoader. */
typealias SplitFunctionChecks = Preferences

private val Context.appCodeStore by preferencesDataStore(name = "app_codes")
private val Context.hiddenCodesStore by preferencesDataStore(name = "hidden_codes")

val globalAppCodeStoreHolder: DataStore<Preferences> get() = BaseApplication.context.appCodeStore
val globalHiddenCodesStoreHolder: DataStore<Preferences> get() = BaseApplication.context.hiddenCodesStore
val darkDiseaseKey = stringPreferencesKey("dark_disease")
val appCodeKey = stringPreferencesKey("app_codes")
/** JSON array of the codes shown in the manual list; unset means every check */
val appCodeSplitKey = stringPreferencesKey("app_codes_split")
val hiddenCodesKey = stringPreferencesKey("hidden_codes")

/**
 * Every check code with its readable name, in the order the standard run goes through them.
 * "Hide Problem" has its own card on the manual tab, so it is not in the lists.
 */
private val functionNames = linkedMapOf(
    "MainCamera" to R.string.function_check_main_camera,
    "FrontCamera" to R.string.function_check_front_camera,
    "FaceId" to R.string.function_check_face_id,
    "TouchId" to R.string.function_check_touch_id,
    "Bluetooth" to R.string.function_check_bluetooth,
    "LightSensorStatus" to R.string.function_check_light_sensor,
    "PSensor" to R.string.function_check_proximity_sensor,
    "Telephony.Status" to R.string.function_check_telephony,
    "microphone" to R.string.function_check_microphone,
    "speaker" to R.string.function_check_speaker,
    "earpiece" to R.string.function_check_earpiece,
    "BackMic" to R.string.function_check_back_mic,
    "button" to R.string.function_check_button,
    "ScreenDisplay" to R.string.function_check_screen_display,
    "TouchScreen" to R.string.function_check_touch_screen,
    "USBCharge" to R.string.function_check_usb_charge,
    "WIFI" to R.string.function_check_wifi,
    "FlashLightManual" to R.string.function_check_flash_light,
    "GSensor" to R.string.function_check_gravity_sensor,
    "Vibrator" to R.string.function_check_vibrator,
    "Compass" to R.string.function_check_compass
)

/**
 * The one store of the check lists, the dark-disease result and the report QR code: every screen's
 * view model reads and writes these, so a check screen's result reaches the list screens.
 */
class PhoneCheckInfoRepository private constructor() {

    companion object {
        /**
         * lazy is synchronized by default, so all callers share one instance.
         */
        val instance by lazy(::PhoneCheckInfoRepository)
    }

    /** 自动检测项 */
    val autoFunctions = MutableLiveData<List<FunctionCheckModel>>()

    /** 手动检测项 */
    val splitFunctions = MutableLiveData<List<FunctionCheckModel>>()

    /** 暗病检测结果 */
    val darkDisease = MutableLiveData<PerformanceResult?>()

    val darkDiseaseResult: PerformanceResult?
        get() = darkDisease.value

    /** 报告二维码 */
    val qrCodeBitmap = MutableLiveData<Bitmap?>()

    // Writes and list builds run one at a time on one thread, so a build always sees the codes saved
    // before it; the lock is never held while waiting for the main thread.
    private val scope = CoroutineScope(SupervisorJob() + Executors.newSingleThreadExecutor().asCoroutineDispatcher())
    private val mutex = Mutex()

    init {
        launchLocked { }
    }

    fun getAppCodeStore(): DataStore<Preferences> = globalAppCodeStoreHolder

    fun getAppCodeSplitKey(): Preferences.Key<String> = appCodeSplitKey

    /** Runs [block], builds both lists anew and publishes them on the main thread. */
    private fun launchLocked(block: suspend () -> Unit) {
        scope.launch {
            val (auto, split) = mutex.withLock {
                block()
                loadFunctions()
            }
            withContext(Dispatchers.Main) {
                autoFunctions.value = auto
                splitFunctions.value = split
            }
        }
    }

    /**
     * Stores the hidden codes (JSON of HiddenAppCodesResp) and builds the lists again without them.
     */
    fun saveHiddenCodes(json: String) = launchLocked {
        globalHiddenCodesStoreHolder.edit { it[hiddenCodesKey] = json }
    }

    /** Drops every stored entry and every result. */
    fun clearAll() {
        darkDisease.value = null
        qrCodeBitmap.value = null
        launchLocked { clearAllCache() }
    }

    /**
     * Builds both lists: every code less the hidden ones and those whose hardware is missing; the
     * manual list holds the stored split codes, or every check when none are stored.
     */
    private suspend fun loadFunctions(): Pair<List<FunctionCheckModel>, List<FunctionCheckModel>> {
        val hiddenCodes = getHiddenCodes()
        val splitCodes = SplitChecksLoader(this).load()?.let { Gson().fromJson(it, Array<String>::class.java) }
        val codes = functionNames.keys.filter { it !in hiddenCodes && FunctionCheckHelper.isCheckPassed(it) }
        return codes.map(::createFunction) to codes.filter { splitCodes == null || it in splitCodes }.map(::createFunction)
    }

    private fun createFunction(code: String): FunctionCheckModel {
        val icons = FunctionCheckHelper.getCheckIcons(code)
        return FunctionCheckModel(
            code, BaseApplication.context.getString(functionNames.getValue(code)),
            icons.getValue("icon"), icons.getValue("iconColored"), null
        )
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
            Timber.d("getHiddenCodes -> cached json hidden codes = $jsonOfHiddenCodes")
            // Malformed JSON, a missing "hiddenAppCodes" key or a non-string element throws here,
            // so a bad cache yields an empty list, never a partial one.
            return@withContext try {
                val hiddenCodes = ArrayList<String>()
                val jsonObj = JsonParser.parseString(jsonOfHiddenCodes).asJsonObject
                // Expected shape: {"hiddenAppCodes": ["a", "b"]} gives ["a", "b"].
                for (element in jsonObj.get("hiddenAppCodes").asJsonArray) {
                    hiddenCodes.add(element.asString)
                }
                Timber.d("getHiddenCodes -> get hidden codes = $hiddenCodes")
                hiddenCodes
            } catch (e: Exception) {
                emptyList<String>()
            }
        }
        // Reached only when nothing is cached.
        emptyList<String>()
    }
}
