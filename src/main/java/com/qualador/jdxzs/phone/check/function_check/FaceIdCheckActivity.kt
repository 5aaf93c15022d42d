/*
 * Runs a fingerprint authentication check and records the outcome as a normal or abnormal
 * function-check result. Each onResume calls authenticate, which first makes sure a fingerprint is
 * enrolled, then shows FingerPrintDialog and starts a sensor request with a fresh cancellation
 * signal. AuthCallback either records success and finishes, or closes the fingerprint dialog and
 * opens a manual dialog where the user can retry, mark normal or mark abnormal. The
 * isAuthenticating flag, the two dialog references and the signal are shared state. Dismissing the
 * fingerprint dialog is the single point that clears the flag and cancels the sensor request.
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
import app.check.StatusResult
import app.check.core.base.util.DeviceCompat
import com.qualador.jdxzs.base.widgets.JdxCheckAlertDialog
import com.qualador.jdxzs.common.models.FunctionCheckModel
import com.qualador.jdxzs.phone.check.R
import com.alibaba.android.arouter.facade.annotation.Route
import timber.log.Timber

/**
 * 面部识别检测
 */
@Route(path = "/phone_check/face_check_activity")
class FaceIdCheckActivity : BaseDialogFunctionCheckActivity() {

    /**
     * Non-null only while the manual dialog is showing; its dismiss listener sets it back to null.
     */
    private var manualSelectDialog : JdxCheckAlertDialog? = null

    private var fingerPrintDialog: FingerPrintDialog? = null

    /**
     * Set before the dialog is shown and cleared only by the fingerprint dialog's dismiss
     * callback, so a repeated onResume cannot start a second sensor request.
     */
    private var isAuthenticating = false

    private val fingerprintManager by lazy {
        FingerprintManagerCompat.from(this)
    }

    private var cancellationSignal : CancellationSignal? = null

    private val authCallback by lazy {
        AuthCallback()
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_finger_print_check
    }

