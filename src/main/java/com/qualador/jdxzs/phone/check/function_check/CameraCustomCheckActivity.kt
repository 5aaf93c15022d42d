/*
 * Runs a manual camera check: it asks for the camera permission, shows a live CameraX preview,
 * takes one photo and then lets the user pick a result that is reported through
 * updateFunctionChecks before the screen closes. The camera kind from the intent chooses the title
 * and which set of result buttons is visible. Startup runs in order: permission check, camera
 * provider future, and a listener that binds preview and capture to this activity's lifecycle.
 * Photo saving calls back on a private single-thread executor, and UI changes are sent back to the
 * main thread. Camera failures anywhere are turned into one abnormal result.
 */
package com.qualador.jdxzs.phone.check.function_check

import android.Manifest
import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.AbsoluteSizeSpan
import android.text.style.StyleSpan
import android.util.Size
import android.view.MenuItem
import android.view.View

import androidx.core.content.ContextCompat

import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageCapture
import androidx.camera.core.ImageCaptureException
import androidx.camera.core.Preview
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.core.view.isGone
import androidx.core.view.isVisible

import app.check.BackCameraResult
import app.check.FrontCameraResult
import app.check.util.CameraType
import app.util.android.lightStatusBar
import app.util.android.toAppDetailSettings
import app.base.common.event.check.phone.BackPressedEvent

import com.qualador.jdxzs.base.widgets.JdxCheckAlertDialog
import com.qualador.jdxzs.common.models.FunctionCheckModel
import com.qualador.jdxzs.phone.check.R
import com.qualador.jdxzs.phone.check.base.BaseSpecifiedFunctionCheckActivity
import com.alibaba.android.arouter.facade.annotation.Route
import com.bumptech.glide.Glide
import com.google.common.util.concurrent.ListenableFuture
import com.hjq.toast.ToastUtils
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper

import kotlinx.android.synthetic.main.activity_camera_custom_check.*

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import org.greenrobot.eventbus.EventBus

import pub.devrel.easypermissions.EasyPermissions

import timber.log.Timber

import java.io.File
import java.util.concurrent.ExecutionException
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

