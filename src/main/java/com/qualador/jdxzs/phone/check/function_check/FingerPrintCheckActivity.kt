/*
 * Runs a fingerprint hardware check. Each time the screen resumes it starts a scan behind a
 * bottom-sheet prompt. It skips this if a scan is already pending, and shows a settings-or-manual
 * dialog if no finger is enrolled. Scan results arrive in AuthCallback: a success records NORMAL
 * and finishes, while an error, a help event or the prompt's close button leads to the manual
 * dialog, where the user retries or records NORMAL or ABNORMAL. The authenticating flag and the
 * cancellation signal are shared by authenticate and the prompt's dismiss callback, so a new scan
 * is not started while one is pending.
 */
package com.qualador.jdxzs.phone.check.function_check

import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.TextView

import androidx.core.hardware.fingerprint.FingerprintManagerCompat
import androidx.core.os.CancellationSignal

import com.qualador.jdxzs.base.widgets.JdxCheckAlertDialog
import com.qualador.jdxzs.common.models.FunctionCheckModel
import com.qualador.jdxzs.phone.check.R
import com.alibaba.android.arouter.facade.annotation.Route

import app.check.StatusResult
import app.check.core.base.util.DeviceCompat

import timber.log.Timber

@Route(path = "/phone_check/fingerprint_check_activity")
class FingerPrintCheckActivity : BaseDialogFunctionCheckActivity() {
    /**
     * Built on first use and kept for the activity's lifetime, so every scan reports to the same
     * callback instance.
     */
    private val fingerprintManager by lazy { FingerprintManagerCompat.from(this) }
    private val authCallback by lazy { AuthCallback() }
    /**
     * Non-null only while the scan prompt is showing; the prompt's dismiss callback sets it back
     * to null.
     */
    private var fingerPrintDialog: FingerPrintDialog? = null
    private var manualSelectDialog: JdxCheckAlertDialog? = null
    private var cancellationSignal: CancellationSignal? = null
    /**
     * Set when a scan starts and cleared only by the prompt's dismiss callback, so authenticate
     * calls that arrive while a scan is pending do nothing.
     */
    private var authenticating = false

    override fun getLayoutResId(): Int = R.layout.activity_finger_print_check

