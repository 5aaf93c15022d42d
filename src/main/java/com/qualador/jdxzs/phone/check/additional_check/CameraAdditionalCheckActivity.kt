/*
 * Runs a timed camera stress check: once camera permission is held, it binds the back camera
 * (CameraX on Lollipop and later, the legacy Camera API below), then shows a dialog for picking a
 * duration, then takes pictures back to back while a countdown runs. Each finished capture calls
 * startCapture() again, so the loop keeps going until the finishing, stopped or paused guards end
 * it. When the countdown ends it sets stopped and opens a dialog where the user reports a normal
 * or abnormal outcome. Each reported outcome is written to FunctionCheckViewModel as a
 * PerformanceResult before the activity finishes. onStop pauses the loop and cancels the
 * countdown, and onResume restarts both after a short delay.
 */
package com.qualador.jdxzs.phone.check.additional_check

import android.Manifest
import android.content.Intent
import android.hardware.Camera
import android.media.AudioManager
import android.media.MediaActionSound
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView

import androidx.activity.viewModels
import androidx.camera.view.PreviewView
import androidx.core.content.ContextCompat

import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageCapture
import androidx.camera.core.ImageCaptureException
import androidx.camera.core.ImageProxy
import androidx.camera.core.Preview
import androidx.camera.core.TorchState
import androidx.camera.lifecycle.ProcessCameraProvider

import com.qualador.jdxzs.base.widgets.JdxCheckAlertDialog
import com.qualador.jdxzs.common.base.BaseActivity
import com.qualador.jdxzs.phone.check.R
import com.qualador.jdxzs.phone.check.widgets.CameraPreview
import com.alibaba.android.arouter.facade.annotation.Route
import com.hjq.toast.ToastUtils

import app.check.PerformanceResult
import app.check.mapping.DeviceInfo
import app.util.android.lightStatusBar
import app.util.android.toAppDetailSettings
import app.check.util.CallbackCountDownTimer
import app.check.util.TimeFormatter
import e.a.b.b.viewmodel.FunctionCheckViewModel
import e.a.b.b.viewmodel.ViewModelFactory

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

import kotlinx.android.synthetic.main.activity_camera_additional_check.*
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import pub.devrel.easypermissions.EasyPermissions

import logging.util.Logger

/**
 * Registered with ARouter under this path so other modules can open the check by route.
 */
@Route(path = "/phone_check/camera_additional_check_activity")
class CameraAdditionalCheckActivity : BaseActivity(), EasyPermissions.PermissionCallbacks, EasyPermissions.RationaleCallbacks, View.OnClickListener {
    override fun getLayoutResId(): Int = R.layout.activity_camera_additional_check

    override fun hasToolbar(): Boolean = false

    /**
     * Legacy camera, opened and used only below Lollipop; releaseCamera() stops and releases it.
     */
    @Suppress("DEPRECATION")
    private var camera: Camera? = null

    /**
     * Camera returned by bindToLifecycle on Lollipop and later; takePicture() and
     * showCompleteDialog() use it to switch the torch.
     */
    private var boundCamera: androidx.camera.core.Camera? = null

    /**
     * Rebuilt on every startCamera() call; takePicture() does nothing on the CameraX path while it
     * is null.
     */
    private var imageCapture: ImageCapture? = null

    /**
     * Receives each PerformanceResult recorded here through updateResult().
     */
    private val viewModel: FunctionCheckViewModel by viewModels { ViewModelFactory.getInstance() }

    private var countingDownTimer: CallbackCountDownTimer? = null
    /**
     * Set by onStop() when a running loop must wait for onResume(); startCapture() cancels the
     * countdown and returns while it is true.
     */
    private var paused: Boolean = false
    /**
     * Set once when the countdown finishes and never cleared, so every later startCapture()
     * returns at once.
     */
    private var stopped: Boolean = false
    /**
     * Becomes true as soon as startCamera() has scheduled or done the bind; releaseCamera() resets
     * it.
     */
    private var started: Boolean = false

    // Set in onStop, while the capture loop runs, so that onResume restarts it.
    private var restartOnResume: Boolean = false

