/*
 * Runs a microphone check. Once RECORD_AUDIO is held, it records to a WAV file in app-specific
 * external storage, and when the countdown timer finishes it stops the recorder and plays the file
 * back. The permission flow goes through requestAudioPermission and the EasyPermissions callbacks,
 * all keyed by request code 1366, and every route into recording ends in startRecording. That
 * method creates recorder and player and starts the timer whose finish lambda uses them. Finished
 * playback is the only path that reports NORMAL; every failure goes through reportAbnormal, which
 * closes the screen.
 */
package com.qualador.jdxzs.phone.check.function_check

import android.Manifest
import android.annotation.SuppressLint
import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.View
import app.audio.stream.AudioPlayer
import app.audio.stream.AudioRecorder
import app.check.StatusResult
import app.check.util.CallbackCountDownTimer
import app.util.android.toAppDetailSettings
import com.qualador.jdxzs.base.widgets.JdxCheckAlertDialog
import com.qualador.jdxzs.common.models.FunctionCheckModel
import com.qualador.jdxzs.phone.check.R
import com.alibaba.android.arouter.facade.annotation.Route
import com.blankj.utilcode.util.FileUtils
import com.blankj.utilcode.util.ToastUtils
import com.bumptech.glide.Glide
import kotlinx.android.synthetic.main.activity_main_mic.*
import pub.devrel.easypermissions.EasyPermissions
import timber.log.Timber

