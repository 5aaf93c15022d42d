/*
 * Runs a flashlight check. The torch turns on each time the screen resumes and off when the screen
 * stops. Tapping Normal or Abnormal turns the torch off, records that one result and finishes.
 * setFlashlight uses the legacy Camera API below Android 6.0 and camera2 torch mode from 6.0 up,
 * and applyTorch does the switching on either path. The held Camera object and the cached camera
 * id are the state the two methods share.
 */
package com.qualador.jdxzs.phone.check.function_check

import android.content.Context
import android.content.pm.ActivityInfo
import android.hardware.Camera
import android.hardware.camera2.CameraManager
import android.os.Build
import android.os.Bundle
import android.widget.TextView

import com.qualador.jdxzs.common.models.FunctionCheckModel
import com.qualador.jdxzs.phone.check.R
import com.alibaba.android.arouter.facade.annotation.Route
import com.hjq.toast.ToastUtils

import app.check.StatusResult
import app.check.mapping.DeviceInfo

import timber.log.Timber

@Route(path = "/phone_check/flash_light_check_activity")
class FlashLightCheckActivity : BaseDialogFunctionCheckActivity() {
    /**
     * Cached from 6.0 up; the first id the system lists is used for every later switch.
     */
    private var cameraId: String? = null
    /**
     * Held only below 6.0 while the torch is on; applyTorch releases it and sets it back to null
     * when turning off.
     */
    private var camera : Camera? = null

    /**
     * Null below 5.0, where camera2 is absent; only the 6.0+ branch reads it.
     */
    private val cameraManager : CameraManager? by lazy {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            applicationContext.getSystemService(Context.CAMERA_SERVICE) as CameraManager
        } else {
            null
        }
    }
    override fun getLayoutResId(): Int = R.layout.activity_flash_light_check

    override fun getScreenOrientation(): Int = if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED else ActivityInfo.SCREEN_ORIENTATION_PORTRAIT

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        findViewById<TextView>(R.id.flash_light_check_normal)?.setOnClickListener {
            // The torch goes off before the result is recorded. onStop then calls
            // setFlashlight(false) again, which does nothing below 6.0 and repeats the off switch
            // from 6.0 up.
            setFlashlight(false)
            updateFunctionChecks(listOf(StatusResult.NORMAL.code), listOf(FunctionCheckModel.FunctionCheckModelState.STATE_NORMAL))
            finish()
        }
        findViewById<TextView>(R.id.flash_light_check_abnormal)?.setOnClickListener {
            setFlashlight(false)
            updateFunctionChecks(listOf(StatusResult.ABNORMAL.code), listOf(FunctionCheckModel.FunctionCheckModelState.STATE_ABNORMAL))
            finish()
        }
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so leaving the screen and returning turns the torch back on.
        setFlashlight(true)
    }

    override fun onStop() {
        // Switching off here, before super.onStop, releases the legacy camera whenever the screen
        // leaves view.
        setFlashlight(false)
        super.onStop()
    }

    private fun setFlashlight(lightOn: Boolean) {
        // Without a flash, the screen closes with a toast (once) instead of submitting a result,
        // and no camera is opened.
        if (!DeviceInfo.getValue().hasCameraFlash()) {
            if (!isFinishing) ToastUtils.show("该手机不支持闪光灯")
            finish()
            return
        }
        Timber.d("flash light on = $lightOn")
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            try {
                // For example, on, off, on below 6.0 opens a camera, releases it, then opens a new
                // one, because turning off clears the field.
                if (camera == null) {
                    // Turning off with no camera held does nothing, so no camera is opened just to
                    // switch it off.
                    if (lightOn) {
                        camera = Camera.open()
                        camera?.let {
                            applyTorch(it, null, lightOn)
                        }
                    }
                } else {
                    applyTorch(camera!!, null, lightOn)
                }
            } catch (e: Exception) {
                Timber.e(e, "open camera pre m")
            }
        } else {
            if (cameraId == null) {
                try {
                    // The first call fetches and caches the id even when turning off; an empty
                    // list leaves it null, so the next call tries again.
                    cameraId = cameraManager?.cameraIdList?.firstOrNull()
                    cameraId?.let {
                        applyTorch(null, it, lightOn)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            } else {
                applyTorch(null, cameraId!!, lightOn)
            }
        }
    }

    private fun applyTorch(camera: Camera?, cameraId: String?, enable: Boolean) {
        try {
            camera?.let {
                // The changed parameters take effect only once they are assigned back to the
                // camera.
                it.parameters = it.parameters.apply {
                    flashMode = if (enable) Camera.Parameters.FLASH_MODE_TORCH else Camera.Parameters.FLASH_MODE_OFF
                }
                if (enable) {
                    it.startPreview()
                } else {
                    // Turning off stops the preview and releases the camera, so the next on in
                    // setFlashlight opens a fresh one.
                    it.stopPreview()
                    it.release()
                    this.camera = null
                }
            }
            cameraId?.let {
                // This version check keeps setTorchMode, which needs 6.0, off older releases.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    cameraManager?.setTorchMode(it, enable)
                }
            }
        } catch (e: Exception) {
            Timber.e(e, "enable torch")
        }
    }

}