    /**
     * Runs the CameraX capture callbacks, so mImageCaptureCallback and the startCapture() it calls
     * run off the main thread; releaseCamera() shuts it down.
     */
    private val executor by lazy { Executors.newCachedThreadPool() }
    /**
     * Kept as a Lazy value rather than a delegate so startCamera() can attach a listener to the
     * provider future itself.
     */
    private val cameraProviderFuture = lazy { ProcessCameraProvider.getInstance(this@CameraAdditionalCheckActivity) }
    /**
     * get() waits for the future; startCamera() reads this only inside the future's listener, when
     * the future has completed.
     */
    private val cameraProvider by lazy { cameraProviderFuture.value.get() }
    private val shutterSound by lazy { MediaActionSound() }

    /**
     * One PreviewView instance is reused; startCamera() removes it from the container and adds it
     * again on each call.
     */
    private val previewView by lazy { PreviewView(this@CameraAdditionalCheckActivity) }
    /**
     * Drives the CameraX loop: each result, success or error, leads back into startCapture(),
     * which decides whether another picture is taken.
     */
    private val mImageCaptureCallback by lazy {
        object : ImageCapture.OnImageCapturedCallback() {
            override fun onCaptureSuccess(image: ImageProxy) {
                super.onCaptureSuccess(image)
                Logger.debug("Image capture success!")
                // The ImageProxy has to be closed so CameraX can hand out its buffer again; the
                // image content itself is never read.
                image.close()
                startCapture()
            }

            /**
             * An error only restarts the loop while permission is held; otherwise
             * checkCameraPermission() has already asked for it again.
             */
            override fun onError(e: ImageCaptureException) {
                super.onError(e)
                Logger.error(e, "Image capture error")
                if (checkCameraPermission()) {
                    startCapture()
                }
            }
        }
    }

    /**
     * Two minutes until the dialog sets a duration; each countdown tick then overwrites it with
     * the time left.
     */
    private var checkDurationMillis: Long = TimeUnit.MINUTES.toMillis(2)

