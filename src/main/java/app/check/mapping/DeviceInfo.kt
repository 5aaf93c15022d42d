/*
 * Gathers hardware facts for the device checks: RAM and storage totals, serial number, IMEIs,
 * camera picture resolution, peak CPU clock and whether various sensors and features exist. Costly
 * or permission-bound values are cached in companion fields shared by every instance. RAM, storage
 * and IMEIs are also persisted in the "device_infos" preferences, so each lookup tries memory,
 * then preferences, then the system. Feature checks ask the package manager or a system service
 * afresh on every call, while the sensor getters share one lazily created SensorManager. The two
 * format methods turn raw byte counts into rounded labels such as "4G".
 */
package app.check.mapping

import android.app.ActivityManager
import android.content.Context
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.hardware.Camera
import android.hardware.Sensor
import android.hardware.SensorManager
import android.media.AudioManager
import android.net.wifi.WifiManager
import android.os.Build
import android.os.Environment
import android.os.StatFs
import android.os.Vibrator
import android.telephony.TelephonyManager
import androidx.core.content.edit
import app.check.util.CameraType
import app.check.util.LazyHolder
import app.util.android.isNumeric
import com.qualador.jdxzs.common.base.BaseApplication
import timber.log.Timber
import java.io.File
import java.io.FileFilter
import java.text.DecimalFormat
import java.util.Locale
import java.util.regex.Pattern
import kotlin.math.max
import kotlin.math.pow

class DeviceInfo private constructor() {

    /**
     * The companion is built from LazyHolder with a factory calling the private constructor; its
     * fields act as a process-wide cache, where 0 or a null/blank string means "not read yet" and
     * triggers a fresh lookup.
     */
    companion object : LazyHolder<DeviceInfo>({ DeviceInfo() }) {
        private var ramSize: Long = 0
        private var romSize: Long = 0
        private var serialNo: String? = null
        private var imei1: String? = null
        private var imei2: String? = null
        private var cpuMaxFrequency: String? = null
        private var backCameraResolution: String? = null
        private var frontCameraResolution: String? = null

    }

    /**
     * Created on first access by loadSensorManager and then reused by every sensor getter.
     */
    private val lazySensorManager: SensorManager? by lazy {
        BaseApplication.context.getSystemService(Context.SENSOR_SERVICE) as SensorManager?
    }

    // ram
    fun getRamSize(context: Context): Long {
        Timber.d("cached ram size = $ramSize")
        // A zero total is never cached as a result, so a device reporting 0 would repeat the
        // preference and system lookups on each call.
        if (ramSize != 0L) return ramSize

        ramSize = readRamSize()
        Timber.d("cached ram size in sp = $ramSize")
        if (ramSize != 0L) return ramSize

        // Only reached when neither memory nor preferences hold a value; the total is written back
        // so later process starts skip the query.
        val activityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        activityManager.apply {
            val memoryInfo = ActivityManager.MemoryInfo()
            this.getMemoryInfo(memoryInfo)
            ramSize = memoryInfo.totalMem
            Timber.d("ram size = $ramSize")
            saveRamSize(ramSize)
        }

        return ramSize
    }

    private fun saveRamSize(l: Long?) {
        if (l == null) return
        getPreferences()?.apply {
            edit { putLong("device_ram", l) }
        }
    }

    private fun readRamSize(): Long = getPreferences()?.getLong("device_ram", 0) ?: 0

    // rom
    fun getRomSize(): Long {
        Timber.d("cached rom size = $romSize")
        if (romSize != 0L) return romSize

        romSize = readRomSize()
        Timber.d("cached rom size in sp = $romSize")
        if (romSize != 0L) return romSize

        val systemRomSize = getSystemPartitionSize()
        val dataRomSize = getDataPartitionSize()
        val externalStorageSize = getExternalStorageSize()

        // System partition plus the larger of data and external storage; a tie picks data.
        // Example: system 4e9, data 52e9, external 52e9 bytes gives 56e9.
        romSize = if (externalStorageSize > dataRomSize) {
            systemRomSize + externalStorageSize
        } else systemRomSize + dataRomSize

        Timber.d("rom size = $romSize")
        saveRomSize(romSize)

        return romSize
    }