@Route(path = "/phone_check/camera_check_custom_activity")
class CameraCustomCheckActivity : BaseSpecifiedFunctionCheckActivity(),
        EasyPermissions.PermissionCallbacks, EasyPermissions.RationaleCallbacks {

    /**
     * Falls back to the front camera when the extra is missing, so updateTitleAndOptions and
     * reportCameraError treat a bare launch as a front camera check.
     */
    private val cameraType: CameraType by lazy {
        intent.getSerializableExtra("key_camera_type") as CameraType? ?: CameraType.CAMERA_TYPE_FRONT
    }
    /**
     * Null when the caller passed no model; onBackPressed then reports a null value with the
     * default state.
     */
    private val checkModel: FunctionCheckModel? by lazy {
        intent.getParcelableExtra<FunctionCheckModel>("key_camera_value")
    }

    /**
     * Only thread that runs ImageCapture callbacks; releaseCamera shuts it down, so releaseCamera
     * needs to run after the photo is saved or when the screen is destroyed.
     */
    private val cameraExecutor: ExecutorService by lazy { Executors.newSingleThreadExecutor() }

    private val cameraProviderFuture: ListenableFuture<ProcessCameraProvider> by lazy {
        ProcessCameraProvider.getInstance(this)
    }

    /**
     * Reads the future's result, which can block; it is first touched inside the listener in
     * startCamera, after the future has completed.
     */
    private val cameraProvider: ProcessCameraProvider by lazy {
        cameraProviderFuture.get()
    }

    private val preview: Preview by lazy { Preview.Builder().build() }
    /**
     * The callbacks run on cameraExecutor, not the UI thread, so every view change is posted
     * through a main-dispatcher coroutine.
     */
    private val imageSavedCallback by lazy {
        object : ImageCapture.OnImageSavedCallback {
            override fun onImageSaved(outputFileResults: ImageCapture.OutputFileResults) {
                // When no file was recorded, a successful save changes nothing on screen.
                photoFile?.let { file ->
                    GlobalScope.launch(Dispatchers.Main) {
                        // Hides the shutter and live preview and shows the result buttons, then
                        // unbinds the camera before showing the saved photo, so only one photo is
                        // taken per visit.
                        camera_shot.visibility = View.GONE
                        camera_check_options.visibility = View.VISIBLE
                        camera_capture_preview.visibility = View.GONE
                        camera_capture_image_layout.visibility = View.VISIBLE
                        releaseCamera()
                        Glide.with(this@CameraCustomCheckActivity).load(file).into(camera_capture_image)
                    }
                }
            }

            override fun onError(exception: ImageCaptureException) {
                reportCameraError()
            }
        }
    }
    /**
     * Built on first use, which is the bind in startCamera, when the preview view may not have a
     * size yet; a zero or missing size becomes 1080. The width is capped at 1080 and the height
     * scaled to keep the aspect ratio: a 1440x2560 preview gives 1080x1920, while 720x1280 stays
     * 720x1280.
     */
    private val imageCapture: ImageCapture? by lazy {
        try {
            val width = camera_capture_preview?.width?.let { if (it <= 0) 1080 else it } ?: 1080
            val height = camera_capture_preview?.height?.let { if (it <= 0) 1080 else it } ?: 1080
            val finalWidth = Math.min(width, 1080)
            val finalHeight = height * finalWidth / width
            ImageCapture.Builder().apply {
                setFlashMode(ImageCapture.FLASH_MODE_AUTO)
                setCaptureMode(ImageCapture.CAPTURE_MODE_MINIMIZE_LATENCY)
                setTargetResolution(Size(finalWidth, finalHeight))
            }.build()
        } catch (e: Exception) {
            e.printStackTrace()
            reportCameraError()
            null
        }
    }

    private var photoFile: File? = null

    override fun getLayoutResId() = R.layout.activity_camera_custom_check

    /**
     * Every startup step shares one catch, so a failure in super, title or view setup is reported
     * as a camera error rather than crashing the screen.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        try {
            super.onCreate(savedInstanceState)
            updateTitleAndOptions()
            setupViews()
            // Without the permission, startCamera waits for onPermissionsGranted or
            // onActivityResult.
            if (checkCameraPermission()) startCamera()
        } catch (e: Exception) {
            reportCameraError()
        }
    }

    /**
     * The real work runs in the listener on the main executor once the provider is ready; the
     * catch blocks cover only the listener registration.
     */
    private fun startCamera() {
        try {
            cameraProviderFuture.addListener({
                // Clears earlier bindings so that a repeat call, for example after the permission
                // is granted again, starts from a clean state.
                cameraProvider.unbindAll()
                preview.setSurfaceProvider(camera_capture_preview.surfaceProvider)
                cameraProvider.bindToLifecycle(this, CameraSelector.DEFAULT_FRONT_CAMERA, preview, imageCapture)
            }, ContextCompat.getMainExecutor(this))
        } catch (e: IllegalArgumentException) {
            reportCameraError()
        } catch (e: ExecutionException) {
            reportCameraError()
        } catch (e: Exception) {
            reportCameraError()
        }
    }

    /**
     * The toolbar home button behaves like the system back button, and the menu tracking call is
     * made on both paths.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            onBackPressed()
            SensorsDataAutoTrackHelper.trackMenuItem(this, item)
            return true
        }
        val result = super.onOptionsItemSelected(item)
        SensorsDataAutoTrackHelper.trackMenuItem(this, item)
        return result
    }

    /**
     * Leaving without choosing a result reports the model's own value and state, or a null value
     * with STATE_DEFAULT when no model was passed, then posts BackPressedEvent and closes.
     */
    override fun onBackPressed() {
        when (checkModel) {
            null -> updateFunctionChecks(listOf(null), listOf(FunctionCheckModel.FunctionCheckModelState.STATE_DEFAULT))
            else -> checkModel?.let { updateFunctionChecks(listOf(it.value), listOf(it.state)) }
        }
        EventBus.getDefault().post(BackPressedEvent())
        finish()
    }

    /**
     * Safe to call from the capture executor because it switches to the main thread itself. It
     * picks the abnormal code by camera kind but does not close the screen.
     */
    private fun reportCameraError() {
        GlobalScope.launch(Dispatchers.Main) {
            ToastUtils.show(R.string.common_camera_error)
            updateFunctionChecks(
                    listOf(if (cameraType == CameraType.CAMERA_TYPE_FRONT) {
                        FrontCameraResult.FRONT_CAMERA_ABNORMAL.code
                    } else {
                        BackCameraResult.BACK_CAMERA_UNAVAILABLE.code
                    }),
                    listOf(FunctionCheckModel.FunctionCheckModelState.STATE_ABNORMAL)
            )
        }
    }

    /** 权限请求 start */
    private fun checkCameraPermission() =
            if (EasyPermissions.hasPermissions(this, Manifest.permission.CAMERA)) {
                true
            } else {
                // Request code 1910 ties this request to the handling in onPermissionsGranted,
                // onPermissionsDenied and onRationaleDenied.
                EasyPermissions.requestPermissions(this, getString(R.string.phone_check_camera_perm_rationale_msg), 1910, Manifest.permission.CAMERA)
                // False means the request is in progress and the answer comes later through the
                // EasyPermissions callbacks.
                false
            }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            // For request code 903 the permission is checked again, and the camera starts only if
            // the permission is now held; other codes are ignored.
            903 -> if (checkCameraPermission()) startCamera()
            else -> Unit
        }
    }


    override fun onRationaleAccepted(requestCode: Int) {
        Timber.d("onRationaleAccepted")
    }

    override fun onRationaleDenied(requestCode: Int) {
        Timber.d("onRationaleDenied")
        when (requestCode) {
            1910 -> {
                ToastUtils.show(R.string.common_camera_perm_denied)
            }
            else -> Unit
        }
    }

    override fun onPermissionsGranted(requestCode: Int, perms: List<String>) {
        when (requestCode) {
            1910 -> {
                // 权限请求成功
                startCamera()
            }
        }
    }

    override fun onPermissionsDenied(requestCode: Int, perms: List<String>) {
        when (requestCode) {
            1910 -> {
                // A permanent denial cannot be asked again at runtime, so the dialog offers either
                // app settings or giving up with an abnormal result.
                if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
                    // 勾选“不再提醒”后，弹窗重新索要权限
                    JdxCheckAlertDialog.newInstance()
                            .setMessage(R.string.phone_check_camera_perm_rationale_msg)
                            .setNegative(R.string.cancel) {
                                ToastUtils.show(R.string.common_camera_perm_denied)
                                updateFunctionChecks(listOf(if (cameraType == CameraType.CAMERA_TYPE_FRONT) {
                                    FrontCameraResult.FRONT_CAMERA_ABNORMAL.code
                                } else {
                                    BackCameraResult.BACK_CAMERA_UNAVAILABLE.code
                                }), listOf(FunctionCheckModel.FunctionCheckModelState.STATE_ABNORMAL))
                                // Cancelling reports the same abnormal code that reportCameraError
                                // would, then closes the screen.
                                finish()
                            }
                            .setPositive(R.string.common_to_settings) { toAppDetailSettings() }
                            .show(supportFragmentManager, "camera_perm_request_dialog")
                } else {
                    // 未勾选“不再提醒”，重新请求权限
                    checkCameraPermission()
                }
            }
        }
    }
    /** 权限请求 end */

    override fun onDestroy() {
        // Runs before super so the provider and executor are released while the activity is still
        // valid.
        releaseCamera()
        super.onDestroy()
    }

    private fun releaseCamera() {
        cameraProvider.unbindAll()
        cameraExecutor.shutdown()
    }

    private fun setupViews() {
        val cameraUnavailable = SpannableStringBuilder(getString(R.string.phone_check_camera_unavailable))
        // 设置标题大小
        val sizeSpan = AbsoluteSizeSpan(15, true)
        val styleSpan = StyleSpan(Typeface.BOLD)
        // Only the first two characters get the 15dp bold style. setSpan needs a string at least
        // two characters long, and a shorter one throws into the onCreate catch.
        cameraUnavailable.setSpan(sizeSpan, 0, 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        cameraUnavailable.setSpan(styleSpan, 0, 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

        camera_check_back_unavailable?.text = cameraUnavailable
        camera_check_front_abnormal?.text = cameraUnavailable
        camera_shot?.setOnClickListener {
            // A new timestamped file in app storage for each shot; it is set before takePicture so
            // the saved callback can load it.
            photoFile = File(filesDir, "jdx_${System.currentTimeMillis()}.jpg")
            val outputFileOptions = ImageCapture.OutputFileOptions.Builder(photoFile!!).build()
            imageCapture?.takePicture(outputFileOptions, cameraExecutor, imageSavedCallback)
            SensorsDataAutoTrackHelper.trackViewOnClick(it)
        }
        camera_check_front_abnormal?.setOnClickListener {
            // Each result button reports one code and one state and then closes; only the normal
            // buttons report STATE_NORMAL.
            updateFunctionChecks(listOf(FrontCameraResult.FRONT_CAMERA_ABNORMAL.code), listOf(FunctionCheckModel.FunctionCheckModelState.STATE_ABNORMAL))
            finish()
            SensorsDataAutoTrackHelper.trackViewOnClick(it)
        }
        camera_check_front_shake?.setOnClickListener {
            updateFunctionChecks(listOf(FrontCameraResult.FRONT_CAMERA_SHAKE.code), listOf(FunctionCheckModel.FunctionCheckModelState.STATE_ABNORMAL))
            finish()
            SensorsDataAutoTrackHelper.trackViewOnClick(it)
        }
        camera_check_front_normal?.setOnClickListener {
            updateFunctionChecks(listOf(FrontCameraResult.FRONT_CAMERA_NORMAL.code), listOf(FunctionCheckModel.FunctionCheckModelState.STATE_NORMAL))
            finish()
            SensorsDataAutoTrackHelper.trackViewOnClick(it)
        }
        camera_check_back_unavailable?.setOnClickListener {
            updateFunctionChecks(listOf(BackCameraResult.BACK_CAMERA_UNAVAILABLE.code), listOf(FunctionCheckModel.FunctionCheckModelState.STATE_ABNORMAL))
            finish()
            SensorsDataAutoTrackHelper.trackViewOnClick(it)
        }
        camera_check_back_fuzzy?.setOnClickListener {
            updateFunctionChecks(listOf(BackCameraResult.BACK_CAMERA_FUZZY.code), listOf(FunctionCheckModel.FunctionCheckModelState.STATE_ABNORMAL))
            finish()
            SensorsDataAutoTrackHelper.trackViewOnClick(it)
        }
        camera_check_back_shake?.setOnClickListener {
            updateFunctionChecks(listOf(BackCameraResult.BACK_CAMERA_SHAKE.code), listOf(FunctionCheckModel.FunctionCheckModelState.STATE_ABNORMAL))
            finish()
            SensorsDataAutoTrackHelper.trackViewOnClick(it)
        }
        camera_check_back_normal?.setOnClickListener {
            updateFunctionChecks(listOf(BackCameraResult.BACK_CAMERA_NORMAL.code), listOf(FunctionCheckModel.FunctionCheckModelState.STATE_NORMAL))
            finish()
            SensorsDataAutoTrackHelper.trackViewOnClick(it)
        }
    }

    override fun showHomeAsUp() = true

    private fun updateTitleAndOptions() {
        lightStatusBar(true)
        val isBackCamera = cameraType == CameraType.CAMERA_TYPE_BACK
        setTitle(if (isBackCamera) R.string.phone_check_back_camera else R.string.phone_check_front_camera)
        // Only one options group is shown: the back camera shows the back buttons and hides the
        // front ones, and any other type shows the front buttons.
        camera_check_front_options?.let { it.isGone = isBackCamera }
        camera_check_back_options?.let { it.isVisible = isBackCamera }
    }
}