    /**
     * Delayed restart started by onResume(); onStop() disposes it so it cannot fire after the
     * activity has stopped.
     */
    private var resumeDisposable: Disposable? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        lightStatusBar(false)
        // Puts audio into normal mode with the speakerphone on before any shutter sound is played;
        // nothing happens when no AudioManager is returned.
        DeviceInfo.getValue().getAudioManager()?.let { am ->
            am.mode = AudioManager.MODE_NORMAL
            am.isSpeakerphoneOn = true
        }
        // Shows the full duration before any countdown exists, formatted from the two-minute
        // default.
        camera_additional_check_timer?.text = TimeFormatter.companion.formatDuration(checkDurationMillis, false, true, false)
        // The pause control acts like the back key, so leaving through it records QUITE.
        camera_additional_check_pause?.setOnClickListener { onBackPressed() }
        camera_additional_check_abnormal_1?.setOnClickListener(this)
        camera_additional_check_abnormal_2?.setOnClickListener(this)
        // Without permission a request is made instead, and onPermissionsGranted() runs the same
        // startCamera and dialog sequence.
        if (checkCameraPermission()) {
            startCamera {
                showStartDialog()
            }
        }
    }

    @Synchronized
    private fun startCamera(onStarted: (() -> Unit)?) {
        Logger.debug("start camera!")
        try {
            synchronized(started) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // View changes are sent to the UI thread because startCapture() can call this
                    // from a capture executor thread.
                    runOnUiThread {
                        camera_additional_check_preview?.run {
                            removeAllViews()
                            addView(previewView)
                        }
                    }
                    // The provider may not be ready yet, so binding waits for its future and runs
                    // on the main executor.
                    cameraProviderFuture.value.addListener(Runnable {
                        val preview = Preview.Builder()
                                .build()
                                .apply {
                                    setSurfaceProvider(previewView.surfaceProvider)
                                }

                        // CAPTURE_MODE_MINIMIZE_LATENCY favours fast back-to-back captures over
                        // image quality, which suits a loop that discards each image.
                        imageCapture = ImageCapture.Builder().apply { setCaptureMode(ImageCapture.CAPTURE_MODE_MINIMIZE_LATENCY) }.build()

                        try {
                            // Unbinding first lets a repeat call bind new preview and capture use
                            // cases without clashing with the old ones.
                            cameraProvider.unbindAll()
                            // Binding to this activity's lifecycle lets CameraX stop and start the
                            // camera along with it.
                            cameraProvider.bindToLifecycle(this@CameraAdditionalCheckActivity, CameraSelector.DEFAULT_BACK_CAMERA, preview, imageCapture).apply {
                                boundCamera = this
                            }
                            onStarted?.invoke()
                        } catch (e: Exception) {
                            Logger.error(e, "start camera above lollipop")
                            finish()
                        }
                    }, ContextCompat.getMainExecutor(this))
                } else {
                    // A null camera means openLegacyCamera() failed and already called finish(),
                    // so no preview is added and onStarted is skipped.
                    openLegacyCamera()?.let { c ->
                        camera = c
                        val cPreview = CameraPreview(this).apply {
                            setCamera(c)
                        }
                        camera_additional_check_preview?.run {
                            removeAllViews()
                            addView(cPreview)
                        }
                        onStarted?.invoke()
                    }
                }
                // On the CameraX path this is set before the listener has bound anything, so
                // started does not mean the camera is ready.
                started = true
            }
        } catch (e: Exception) {
            Logger.error(e, "open camera")
            finish()
        }
    }

    /**
     * Opens the default camera with continuous-picture focus, portrait scene and flash on; any
     * failure is logged, the activity finishes and null is returned.
     */
    @Suppress("DEPRECATION")
    private fun openLegacyCamera(): Camera? = try {
        Camera.open().apply {
            val parameters = parameters
            parameters.focusMode = Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE
            parameters.sceneMode = Camera.Parameters.SCENE_MODE_PORTRAIT
            parameters.flashMode = Camera.Parameters.FLASH_MODE_ON
            setParameters(parameters)
        }
    } catch (e: Exception) {
        Logger.error(e, "open camera")
        finish()
        null
    }

    /**
     * Check if camera permission is available, requesting it when missing.
     */
    private fun checkCameraPermission(): Boolean {
        // Returns true only when CAMERA is already granted; otherwise it starts the request and
        // the result comes back through the EasyPermissions callbacks.
        return if (EasyPermissions.hasPermissions(this, Manifest.permission.CAMERA)) {
            Logger.debug("already has camera permission")
            true
        } else {
            Logger.debug("start request camera permission")
            // 2182 is the request code of the camera permission request
            EasyPermissions.requestPermissions(this, getString(R.string.phone_check_camera_additional_check_perm_rationale_msg), 2182, Manifest.permission.CAMERA)
            false
        }
    }

    /**
     * Show start dialog for user to select check duration.
     */
    private fun showStartDialog() {
        // Posted to the preview's queue so the dialog is shown from the main thread after the
        // current work, including when startCamera() invokes this during onCreate().
        camera_additional_check_preview?.post {
            val select = CameraAdditionalCheckDurationSelect.newInstance()
            select.setCloseCallback {
                finish()
            }
            // The start callback records FPS_LOST and finishes without running the capture loop.
            select.setStartCallback {
                viewModel.updateResult(PerformanceResult.FPS_LOST)
                finish()
            }
            // Choosing a duration replaces the two-minute default and starts the loop; the first
            // startCapture() also creates the countdown.
            select.setDurationCallback { duration ->
                Logger.debug("camera check duration = $duration")
                checkDurationMillis = duration
                if (checkCameraPermission()) {
                    startCapture()
                }
            }
            select.show(supportFragmentManager, "camera_additional_check_start_dialog")
        }
    }

    /**
     * Pop up the complete dialog for the user to report the check result.
     */
    private fun showCompleteDialog() {
        // The torch or flash is switched off when the check ends, because takePicture() turns it
        // on for every capture.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            boundCamera?.cameraControl?.enableTorch(false)
        } else {
            camera?.apply {
                parameters?.let {
                    it.flashMode = Camera.Parameters.FLASH_MODE_OFF
                    parameters = it
                }
            }
        }
        val view = LayoutInflater.from(this)
                .inflate(R.layout.camera_additional_check_complete_dialog_layout, null)

        view.findViewById<TextView>(R.id.camera_additional_check_abnormal1)?.setOnClickListener(this)
        view.findViewById<TextView>(R.id.camera_additional_check_abnormal2)?.setOnClickListener(this)
        view.findViewById<TextView>(R.id.camera_additional_check_normal)?.setOnClickListener(this)

        // Not cancelable, so the dialog is left only through one of its three buttons, which
        // onClick() maps to a result.
        JdxCheckAlertDialog.newInstance()
                .setContentView(view)
                .apply { isCancelable = false }
                .show(supportFragmentManager, "camera_additional_check_complete_dialog")
    }

    /**
     * Capture image start indicator.
     * Check camera started state and timer state.
     */
    @Synchronized
    private fun startCapture() {
        // The guards run in this order: a finishing or destroyed activity, a completed countdown,
        // then a pause, which also cancels the countdown so onResume() can rebuild it.
        if (isFinishing) return
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && isDestroyed) return
        Logger.debug("capture finished = $stopped")
        if (stopped) return
        Logger.debug("capture paused = $paused")
        if (paused) {
            cancelTimer()
            return
        }
        Logger.debug("camera started = $started")
        // When the camera is not yet started, it is bound first and the first picture and
        // countdown follow in onStarted.
        if (!started) {
            startCamera {
                takePicture()
                startTimer()
            }
        } else {
            takePicture()
            startTimer()
        }
    }

    /**
     * Start counting-down timer.
     */
    private fun startTimer() {
        // Launched on the main dispatcher because startCapture() can arrive from the capture
        // executor, and the tick callback writes to a view.
        CoroutineScope(Dispatchers.Main).launch {
            // startCapture() runs once per picture, so the timer is only created while none
            // exists. Repeated calls therefore never restart the countdown.
            // Nor while paused: a launch still queued when onStop() cancelled the timer restarted it.
            if (countingDownTimer == null && !paused) {
                countingDownTimer = CallbackCountDownTimer(checkDurationMillis,
                        1_000L, {
                    // Setting stopped makes the next startCapture() from a pending capture return,
                    // which ends the loop before the dialog is used.
                    stopped = true
                    showCompleteDialog()
                }, { ms ->
                    checkDurationMillis = ms
                    // The remaining time from each tick is written back to checkDurationMillis, so
                    // a timer re-created after cancelTimer() continues from the last tick instead
                    // of the full duration. For example, with 120000 ms chosen and the app stopped
                    // after 45 ticks, the next timer starts from about 75000 ms.
                    camera_additional_check_timer?.text = TimeFormatter.companion.formatDuration(checkDurationMillis, false, true, false)
                }).apply { start() }
            }
        }
    }

    /**
     * Capture an image and play the shutter sound.
     */
    private fun takePicture() {
        // On the CameraX path the torch is checked before every capture and only switched on while
        // it reports OFF.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Logger.debug("mImageCapture is null? = ${imageCapture == null}")
            imageCapture?.apply {
                boundCamera?.let {
                    if (it.cameraInfo.torchState.value == TorchState.OFF) {
                        it.cameraControl.enableTorch(true)
                    }
                }
                shutterSound.play(MediaActionSound.SHUTTER_CLICK)
                // The in-memory capture result is delivered on the executor to
                // mImageCaptureCallback, which closes it and loops.
                takePicture(executor, mImageCaptureCallback)
            }
        } else {
            camera?.apply {
                // Legacy path: the shutter callback plays the sound, no raw callback is set, and
                // the JPEG callback restarts the preview, which the legacy API stops after a
                // picture, before looping.
                takePicture({
                    shutterSound.play(MediaActionSound.SHUTTER_CLICK)
                }, null, { _, _ ->
                    Logger.debug("picture taken!")
                    camera?.startPreview()
                    startCapture()
                })
            }
        }
    }

    /**
     * A permanent denial leads to a dialog offering app settings or quitting; any other denial
     * just asks again.
     */
    override fun onPermissionsDenied(requestCode: Int, perms: MutableList<String>) {
        when (requestCode) {
            2182 -> {
                Logger.warn("camera permission denied!")
                if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
                    JdxCheckAlertDialog.newInstance()
                            .setMessage(R.string.phone_check_camera_additional_check_perm_rationale_msg)
                            .setNegative(R.string.cancel) {
                                ToastUtils.show(R.string.common_camera_perm_denied)
                                finish()
                            }
                            .setPositive(R.string.common_to_settings) {
                                toAppDetailSettings()
                            }
                            .show(supportFragmentManager, "camera_perm_request_dialog")
                } else {
                    checkCameraPermission()
                }
            }
        }
    }

    /**
     * Same sequence as onCreate() once permission arrives: bind the camera, then ask for the
     * duration.
     */
    override fun onPermissionsGranted(requestCode: Int, perms: MutableList<String>) {
        if (requestCode == 2182) {
            Logger.debug("camera permission granted!")
            startCamera {
                showStartDialog()
            }
        }
    }

    override fun onRationaleAccepted(requestCode: Int) {
        Logger.debug("onRationaleAccepted")
    }

    /**
     * Refusing the rationale ends the check with a toast and no recorded result.
     */
    override fun onRationaleDenied(requestCode: Int) {
        Logger.debug("onRationaleDenied")
        when (requestCode) {
            2182 -> {
                ToastUtils.show(R.string.common_camera_perm_denied)
                finish()
            }
        }
    }

    /**
     * Buttons on the screen and in the complete dialog share results: abnormal_1 and abnormal1
     * record FPS_LOST, abnormal_2 and abnormal2 record TEMPERATURE_HIGH, and normal records
     * NORMAL.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.camera_additional_check_abnormal_1, R.id.camera_additional_check_abnormal1 -> {
                viewModel.updateResult(PerformanceResult.FPS_LOST)
                finish()
            }
            R.id.camera_additional_check_abnormal_2, R.id.camera_additional_check_abnormal2 -> {
                viewModel.updateResult(PerformanceResult.TEMPERATURE_HIGH)
                finish()
            }
            R.id.camera_additional_check_normal -> {
                viewModel.updateResult(PerformanceResult.NORMAL)
                finish()
            }
            else -> {
            }
        }
    }

    /**
     * For request code 903 the permission is checked again and, if held, the camera and duration
     * dialog start as in onCreate().
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            903 -> {
                if (checkCameraPermission()) {
                    startCamera {
                        showStartDialog()
                    }
                }
            }
        }
    }

    /**
     * QUITE is recorded before super handles the back press, so leaving early still reports a
     * result.
     */
    override fun onBackPressed() {
        viewModel.updateResult(PerformanceResult.QUITE)
        super.onBackPressed()
    }

    override fun onResume() {
        super.onResume()
        if (restartOnResume) {
            // Restarts 800 ms after resuming, delivered on the main thread; the error path does
            // the same so a failed timer still restarts the loop.
            resumeDisposable = Observable
                    .timer(800, TimeUnit.MILLISECONDS)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({
                        paused = false
                        restartOnResume = false
                        if (checkCameraPermission()) {
                            startCapture()
                        }
                    }, {
                        Logger.error(it, "resume capture")
                        paused = false
                        restartOnResume = false
                        if (checkCameraPermission()) {
                            startCapture()
                        }
                    })
        }
    }

    /**
     * Example: after choosing a duration the countdown exists, so restartOnResume and paused
     * become true and the next capture callback ends the loop; before any choice both stay false.
     */
    override fun onStop() {
        // Disposing a pending restart is safe to lose because restartOnResume keeps its true value
        // through the OR below, so the next onResume() schedules it again.
        resumeDisposable?.dispose()
        // Only a running capture loop (its countdown exists), or one still waiting for onResume(),
        // is restarted; before the duration is chosen there is none to restart.
        restartOnResume = restartOnResume || countingDownTimer != null
        cancelTimer()
        paused = restartOnResume
        super.onStop()
    }

    override fun onDestroy() {
        // The camera is released before the countdown is cancelled; started is reset even if
        // releasing throws.
        releaseCamera()
        cancelTimer()
        super.onDestroy()
    }

    /**
     * Legacy path clears the preview display, stops the preview and releases the camera; the
     * CameraX path unbinds everything and shuts down the capture executor. Both release the
     * shutter sound.
     */
    private fun releaseCamera() {
        try {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                camera?.apply {
                    setPreviewDisplay(null)
                    stopPreview()
                    release()
                }
            } else {
                cameraProvider.unbindAll()
                executor.shutdown()
            }
            shutterSound.release()
        } catch (e: Exception) {
            Logger.error(e, "destroy camera")
        } finally {
            started = false
        }
    }

    /**
     * Clearing the field lets startTimer() create a new countdown, which resumes from the last
     * tick's checkDurationMillis.
     */
    private fun cancelTimer() {
        countingDownTimer?.cancel()
        countingDownTimer = null
    }

}
