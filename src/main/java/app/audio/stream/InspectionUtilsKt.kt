/*
 * Builds a device-inspection request from check results and hardware facts, held as code/value
 * pairs. generateAppCodesReq starts generateAppCodes and getPhoneSn together, each switching to
 * the IO dispatcher, and waits for both. Their results, the IMEIs and a device identifier form one
 * RemainPropsReq.
 */
package app.audio.stream

import android.app.Activity
import android.os.Build
import app.check.PerformanceResult
import app.check.mapping.DeviceInfo
import app.check.mapping.PhoneCheckInfoRepository
import app.check.util.DeviceIdProvider
import app.screen.DisplayUtils
import com.qualador.jdxzs.common.base.BaseApplication
import com.qualador.jdxzs.common.models.FunctionCheckModel
import com.qualador.jdxzs.common.req.AppCode
import com.qualador.jdxzs.common.req.RemainPropsReq
import logging.util.Logger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext

suspend fun generateAppCodes(
    activity: Activity,
    codes: List<FunctionCheckModel>
): List<AppCode> = withContext(Dispatchers.IO) {
    val deviceInfo = DeviceInfo.getValue()
    // Models whose value is null, empty or whitespace are dropped. The rest keep their input
    // order, ahead of the device facts appended below.
    val appCodes = codes.filter { !it.value.isNullOrBlank() }
        .map {
            Logger.d("app code item = $it")
            AppCode(it.code, it.value)
        }.toMutableList()

    //设备是否可以开机   有开机就是可以开
    appCodes.add(AppCode("DeviceInfo.canPowerOn", "true"))
    appCodes.add(AppCode("DeviceInfo_Brand", Build.BRAND))
    appCodes.add(AppCode("DeviceInfo_Model", Build.MODEL))
    // RAM is sent twice, formatted here and as the raw number on the next line. Storage follows
    // the same pattern.
    appCodes.add(AppCode("DeviceInfo_RAM_G", deviceInfo.formatMemorySize(deviceInfo.getRamSize(BaseApplication.context))))
    appCodes.add(AppCode("DeviceInfo.RAM", deviceInfo.getRamSize(BaseApplication.context).toString()))
    appCodes.add(AppCode("DeviceInfo_StorageCapacity_G", deviceInfo.formatStorageSize(deviceInfo.getRomSize())))
    appCodes.add(AppCode("Storage.IntStorageCapacity", deviceInfo.getRomSize().toString()))
    // Height comes first, so a screen 1080 wide and 2400 tall yields "2400x1080".
    appCodes.add(AppCode("DeviceInfo_ScreenResolution", "${DisplayUtils.getRealHeight(activity)}x${DisplayUtils.getRealWidth(activity)}"))
    appCodes.add(AppCode("Deviceinfo_TouchidStatus", if (deviceInfo.hasFingerprint()) "1" else "0"))
    appCodes.add(AppCode("DeviceInfo_CPUModel", Build.HARDWARE))
    appCodes.add(AppCode("DeviceInfo_CPUFrequent", deviceInfo.getCpuMaxFrequency()))
    // Camera index 0 feeds both this key and the main-camera key, and index 1 gives the front
    // camera.
    appCodes.add(AppCode("DeviceInfo_CameraResolution", deviceInfo.getCameraResolution(0)))
    appCodes.add(AppCode("DeviceInfo_Camera_Main", deviceInfo.getCameraResolution(0)))
    appCodes.add(AppCode("DeviceInfo_Camera_Front", deviceInfo.getCameraResolution(1)))
    // This flag uses "1" for available and "2" for absent, unlike the "1"/"0" fingerprint flag.
    if (!DeviceInfo.getValue().hasFaceRecognition())
        appCodes.add(AppCode("IsFacRecFunAbl", "2"))
    else
        appCodes.add(AppCode("IsFacRecFunAbl", "1"))

    // A null result adds nothing, and QUITE is also skipped, so only other outcomes are reported.
    PhoneCheckInfoRepository.instance.darkDiseaseResult?.let {
        Logger.d("dark disease = $it")
        if (it != PerformanceResult.QUITE)
            appCodes.add(AppCode("Hide Problem", it.code))
    }
    return@withContext appCodes
}

suspend fun getPhoneSn(): String? = withContext(Dispatchers.IO) {
    return@withContext DeviceInfo.getValue().getSerialNo()
}

fun generateAppCodesReq(activity: Activity, codes: List<FunctionCheckModel>): RemainPropsReq {
    // runBlocking holds the calling thread until both jobs finish, so the wait is roughly the
    // slower lookup.
    return runBlocking {
        val appCodes = async {
            return@async generateAppCodes(activity, codes)
        }

        val phoneSn = async {
            return@async getPhoneSn()
        }
        val codeList = appCodes.await()
        Logger.d("generateAppCodesReq: app codes = $codeList")
        val sn = phoneSn.await()
        Logger.d("generateAppCodesReq: sn = $sn")
        // sn is passed on as is, even when null.
        RemainPropsReq("jdx220201", codeList, DeviceInfo.getValue().getAllImeis(), sn, DeviceIdProvider(BaseApplication.context).getDeviceId())
    }
}
