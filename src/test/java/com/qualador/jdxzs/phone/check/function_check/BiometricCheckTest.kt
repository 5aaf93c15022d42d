package com.qualador.jdxzs.phone.check.function_check

import android.content.pm.PackageManager
import android.hardware.fingerprint.FingerprintManager
import android.view.View
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import com.qualador.jdxzs.common.models.FunctionCheckModel.FunctionCheckModelState.STATE_ABNORMAL
import com.qualador.jdxzs.common.models.FunctionCheckModel.FunctionCheckModelState.STATE_NORMAL
import com.qualador.jdxzs.phone.check.R
import host.CheckScreens
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowFingerprintManager
import org.robolectric.shadows.ShadowLooper

/** Fingerprint and face ID: both go through FingerprintManagerCompat (Robolectric's FingerprintManager). */
@RunWith(RobolectricTestRunner::class)
class BiometricCheckTest {
    private val fingerprints get() = Shadow.extract<ShadowFingerprintManager>(RuntimeEnvironment.getApplication().getSystemService(FingerprintManager::class.java))

    /** The request the sheet waits on, as the system holds it (it answers a cancelled request with an error). */
    private fun request() = ShadowFingerprintManager::class.java.getDeclaredField("pendingCallback")
        .apply { isAccessible = true }.get(null) as FingerprintManager.AuthenticationCallback

    /** How many manual choice dialogs the screen holds. */
    private fun choices(screen: FragmentActivity) =
        screen.supportFragmentManager.fragments.count { it.tag == "fingerprint_manual_select_dialog" }

    /** The sheet that listens for a finger. */
    private fun sheet(screen: FragmentActivity): DialogFragment {
        ShadowLooper.idleMainLooper()
        return screen.supportFragmentManager.findFragmentByTag("finger_print_dialog") as DialogFragment
    }

    /** A device with one enrolled finger: [code]'s screen opened by its route, its sheet listening. */
    private fun listening(code: String, vararg features: String): FragmentActivity {
        fingerprints.setIsHardwareDetected(true)
        fingerprints.setDefaultFingerprints(1)
        CheckScreens.list(code, *features)
        return CheckScreens.open<FragmentActivity>(code).get().also { assertTrue(sheet(it).dialog!!.isShowing) }
    }

    @Test
    fun fingerprintMatchIsNormal() {
        listening("TouchId", PackageManager.FEATURE_FINGERPRINT)
        fingerprints.authenticationSucceeds()
        assertEquals("1" to STATE_NORMAL, CheckScreens.result("TouchId"))
    }

    /** A help event ends the scan in one manual choice, also once the cancelled request reports its error. */
    @Test
    fun fingerprintHelpLeadsToOneManualChoice() {
        val screen = listening("TouchId", PackageManager.FEATURE_FINGERPRINT)
        val request = request()
        request.onAuthenticationHelp(FingerprintManager.FINGERPRINT_ACQUIRED_PARTIAL, "partial")
        ShadowLooper.idleMainLooper()
        request.onAuthenticationError(FingerprintManager.FINGERPRINT_ERROR_CANCELED, "cancelled")
        ShadowLooper.idleMainLooper()
        assertEquals(1, choices(screen))
        CheckScreens.tap(screen, "fingerprint_manual_select_dialog", R.id.finger_print_check_abnormal)
        assertEquals("2" to STATE_ABNORMAL, CheckScreens.result("TouchId"))
    }

    /** No finger enrolled: the enrol dialog; cancel leads to the manual choice, and "abnormal" is recorded. */
    @Test
    fun fingerprintNotEnrolledManualAbnormal() {
        fingerprints.setIsHardwareDetected(true)
        fingerprints.setHasEnrolledFingerprints(false)
        CheckScreens.list("TouchId", PackageManager.FEATURE_FINGERPRINT)
        val screen = CheckScreens.open<FragmentActivity>("TouchId").get()
        CheckScreens.tap(screen, "fingerprint_setting_dialog", R.id.jdx_check_alert_dialog_negative)
        CheckScreens.tap(screen, "fingerprint_manual_select_dialog", R.id.finger_print_check_abnormal)
        assertEquals("2" to STATE_ABNORMAL, CheckScreens.result("TouchId"))
    }

    @Test
    fun faceIdMatchIsNormal() {
        listening("FaceId", PackageManager.FEATURE_FACE, PackageManager.FEATURE_FINGERPRINT)
        fingerprints.authenticationSucceeds()
        assertEquals("1" to STATE_NORMAL, CheckScreens.result("FaceId"))
    }

    /** No finger enrolled: "to settings" opens the enrolment; back with a finger enrolled, the sheet listens. */
    @Test
    fun faceIdEnrolThenMatch() {
        fingerprints.setIsHardwareDetected(true)
        fingerprints.setHasEnrolledFingerprints(false)
        CheckScreens.list("FaceId", PackageManager.FEATURE_FACE, PackageManager.FEATURE_FINGERPRINT)
        val screen = CheckScreens.open<FragmentActivity>("FaceId")
        CheckScreens.tap(screen.get(), "fingerprint_setting_dialog", R.id.jdx_check_alert_dialog_positive)
        assertEquals("android.settings.FINGERPRINT_ENROLL", shadowOf(screen.get()).nextStartedActivity.action)
        fingerprints.setDefaultFingerprints(1)
        CheckScreens.awayAndBack(screen)
        assertTrue(sheet(screen.get()).dialog!!.isShowing)
        fingerprints.authenticationSucceeds()
        assertEquals("1" to STATE_NORMAL, CheckScreens.result("FaceId"))
    }

    /**
     * Closing the sheet leads to one manual choice, also once the cancelled request reports its error; its image
     * scans again, and a match then is normal.
     */
    @Test
    fun faceIdSheetClosedThenRetried() {
        val screen = listening("FaceId", PackageManager.FEATURE_FACE, PackageManager.FEATURE_FINGERPRINT)
        val request = request()
        sheet(screen).dialog!!.findViewById<View>(R.id.bottom_sheet_close)!!.performClick()
        ShadowLooper.idleMainLooper()
        request.onAuthenticationError(FingerprintManager.FINGERPRINT_ERROR_CANCELED, "cancelled")
        ShadowLooper.idleMainLooper()
        assertEquals(1, choices(screen))
        CheckScreens.tap(screen, "fingerprint_manual_select_dialog", R.id.finger_print_check_img)
        assertTrue(sheet(screen).dialog!!.isShowing)
        CheckScreens.stillChecking("FaceId")
        fingerprints.authenticationSucceeds()
        assertEquals("1" to STATE_NORMAL, CheckScreens.result("FaceId"))
    }
}