    /**
     * Orientation is left unspecified on API 26 only; every other level is locked to portrait.
     */
    override fun getScreenOrientation(): Int = if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED else ActivityInfo.SCREEN_ORIENTATION_PORTRAIT

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContainerBackground(android.R.color.transparent)
    }

    override fun onResume() {
        super.onResume()
        // The scan starts here rather than in onCreate, so it runs again after any pause; the
        // authenticating flag keeps a pending scan from being doubled.
        authenticate()
    }

    /**
     * Showing the enroll dialog is a side effect of this check, so callers treat false as "do not
     * scan".
     */
    private fun isFingerprintAvailable(): Boolean {
        return when {
            !fingerprintManager.hasEnrolledFingerprints() -> {
                showEnrollDialog()
                false
            }
            else -> true
        }
    }

    fun authenticate() {
        Timber.d("is now on authenticate = $authenticating")
        if (authenticating) {
            return
        }
        if (isFingerprintAvailable()) {
            authenticating = true
            fingerPrintDialog = FingerPrintDialog.newInstance().apply {
                // Any dismissal of the prompt resets the state and cancels the pending request, so
                // a later authenticate can start a fresh scan.
                setOnDismissCallback {
                    fingerPrintDialog = null
                    authenticating = false
                    cancellationSignal?.cancel()
                }
                setDraggable(false)
                // The close button falls back to the manual choice instead of recording a result.
                setCloseCallback {
                    showManualSelectDialog()
                }
                show(supportFragmentManager, "finger_print_dialog")
            }
            // A new signal is created for each scan, because a cancelled signal stays cancelled;
            // it is assigned before the request so the dismiss callback cancels this request.
            cancellationSignal = CancellationSignal()
            // No crypto object and flags 0, so only a match against an enrolled finger is
            // requested; results go to authCallback.
            fingerprintManager.authenticate(null, 0, cancellationSignal, authCallback, null)
        }
    }

    /**
     * Blocking choice (not cancelable): the image retries the scan, and the two texts submit
     * NORMAL or ABNORMAL and finish. While one is on screen no second one is shown, as when the
     * cancelled request reports its error after the close button or a help event.
     */
    private fun showManualSelectDialog() {
        Timber.d("showFingerprintManualSelectDialog")
        if (manualSelectDialog != null) return
        val dialogView = LayoutInflater.from(this).inflate(R.layout.finger_print_check_manual_select_dialog_layout, null)
        dialogView.findViewById<ImageView>(R.id.finger_print_check_img)?.setOnClickListener {
            Timber.d("is manual select dialog null? = ${manualSelectDialog == null}")
            // On retry the dialog is dismissed and a new scan is requested; authenticate does
            // nothing if the earlier prompt has not been dismissed yet.
            manualSelectDialog?.dismiss()
            authenticate()
        }
        dialogView.findViewById<TextView>(R.id.finger_print_check_normal)?.setOnClickListener {
            manualSelectDialog?.dismiss()
            updateFunctionChecks(listOf(StatusResult.NORMAL.code), listOf(FunctionCheckModel.FunctionCheckModelState.STATE_NORMAL))
            finish()
        }
        dialogView.findViewById<TextView>(R.id.finger_print_check_abnormal)?.setOnClickListener {
            manualSelectDialog?.dismiss()
            updateFunctionChecks(listOf(StatusResult.ABNORMAL.code), listOf(FunctionCheckModel.FunctionCheckModelState.STATE_ABNORMAL))
            finish()
        }
        manualSelectDialog = JdxCheckAlertDialog.newInstance()
                .setContentView(dialogView)
                .setDismissListener { manualSelectDialog = null }
                .apply {
                    setCancelable(false)
                    show(supportFragmentManager, "fingerprint_manual_select_dialog")
                }
    }

    private fun showEnrollDialog() {
        JdxCheckAlertDialog.newInstance()
                .setTitle(R.string.phone_check_finger_print)
                .setMessage(R.string.phone_check_finger_print_none_enrolled_tip_msg)
                .setNegative(android.R.string.cancel) {
                    // Declining enrollment goes straight to the manual choice, with no scan
                    // attempted.
                    showManualSelectDialog()
                }
                .setPositive(R.string.common_to_settings) {
                    // When the user comes back from settings, onResume checks enrollment again and
                    // scans if a finger was added.
                    val intent = Intent(Settings.ACTION_SETTINGS)
                    try {
                        startActivity(intent)
                    } catch (e: Exception) {
                        Timber.e(e, "open finger print management")
                        startActivity(Intent(Settings.ACTION_SETTINGS))
                    }
                }.apply {
                    // Not cancelable, so the user must pick settings or cancel.
                    setCancelable(false)
                    show(supportFragmentManager, "fingerprint_setting_dialog")
                }
    }

    private inner class AuthCallback : FingerprintManagerCompat.AuthenticationCallback() {
        override fun onAuthenticationError(errorCode: Int, errString: CharSequence) {
            super.onAuthenticationError(errorCode, errString)
            Timber.d("finger print error!")
            // Dismissing the prompt also resets authenticating and cancels the signal through its
            // dismiss callback.
            fingerPrintDialog?.dismiss()
            showManualSelectDialog()
        }

        override fun onAuthenticationHelp(errorCode: Int, errString: CharSequence) {
            super.onAuthenticationHelp(errorCode, errString)
            Timber.d("finger print on help! id = $errorCode, msg = $errString")
            // Help events (e.g. a partial touch) are skipped where DeviceCompat says so.
            // Otherwise a single help event also ends the scan.
            if (DeviceCompat.isSpecialDevice()) {
                return
            }
            fingerPrintDialog?.dismiss()
            showManualSelectDialog()
        }

        override fun onAuthenticationSucceeded(result: FingerprintManagerCompat.AuthenticationResult) {
            super.onAuthenticationSucceeded(result)
            Timber.d("finger print succeeded!")
            fingerPrintDialog?.dismiss()
            // The manual dialog is dismissed too, in case it is showing when the match arrives.
            manualSelectDialog?.dismiss()
            // Records a single NORMAL entry, the same as the manual Normal button, then closes the
            // screen.
            updateFunctionChecks(listOf(StatusResult.NORMAL.code), listOf(FunctionCheckModel.FunctionCheckModelState.STATE_NORMAL))
            finish()
        }
    }

}