@Route(path = "/phone_check/main_mic_activity")
class MainMicActivity : BaseDialogFunctionCheckActivity(),
    EasyPermissions.PermissionCallbacks,
    EasyPermissions.RationaleCallbacks {

    /**
     * Lazy, so getExternalFilesDir is only called once the activity exists; every run uses this
     * same path.
     */
    private val filePath by lazy {
        "${getExternalFilesDir("")?.absolutePath}/main_mic_record.wav"
    }

    private var recorder: AudioRecorder? = null
    private var player: AudioPlayer? = null

    // Records for 3 seconds, then plays the recording back
    private val countdownTimer by lazy {
        CallbackCountDownTimer(3000, 1000, {
            // A recording that does not finish, or one that leaves an empty file, fails the check
            // without any playback.
            if (recorder?.finishRecording() == true) {
                if (FileUtils.getLength(filePath) > 0) {
                    iv_talk?.visibility = View.GONE
                    iv_playing?.visibility = View.VISIBLE
                    main_mic_title.text = getString(R.string.audio_talking)
                    val fileSize = FileUtils.getSize(filePath)
                    // Removes the third-to-last character and keeps the rest; e.g. a size string
                    // "1.234KB" (length 7) becomes "1.23" + "KB" = "1.23KB".
                    val fileInfo = fileSize.substring(0, fileSize.length - 3) +
                        fileSize.substring(fileSize.length - 2, fileSize.length)
                    main_mic_tips.text = getString(R.string.file_size, fileInfo)
                    player?.startPlayback(filePath, object : AudioPlayer.PlayerCallback {
                        override fun onError() {
                            ToastUtils.showShort(R.string.audio_track_error)
                            reportAbnormal()
                        }

                        // Reaching the end of playback is the only place this screen marks the
                        // check NORMAL.
                        override fun onComplete() {
                            updateFunctionChecks(
                                values = listOf(StatusResult.NORMAL.code),
                                states = listOf(FunctionCheckModel.FunctionCheckModelState.STATE_NORMAL)
                            )
                            finish()
                        }
                    })
                } else {
                    reportAbnormal()
                }
            } else {
                reportAbnormal()
            }
        }, {
            // Adding one after integer division shows the seconds left rounded up; e.g. 2999 ms
            // gives 2999 / 1000 + 1 = 3.
            main_mic_tips.text = getString(R.string.please_talk, (it / 1000 + 1).toString())
        })
    }

    /**
     * Orientation is left unspecified on API 26 exactly; every other level locks the screen to
     * portrait.
     */
    @SuppressLint("SourceLockedOrientationActivity")
    override fun getScreenOrientation() =
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED else ActivityInfo.SCREEN_ORIENTATION_PORTRAIT

    override fun getLayoutResId(): Int {
        return R.layout.activity_main_mic
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Returning with request code 903 re-runs the permission check, so a permission granted
        // outside the app starts recording without reopening the screen.
        if (requestCode == 903) {
            requestAudioPermission()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestAudioPermission()
    }

    override fun onDestroy() {
        // Leaving within the recording window stops the timer and frees the microphone.
        countdownTimer.cancel()
        if (recorder?.recording == true) recorder?.finishRecording()
        super.onDestroy()
    }

    override fun onRationaleDenied(requestCode: Int) {
        // Only shows a toast; the activity stays open and no result is written.
        if (requestCode == 1366) {
            com.hjq.toast.ToastUtils.show(R.string.common_mic_perm_denied)
        }
    }

    override fun onRationaleAccepted(requestCode: Int) {
    }

    override fun onPermissionsDenied(requestCode: Int, perms: MutableList<String>) {
        if (requestCode == 1366) {
            // After the user chooses never to be asked again, a new request is refused at once, so
            // a dialog offers the settings screen instead; cancelling it reports the check
            // abnormal.
            if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
                JdxCheckAlertDialog.newInstance()
                    .setTitle(R.string.phone_check_audio_record)
                    .setMessage(R.string.phone_check_audio_record_rationale_msg)
                    .setNegative(R.string.cancel) {
                        Timber.d("audio record permission denied")
                        com.hjq.toast.ToastUtils.show(R.string.common_mic_perm_denied)
                        reportAbnormal()
                    }
                    .setPositive(R.string.common_to_settings) {
                            toAppDetailSettings()
                        }
                    .show(supportFragmentManager, "audio_record_perm_request_dialog")
            } else {
                // A plain denial asks again right away, so the prompt repeats until the user
                // grants it or denies it permanently.
                requestAudioPermission()
            }
        }
    }

    override fun onPermissionsGranted(requestCode: Int, perms: MutableList<String>) {
        if (requestCode == 1366) {
            startRecording()
        }
    }

    private fun startRecording() {
        try {
            view_content?.visibility = View.VISIBLE
            Glide.with(this)
                    .load(R.drawable.ic_talking)
                    .into(iv_talk)
            Glide.with(this)
                    .load(R.drawable.ic_playing)
                    .into(iv_playing)
            iv_talk?.visibility = View.VISIBLE
            iv_playing?.visibility = View.GONE
            recorder = AudioRecorder()
            player = AudioPlayer()
            // The timer starts before the recorder, so the 3-second window also covers recorder
            // setup.
            countdownTimer.start()
            recorder?.startRecording(filePath, object : AudioRecorder.RecorderCallback {
                override fun onError() {
                    reportAbnormal()
                }

                // Left empty because the timer's finish lambda, not this callback, decides the
                // result.
                override fun onComplete() {
                }
            })
        } catch (e: Exception) {
            // Any exception from the views, Glide or the audio classes ends the check as abnormal.
            Log.e("MainMicActivity", e.toString())
            reportAbnormal()
        }
    }

    /**
     * Shared by every failure path: writes one ABNORMAL value and state, then closes the screen.
     */
    private fun reportAbnormal() {
        updateFunctionChecks(
            values = listOf(StatusResult.ABNORMAL.code),
            states = listOf(FunctionCheckModel.FunctionCheckModelState.STATE_ABNORMAL)
        )
        finish()
    }

    private fun requestAudioPermission() {
        // If the permission is already held, recording starts at once; otherwise the answer
        // arrives in onPermissionsGranted or onPermissionsDenied with code 1366.
        if (EasyPermissions.hasPermissions(this, Manifest.permission.RECORD_AUDIO)) {
            startRecording()
        } else {
            EasyPermissions.requestPermissions(
                this, getString(R.string.phone_check_audio_record_rationale_msg),
                1366,
                Manifest.permission.RECORD_AUDIO
            )
        }
    }
}
