/*
 * Robolectric tests for the Bluetooth and Wi-Fi checks. Each test turns the radio on or off
 * through the shadow adapter or the WifiManager, then lists the check with its system feature and
 * opens it. When the radio is on, the check ends at once as "1" normal. When it is off, a dialog
 * appears, and the result depends on the radio's state once the user comes back or answers the
 * dialog.
 */
package com.qualador.jdxzs.phone.check.function_check

import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.content.pm.PackageManager
import android.net.wifi.WifiManager
import android.provider.Settings
import androidx.fragment.app.FragmentActivity
import com.qualador.jdxzs.common.models.FunctionCheckModel.FunctionCheckModelState.STATE_ABNORMAL
import com.qualador.jdxzs.common.models.FunctionCheckModel.FunctionCheckModelState.STATE_NORMAL
import com.qualador.jdxzs.phone.check.R
import host.CheckScreens
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Bluetooth and Wi-Fi: the radio's state through Robolectric's adapter and WifiManager. */
@RunWith(RobolectricTestRunner::class)
class RadioCheckTest {
    /**
     * Getters, so each use reads the current default adapter and the current application's
     * WifiManager.
     */
    private val bluetooth get() = shadowOf(BluetoothAdapter.getDefaultAdapter())
    private val wifi get() = RuntimeEnvironment.getApplication().getSystemService(WifiManager::class.java)!!

    @Test
    fun bluetoothOnIsNormal() {
        bluetooth.setEnabled(true)
        CheckScreens.list("Bluetooth", PackageManager.FEATURE_BLUETOOTH)
        CheckScreens.open<Activity>("Bluetooth")
        assertEquals("1" to STATE_NORMAL, CheckScreens.result("Bluetooth"))
    }

    /** Off: the dialog; "to settings" asks the system to turn it on; still off on return is abnormal. */
    @Test
    fun bluetoothLeftOffIsAbnormal() {
        bluetooth.setEnabled(false)
        CheckScreens.list("Bluetooth", PackageManager.FEATURE_BLUETOOTH)
        val screen = CheckScreens.open<FragmentActivity>("Bluetooth").get()
        // The positive button of bt_enable_dialog starts ACTION_REQUEST_ENABLE for a result.
        CheckScreens.tap(screen, "bt_enable_dialog", R.id.jdx_check_alert_dialog_positive)
        val request = shadowOf(screen).nextStartedActivityForResult
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, request.intent.action)
        CheckScreens.stillChecking("Bluetooth")
        // Returning RESULT_CANCELED while the adapter is still off ends the check as "2" abnormal.
        shadowOf(screen).receiveResult(request.intent, Activity.RESULT_CANCELED, null)
        assertEquals("2" to STATE_ABNORMAL, CheckScreens.result("Bluetooth"))
    }

    @Test
    fun wifiOnIsNormal() {
        wifi.isWifiEnabled = true
        CheckScreens.list("WIFI", PackageManager.FEATURE_WIFI)
        CheckScreens.open<Activity>("WIFI")
        assertEquals("1" to STATE_NORMAL, CheckScreens.result("WIFI"))
    }

    /**
     * Off: the dialog. Back from the Wi-Fi settings still off is abnormal; "enabled" after the user turned it on is
     * normal.
     */
    @Test
    fun wifiOffRecheckedAfterDialog() {
        wifi.isWifiEnabled = false
        CheckScreens.list("WIFI", PackageManager.FEATURE_WIFI)
        val screen = CheckScreens.open<FragmentActivity>("WIFI")
        CheckScreens.tap(screen.get(), "wifi_enable_dialog", R.id.jdx_check_alert_dialog_positive)
        // The Wi-Fi settings screen is started without asking for a result; after awayAndBack,
        // with Wi-Fi still off, the check records "2".
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(screen.get()).nextStartedActivity.action)
        CheckScreens.awayAndBack(screen)
        assertEquals("2" to STATE_ABNORMAL, CheckScreens.result("WIFI"))

        // The check is listed and opened again to test the other dialog button.
        CheckScreens.list("WIFI")
        val again = CheckScreens.open<FragmentActivity>("WIFI").get()
        // Wi-Fi is turned on before the negative button is tapped, so the tap records "1" normal.
        wifi.isWifiEnabled = true
        CheckScreens.tap(again, "wifi_enable_dialog", R.id.jdx_check_alert_dialog_negative)
        assertEquals("1" to STATE_NORMAL, CheckScreens.result("WIFI"))
    }
}