    private fun getExternalStorageSize(): Long {
        return if (Environment.MEDIA_MOUNTED == Environment.getExternalStorageState()) {
            val externalDir = Environment.getExternalStorageDirectory()
            externalDir.totalSpace
        } else 0
    }

    private fun getDataPartitionSize(): Long {
        val dataDir = Environment.getDataDirectory()
        return dataDir.totalSpace
    }

    private fun getSystemPartitionSize(): Long {
        return StatFs("/system").let { stat ->
            when {
                android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 -> {
                    // Block size times block count is the partition's total capacity in bytes.
                    stat.blockSizeLong * stat.blockCountLong
                }
                else -> {
                    // The deprecated int getters are widened to Long before multiplying, so the
                    // product cannot overflow Int.
                    @Suppress("DEPRECATION")
                    stat.blockSize.toLong() * stat.blockCount.toLong()
                }
            }
        }
    }

    private fun saveRomSize(l: Long?) {
        if (l == null) return
        getPreferences()?.apply {
            edit { putLong("device_rom", l) }
        }
    }

    private fun readRomSize(): Long = getPreferences()?.getLong("device_rom", 0) ?: 0

    // sensor manager
    fun getSensorManager(): SensorManager? = loadSensorManager()

    // serial no
    @Suppress("deprecation")
    fun getSerialNo(): String? {
        Timber.d("cached serial no = $serialNo")
        // Only a null or blank value triggers a read; the serial is kept in memory but never
        // persisted, and on Q and later the read is skipped and null is stored.
        if (serialNo.isNullOrBlank()) {
            serialNo = try {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) Build.SERIAL else null
            } catch (e: Exception) {
                Timber.e(e, "get serial no")
                null
            }
        }

        // "unknown" is mapped to null and is never returned.
        if (serialNo == "unknown") serialNo = null

