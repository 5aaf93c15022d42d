/*
 * Produces a stable per-install device identifier and caches it in a private SharedPreferences
 * file. getDeviceId returns the cached value when one exists. Only when that value is blank does
 * it build an id from the Android ID, digits taken from Build property lengths and, when
 * available, the serial number. If generation fails, it falls back to a UUID kept in a file on
 * external storage. Whatever it produces is written back under the same key, so later calls return
 * the same string.
 */
package app.check.util

import android.annotation.SuppressLint
import android.content.Context
import android.os.Build
import android.os.Environment
import android.provider.Settings

import app.check.mapping.DeviceInfo

import com.blankj.utilcode.util.FileIOUtils

import java.io.File
import java.util.UUID
import timber.log.Timber

@SuppressLint("HardwareIds")
class DeviceIdProvider(private val context: Context) {

    companion object {
        private val blockedDeviceIds = listOf("9774d56d682e549c",
            "0123456789abcdef")
    }

    /**
     * Reuses the UUID stored in the external-storage file, and creates and writes one when the
     * file is empty or missing. Any exception, such as lacking storage permission, yields a fresh
     * random UUID instead.
     */
    fun getUuidFromFile(): String {
        try {
            val uuidFilePath = "${Environment.getExternalStorageDirectory().absolutePath}/Android/JDX/PhoneCheck${File.separator}UUID.txt"
            var deviceUUID = FileIOUtils.readFile2String(uuidFilePath)
            if (deviceUUID.isNullOrBlank()) {
                deviceUUID = UUID.randomUUID().toString()
                FileIOUtils.writeFileFromString(uuidFilePath, deviceUUID)
            }
            return deviceUUID!!
        } catch (e: Exception) {
        }
        return UUID.randomUUID().toString()
    }

    fun getDeviceId(): String {
        // Locking on the class object stops concurrent callers, even on separate instances, from
        // each generating and storing a different id.
        synchronized(DeviceIdProvider::class.java) {
            val prefsName = "jdxzs_device_id"
            val sp = context.getSharedPreferences("$prefsName.xml", Context.MODE_PRIVATE)
            return sp.getString("${prefsName}_v2", "").orEmpty().ifBlank {
                // A null, blank or unreadable Android ID becomes an empty string, so the id then
                // rests on the Build digits and serial number alone.
                val androidId = try {
                    Settings.Secure.getString(context.contentResolver,
                        Settings.Secure.ANDROID_ID)?.let {
                        if (it.isBlank()) {
                            ""
                        } else {
                            it
                        }
                    }.orEmpty()
                } catch (e: Exception) {
                    ""
                }

                // Each length is reduced mod 10 to one digit; for example, a BRAND of "google"
                // adds 6 and a 12-character MODEL adds 2.
                try {
                    // Android ID followed by one digit per build property length
                    val uniqueId = "35" + androidId + (android.os.Build.BOARD.length % 10) +
                            (Build.BRAND.length % 10) +
                            (Build.DEVICE.length % 10) +
                            (Build.DISPLAY.length % 10) +
                            (Build.HOST.length % 10) +
                            (Build.ID.length % 10) +
                            (Build.MANUFACTURER.length % 10) +
                            (Build.MODEL.length % 10) +
                            (Build.PRODUCT.length % 10) +
                            (Build.TAGS.length % 10) +
                            (Build.TYPE.length % 10) +
                            (Build.USER.length % 10) +
                            (Build.FINGERPRINT.length % 10) +
                            (Build.BOOTLOADER.length % 10)

                    if (uniqueId.isNotBlank()) {
                        val uuid = try {
                            val serialNo = DeviceInfo.getValue().getSerialNo().orEmpty()
                            if (serialNo.isNotBlank()) {
                                // The two 32-bit string hashes become the high and low halves of
                                // the UUID, so the same inputs always give the same id.
                                UUID(uniqueId.hashCode().toLong(), serialNo.hashCode().toLong())
                            } else {
                                // Without a serial number, a name-based UUID is built from the
                                // UTF-8 bytes of uniqueId, which is equally deterministic.
                                UUID.nameUUIDFromBytes(uniqueId.toByteArray(charset("utf-8")))
                            }
                        } catch (e: Exception) {
                            Timber.e(e, "get serial no")
                            UUID.nameUUIDFromBytes(uniqueId.toByteArray(charset("utf-8")))
                        }
                        uuid.toString()
                    } else {
                        getUuidFromFile()
                    }
                } catch (e: Exception) {
                    Timber.e(e, "generate device id")

                    getUuidFromFile()
                }.also {
                    // The value is returned at once, while apply writes it to disk asynchronously.
                    sp.edit().putString("${prefsName}_v2", it).apply()
                }
            }
        }

    }
}
