package app.check.util

import android.os.Build

/**
 * Tells the vendor ROM from its system properties, for the status bar tweaks in StatusBarHelper.
 */
class RomUtils {
    companion object {
        private const val KEY_MIUI_VERSION = "ro.miui.ui.version.name"
        private const val KEY_SMARTISAN_VERSION = "ro.smartisan.version"

        fun isMiui(): Boolean = getSystemProperty(KEY_MIUI_VERSION).isNotEmpty()

        fun isSmartisan(): Boolean = getSystemProperty(KEY_SMARTISAN_VERSION).isNotEmpty()

        fun isFlyme(): Boolean = Build.DISPLAY.orEmpty().contains("flyme", ignoreCase = true)

        /**
         * The version the ROM reports, for example "V3.0" on Smartisan; the build display id on
         * other ROMs.
         */
        fun getRomVersion(): String = when {
            isMiui() -> getSystemProperty(KEY_MIUI_VERSION)
            isSmartisan() -> getSystemProperty(KEY_SMARTISAN_VERSION)
            else -> Build.DISPLAY.orEmpty()
        }

        // android.os.SystemProperties is hidden API, so it is read by reflection; "" when unset.
        private fun getSystemProperty(key: String): String = try {
            Class.forName("android.os.SystemProperties")
                .getMethod("get", String::class.java)
                .invoke(null, key) as? String ?: ""
        } catch (e: Exception) {
            ""
        }
    }
}