    override fun getScreenOrientation(): Int {
        // Only on API 26 is the orientation left unspecified; every other level is locked to
        // portrait.
        return if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
            ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
        } else {
            ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }

    }

    /**
     * Returns false and shows the not-enrolled dialog when nothing is enrolled, so authenticate
     * stops before touching the sensor.
     */
    private fun ensureFingerPrintEnrolled() : Boolean {
        // 检查是否有指纹录入
        return when {
            !fingerprintManager.hasEnrolledFingerprints() -> false.also {
                showNoneEnrolledDialog()
            }

            else -> true
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContainerBackground(android.R.color.transparent)
    }

    override fun onResume() {
        super.onResume()
        // Because this runs on every resume, returning from the enrolment settings screen restarts
        // the check without any further user action.
        authenticate()
    }


    private fun authenticate() {
        Timber.d("is now on authenticate = $isAuthenticating")
        if (isAuthenticating) return

        if (!ensureFingerPrintEnrolled()) return

        isAuthenticating = true

        fingerPrintDialog = FingerPrintDialog.newInstance().apply {
            // Every way the dialog closes ends here, so the running sensor request is always
            // cancelled and a later authenticate can begin.
            setOnDismissCallback {
                fingerPrintDialog = null
                isAuthenticating = false
                cancellationSignal?.cancel()
            }
            setDraggable(false)
            // The close button skips the sensor and goes straight to the manual choice.
            setCloseCallback {
                showManualSelectDialog()
            }
        }
        fingerPrintDialog!!.show(supportFragmentManager, "finger_print_dialog")

        // A new signal is needed on each attempt, because a cancelled CancellationSignal stays
        // cancelled and could not start another request.
        cancellationSignal = CancellationSignal()
        // Passes no crypto object, no flags and no handler; results arrive through authCallback.
        fingerprintManager.authenticate(null, 0, cancellationSignal, authCallback, null)

    }

    private fun showManualSelectDialog() {
        Timber.d("showFingerprintManualSelectDialog")
        // While one is on screen no second one is shown, as when the cancelled request reports
        // its error after the close button or a help event.
        if (manualSelectDialog != null) return
        val contentView =
            LayoutInflater.from(this).inflate(R.layout.finger_print_check_manual_select_dialog_layout, null)

        // 从新检测
        contentView.findViewById<ImageView>(R.id.finger_print_check_img)?.setOnClickListener {
            Timber.d("is manual select dialog null? = ${manualSelectDialog == null}")
            manualSelectDialog?.dismiss()
            authenticate()
        }

        // 正常
        contentView.findViewById<TextView>(R.id.finger_print_check_normal)?.setOnClickListener {
            manualSelectDialog?.dismiss()
            updateFunctionChecks(listOf(StatusResult.NORMAL.code), listOf(FunctionCheckModel.FunctionCheckModelState.STATE_NORMAL))
            finish()
        }

        // 异常
        contentView.findViewById<TextView>(R.id.finger_print_check_abnormal)?.setOnClickListener {
            manualSelectDialog?.dismiss()
            updateFunctionChecks(listOf(StatusResult.ABNORMAL.code), listOf(FunctionCheckModel.FunctionCheckModelState.STATE_ABNORMAL))
            finish()
        }

        manualSelectDialog = JdxCheckAlertDialog.newInstance()
            .setContentView(contentView)
            .setDismissListener {
                manualSelectDialog = null
            }
            .apply {
                // Not cancelable, so the dialog only closes when the user picks retry, normal or
                // abnormal.
                isCancelable = false
                show(supportFragmentManager, "fingerprint_manual_select_dialog")
            }

    }

    inner class AuthCallback : FingerprintManagerCompat.AuthenticationCallback() {

        override fun onAuthenticationError(errorCode: Int, errString: CharSequence) {
            super.onAuthenticationError(errorCode, errString)
            Timber.d("finger print error!")
            // 退出指纹识别页面
            fingerPrintDialog?.dismiss()
            // Shows the manual choice after any sensor error, including one reported after this
            // screen's own cancel.
            showManualSelectDialog()
        }

        override fun onAuthenticationHelp(helpCode: Int, helpString: CharSequence) {
            super.onAuthenticationHelp(helpCode, helpString)

            Timber.d("finger print on help! id = $helpCode, msg = $helpString")
            // 此类设备上忽略帮助提示，继续识别
            if (DeviceCompat.isSpecialDevice()) return
            // 退出指纹识别页面
            fingerPrintDialog?.dismiss()
            showManualSelectDialog()
        }

        override fun onAuthenticationSucceeded(result: FingerprintManagerCompat.AuthenticationResult) {
            super.onAuthenticationSucceeded(result)

            Timber.d("finger print succeeded!")
            // 指纹解锁成功
            fingerPrintDialog?.dismiss()

            // A match can arrive while the manual dialog is open, so both dialogs are closed
            // before the result is recorded.
            manualSelectDialog?.dismiss()
            updateFunctionChecks(listOf(StatusResult.NORMAL.code), listOf(FunctionCheckModel.FunctionCheckModelState.STATE_NORMAL))

            finish()
        }

    }

    private fun showNoneEnrolledDialog() {

        JdxCheckAlertDialog.newInstance()
            .setTitle(R.string.phone_check_finger_print)
            .setMessage(R.string.phone_check_finger_print_none_enrolled_tip_msg)
            .setNegative(android.R.string.cancel, {
                // Declining to enrol falls back to marking the result by hand.
                showManualSelectDialog()
            })
            .setPositive(R.string.common_to_settings, {
                // For example, a device that is not special on API 28 opens
                // ACTION_FINGERPRINT_ENROLL, while a special device on any level opens the general
                // settings screen.
                val intent = when {
                    DeviceCompat.isSpecialDevice() -> Intent(Settings.ACTION_SETTINGS)
                    Build.VERSION.SDK_INT >= Build.VERSION_CODES.P -> Intent(Settings.ACTION_FINGERPRINT_ENROLL)
                    else -> Intent(Settings.ACTION_SETTINGS)
                }

                // If no activity handles the chosen intent, the general settings screen is opened
                // instead.
                try {
                    startActivity(intent)
                } catch (e: Exception) {
                    Timber.e(e, "open finger print management")
                    startActivity(Intent(Settings.ACTION_SETTINGS))
                }
            })
            .apply {
                isCancelable = false
                show(supportFragmentManager, "fingerprint_setting_dialog")
            }

    }

}