        Timber.d("read serial no = $serialNo")
        return serialNo
    }

    // device name
    fun getDeviceName(): String = "${Build.BRAND} ${Build.MODEL}"

    // imei1
    fun getImei1(): String? {
        Timber.d("cached imei1 = $imei1")
        // Lookup order is memory, then preferences, then telephony; a stored preference value,
        // even if non-numeric, stops the system read.
        if (imei1.isNullOrBlank()) {
            imei1 = readImei1()
            if (imei1 == null) {
                imei1 = try {
                    var imei: String? = null
                    // On O and later the IMEI of slot 0 is read; below O the single deviceId is
                    // used; from Q onward nothing is read and the result stays null.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                        @Suppress("deprecation")
                        imei = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            val telephonyManager =
                                BaseApplication.context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager?
                            telephonyManager?.getImei(0)
                        } else (BaseApplication.context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager?)?.deviceId
                    }
                    imei
                } catch (e: Exception) {
                    Timber.e(e, "get imei1")
                    null
                }
            }
        }

        Timber.d("read imei1 = $imei1")
        val imei = imei1
        // Only values passing isNumeric are returned, and each successful call rewrites the
        // preference. A non-blank value that fails the check stays in the field, so later calls
        // skip the lookup and keep returning null.
        if (imei != null && imei.isNumeric()) {
            saveImei1(imei)
            return imei
        }
        Timber.d("illegal imei1")
        return null
    }

    private fun saveImei1(s: String?) {
        if (s == null) return
        getPreferences()?.edit { putString("device_imei1", s) }
    }

    private fun readImei1(): String? = getPreferences()?.getString("device_imei1", null)

    fun setImei1(imei1: String?) {
        // Values failing the numeric check are ignored, leaving both the cache and preferences
        // unchanged.
        if (imei1 != null && imei1.isNumeric()) {
            DeviceInfo.imei1 = imei1
            saveImei1(imei1)
        }
    }

    // imei2
    fun getImei2(): String? {
        Timber.d("cached imei2 = $imei2")
        if (imei2.isNullOrBlank()) {
            imei2 = readImei2()
            if (imei2 == null) {
                imei2 = try {
                    var imei: String? = null
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                        @Suppress("deprecation")
                        imei = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            val telephonyManager =
                                BaseApplication.context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager?
                            telephonyManager?.getImei(1)
                        } else (BaseApplication.context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager?)?.deviceId
                    }
                    imei
                } catch (e: Exception) {
                    Timber.e(e, "get imei2")
                    null
                }
            }
        }

        Timber.d("read imei2 = $imei2")
        val imei = imei2
        if (imei != null && imei.isNumeric()) {
            saveImei2(imei)
            return imei
        }
        Timber.d("illegal imei2")
        return null
    }

    private fun saveImei2(s: String?) {
        if (s == null) return
        getPreferences()?.edit { putString("device_imei2", s) }
    }

    private fun readImei2(): String? = getPreferences()?.getString("device_imei2", null)

    // all imeis
    fun getAllImeis(): List<String>? {
        // A LinkedHashSet keeps imei1 first and collapses a duplicate; for example when both slots
        // return the same number the list has one entry.
        val imeis = mutableSetOf<String>().apply {
            getImei1()?.apply { add(this) }
            getImei2()?.apply { add(this) }
        }.also { Timber.d("all imeis = $it") }

        // Callers get null rather than an empty list when neither IMEI is valid.
        return if (imeis.isEmpty()) null else imeis.toList()
    }

    // vibrator
    fun hasVibrator(): Boolean {
        return getVibrator()?.hasVibrator() == true
    }

    fun getVibrator(): Vibrator? {
        return BaseApplication.context.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator?
    }

    // telephony
    fun hasTelephony(): Boolean {
        val telephonyManager =
            BaseApplication.context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager?
        return telephonyManager != null && telephonyManager.phoneType != TelephonyManager.PHONE_TYPE_NONE
    }

    // bluetooth
    fun hasBluetooth(): Boolean {
        // The Bluetooth LE feature is only checked from JELLY_BEAN_MR2 on; either feature counts
        // as having Bluetooth.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            BaseApplication.context.packageManager.hasSystemFeature(PackageManager.FEATURE_BLUETOOTH) ||
                    BaseApplication.context.packageManager.hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)
        } else {
            BaseApplication.context.packageManager.hasSystemFeature(PackageManager.FEATURE_BLUETOOTH)
        }
    }

    // audio manager
    fun getAudioManager(): AudioManager? {
        return BaseApplication.context.getSystemService(Context.AUDIO_SERVICE) as AudioManager?
    }

    fun hasAudioManager(): Boolean {
        return getAudioManager() != null
    }

    // wifi
    fun hasWifi(): Boolean {
        return BaseApplication.context.packageManager.hasSystemFeature(PackageManager.FEATURE_WIFI)
    }

    fun getWifiManager(): WifiManager? {
        return BaseApplication.context.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager?
    }

    // camera
    fun hasCameraFlash(): Boolean {
        return BaseApplication.context.packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)
    }

    fun hasCamera(cameraType: CameraType): Boolean = when (cameraType) {
        CameraType.CAMERA_TYPE_FRONT -> BaseApplication.context.packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_FRONT)
        CameraType.CAMERA_TYPE_BACK -> BaseApplication.context.packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA)
    }

    @Suppress("deprecation")
    fun getCameraResolution(id: Int): String? {
        Timber.d("camera front resolution = $frontCameraResolution")
        Timber.d("camera back resolution = $backCameraResolution")

        // id is used both as the index passed to Camera.open and as a facing constant choosing the
        // cache slot; an id matching neither constant is read every time and never cached.
        when (id) {
            Camera.CameraInfo.CAMERA_FACING_FRONT -> {
                if (!frontCameraResolution.isNullOrBlank()) return frontCameraResolution
            }
            Camera.CameraInfo.CAMERA_FACING_BACK -> {
                if (!backCameraResolution.isNullOrBlank()) return backCameraResolution
            }
        }

        // Any failure, such as the camera being busy or unavailable, yields null and leaves the
        // cache empty so the next call retries.
        return try {
            Camera.open(id).run {
                var maxWidth = 0
                // The camera is released once its sizes are read, so it is free for the checks.
                try {
                    parameters.run {
                        for (size in supportedPictureSizes) {
                            Timber.d("camera $id supported pic size = ${size.width}x${size.height}")
                            // pixel count in units of ten thousand, rounded to tens below 100 and to hundreds above
                            var realWidth = size.width * size.height / 10000
                            // Examples: 4000x3000 gives 1200, and (1200+49)/100*100 stays 1200;
                            // 3264x2448 gives 799, rounded to 800; 1280x720 gives 92, and
                            // (92+5)/10*10 is 90.
                            realWidth = if (realWidth > 100) {
                                (realWidth + 49) / 100 * 100
                            } else (realWidth + 5) / 10 * 10

                            Timber.d("camera $id supported resolution = $realWidth")
                            maxWidth = max(maxWidth, realWidth)
                        }
                    }
                } finally {
                    release()
                }

                Timber.d("camera $id max resolution = $maxWidth")
                "${maxWidth}万".apply {
                    Timber.d("camera $id resolution = $this")

                    if (id == Camera.CameraInfo.CAMERA_FACING_FRONT) frontCameraResolution = this
                    else if (id == Camera.CameraInfo.CAMERA_FACING_BACK) backCameraResolution = this
                }
            }
        } catch (e: Exception) {
            Timber.e(e, "get camera resolution")
            null
        }
    }

    // gravity
    fun getGravitySensor(): Sensor? {
        return loadSensorManager()?.getDefaultSensor(Sensor.TYPE_GRAVITY)
    }

    // compass
    fun hasCompass(): Boolean {
        return BaseApplication.context.packageManager.hasSystemFeature(PackageManager.FEATURE_SENSOR_COMPASS)
    }

    // light sensor
    fun getLightSensor(): Sensor? {
        return loadSensorManager()?.getDefaultSensor(Sensor.TYPE_LIGHT)
    }

    fun hasLightSensor(): Boolean {
        return BaseApplication.context.packageManager.hasSystemFeature(PackageManager.FEATURE_SENSOR_LIGHT)
    }

    // cpu max freq
    fun getCpuMaxFrequency(): String? {
        if (cpuMaxFrequency.isNullOrBlank()) {
            try {
                // readMaxCpuFreq catches per-core errors itself, so this catch mainly guards the
                // formatting; on failure the field stays null and the next call retries.
                val maxFreq = readMaxCpuFreq()
                // The highest value read is divided by one million and shown with one decimal,
                // e.g. 2841600 becomes "2.8GHz"; a fixed locale keeps the decimal point
                // independent of the device language.
                cpuMaxFrequency = String.format(Locale.CHINA, "%.1f", maxFreq / 10.0.pow(6)) + "GHz"
            } catch (e: Exception) {
                Timber.e(e, "get cpu max freq")
            }
        }

        Timber.d("device cpu max freq = $cpuMaxFrequency")
        return cpuMaxFrequency
    }

    private fun readMaxCpuFreq(): Long {
        var maxFreq = 0L
        // Each core's sysfs file is read with a separate cat process and the highest value wins;
        // cores whose read fails or does not parse count as 0.
        val coreCount = getCpuCoreCount()
        (0 until coreCount).forEach { core ->
            try {
                val command = arrayOf("/system/bin/cat", "/sys/devices/system/cpu/cpu$core/cpufreq/cpuinfo_max_freq")
                val process = ProcessBuilder(*command).start()
                val buffer = ByteArray(24)
                val resultBuilder = StringBuilder()
                process.inputStream.use { input ->
                    while (input.read(buffer) != -1) {
                        // The whole 24-byte buffer is appended, so unused zero bytes end up in the
                        // text.
                        resultBuilder.append(String(buffer, Charsets.UTF_8))
                    }
                }
                // Trimming characters up to a space strips those zero bytes and the trailing
                // newline before parsing; non-numeric text counts as 0.
                val maxFreqValue = resultBuilder.toString().trim { it <= ' ' }.toLongOrNull() ?: 0L
                if (maxFreq < maxFreqValue) maxFreq = maxFreqValue
            } catch (e: Exception) {
                Timber.e(e, "get cpu max freq long")
            }
        }

        return maxFreq
    }

    // cpu core count
    private fun getCpuCoreCount(): Int {
        // Defaults to 1 when the directory cannot be listed; an empty listing gives 0 cores, so no
        // frequency is read and 0 is returned.
        var coreCount = 1
        try {
            File("/sys/devices/system/cpu/").listFiles(CpuCoreFilter())?.let {
                coreCount = it.size
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return coreCount
    }

    // face recognition
    fun hasFaceRecognition(): Boolean {
        return if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) false
        else BaseApplication.context.packageManager.hasSystemFeature(PackageManager.FEATURE_FACE)
    }

    // fingerprint
    fun hasFingerprint(): Boolean {
        return if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) false
        else BaseApplication.context.packageManager.hasSystemFeature(PackageManager.FEATURE_FINGERPRINT)
    }

    // accelerometer
    fun hasAccelerometer(): Boolean {
        return BaseApplication.context.packageManager.hasSystemFeature(PackageManager.FEATURE_SENSOR_ACCELEROMETER)
    }

    fun getAccelerometerSensor(): Sensor? {
        return loadSensorManager()?.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)
    }

    // microphone
    fun hasMicrophone(): Boolean =
        BaseApplication.context.packageManager.hasSystemFeature(PackageManager.FEATURE_MICROPHONE)

    // proximity
    fun getProximitySensor(): Sensor? {
        return loadSensorManager()?.getDefaultSensor(Sensor.TYPE_PROXIMITY)
    }

    fun hasProximitySensor(): Boolean =
        BaseApplication.context.packageManager.hasSystemFeature(PackageManager.FEATURE_SENSOR_PROXIMITY)

    // magnetic field
    fun getMagneticSensor(): Sensor? {
        return loadSensorManager()?.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD)
    }

    private fun loadSensorManager(): SensorManager? {
        return lazySensorManager
    }

    // utils
    private class CpuCoreFilter : FileFilter {
        /**
         * Pattern.matches needs the whole name to match, so only cpu0 through cpu9 are accepted
         * and entries like cpufreq or cpuidle are skipped.
         */
        override fun accept(pathname: File): Boolean =
            Pattern.matches("cpu[0-9]", pathname.name)
    }

    private fun getPreferences(): SharedPreferences? {
        return BaseApplication.context.getSharedPreferences("device_infos", Context.MODE_PRIVATE)
    }

    fun formatMemorySize(memorySize: Long): String {
        // Buckets by binary size, taking the smallest label that is not below the value; e.g.
        // 1.5e9 bytes is over 1073741824 but within 2147483648, giving "2G". Above the last bucket
        // the size is shown in GiB with up to two decimals, e.g. 18790481920 gives "17.5G".
        return if (memorySize <= 134217728L) "128M"
        else if (memorySize <= 268435456L) "256M"
        else if (memorySize <= 536870912L) "512M"
        else if (memorySize <= 805306368L) "768M"
        else if (memorySize <= 1073741824L) "1G"
        else if (memorySize <= 2147483648L) "2G"
        else if (memorySize <= 3221225472L) "3G"
        else if (memorySize <= 4294967296L) "4G"
        else if (memorySize <= 5368709120L) "5G"
        else if (memorySize <= 6442450944L) "6G"
        else if (memorySize <= 8589934592L) "8G"
        else if (memorySize <= 10737418240L) "10G"
        else if (memorySize <= 12884901888L) "12G"
        else if (memorySize <= 17179869184L) "16G"
        else DecimalFormat("#.##").format(memorySize / 1073741824.toDouble()) + "G"
    }

    fun formatStorageSize(memorySize: Long): String {
        // Compares as Float against fixed thresholds, returning the first label whose threshold is
        // not exceeded, e.g. 3e9 bytes gives "4G". Beyond the last threshold it shows whole GiB,
        // truncated by integer division: 800e9 bytes gives "745G".
        return if (memorySize.toFloat() <= 5.153961E9f) "4G"
        else if (memorySize.toFloat() <= 1.0307922E10f) "8G"
        else if (memorySize.toFloat() <= 2.0615844E10f) "16G"
        else if (memorySize.toFloat() <= 4.1231688E10f) "32G"
        else if (memorySize.toFloat() <= 8.2463375E10f) "64G"
        else if (memorySize.toFloat() <= 1.6492675E11f) "128G"
        else if (memorySize.toFloat() <= 3.298535E11f) "256G"
        else if (memorySize.toFloat() <= 6.59707E11f) "512G"
        else "${memorySize / 1024 / 1024 / 1024}G"
    }
}
