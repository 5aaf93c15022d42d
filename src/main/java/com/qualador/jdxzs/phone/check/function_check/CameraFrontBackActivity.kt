/*
 * Introduces a front or rear camera check and turns its outcome into a recorded function-check
 * result. Pressing the start button asks for the CAMERA permission through EasyPermissions with
 * request 1910; once the permission is held, CameraCheckActivity is started with the same camera
 * type under request 2048. That activity's result code 2049 and its "args_type" value pick a
 * FrontCameraResult or BackCameraResult code. The code is passed to updateFunctionChecks with a
 * normal or abnormal state, and then this screen finishes. When no photo was taken (type 0) or the
 * extra is missing, the screen offers manual answer buttons instead, and a permanently refused
 * permission can record an abnormal result directly.
 */
package com.qualador.jdxzs.phone.check.function_check

import android.Manifest
import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Build
import android.os.Bundle
import android.view.View

import app.check.BackCameraResult
import app.check.FrontCameraResult
import app.check.util.CameraType
import app.util.android.toAppDetailSettings

import com.qualador.jdxzs.base.widgets.JdxCheckAlertDialog
import com.qualador.jdxzs.common.models.FunctionCheckModel
import com.qualador.jdxzs.phone.check.R
import com.alibaba.android.arouter.facade.annotation.Route
import com.hjq.toast.ToastUtils

import kotlinx.android.synthetic.main.activity_camera_front_back.*

import pub.devrel.easypermissions.EasyPermissions

@Route(path = "/phone_check/camera_front_back_activity")
class CameraFrontBackActivity : BaseDialogFunctionCheckActivity(), EasyPermissions.PermissionCallbacks, EasyPermissions.RationaleCallbacks {

    /**
     * Defaults to the front camera when the extra is absent; it selects the texts here and is
     * forwarded to CameraCheckActivity.
     */
    private val cameraType: CameraType by lazy {
        intent.getSerializableExtra("key_camera_type") as CameraType? ?: CameraType.CAMERA_TYPE_FRONT
    }

    private val functionCheckValue:FunctionCheckModel? by lazy {
        intent.getParcelableExtra<FunctionCheckModel>("key_camera_value")
    }

    override fun getLayoutResId() = R.layout.activity_camera_front_back

    /**
     * Portrait is forced on every release except API 26 (Android 8.0), where orientation is left
     * unspecified.
     */
    override fun getScreenOrientation(): Int = when {
        Build.VERSION.SDK_INT == Build.VERSION_CODES.O -> ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
        else -> ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Only the title and tip texts differ by camera type; the start button works the same for
        // both.
        if (cameraType == CameraType.CAMERA_TYPE_FRONT) {
            camera_front_back_check_title?.text = getString(R.string.front_facing_camera_check)
            camera_front_back_tips?.text = getString(R.string.camera_front_tips)
        } else {
            camera_front_back_check_title?.text = getString(R.string.rear_camera_check)
            camera_front_back_tips?.text = getString(R.string.camera_back_tips)
        }
        camera_front_back_goto?.setOnClickListener { requestCameraPermission() }
    }

    fun requestCameraPermission() {
        // If the permission is already held, the check starts at once; otherwise EasyPermissions
        // runs its request flow, and the answer arrives in onPermissionsGranted,
        // onPermissionsDenied or onRationaleDenied.
        if (EasyPermissions.hasPermissions(this, Manifest.permission.CAMERA)) {
            launchCameraCheck()
        } else {
            EasyPermissions.requestPermissions(this, getString(R.string.phone_check_camera_perm_rationale_msg), 1910, Manifest.permission.CAMERA)
        }
    }

    /**
     * Opens the camera check screen.
     */
    fun launchCameraCheck() {
        val intent = Intent(this, CameraCheckActivity::class.java)
        intent.putExtra("key_camera_type", cameraType)
        // 2048 is matched in onActivityResult together with the result code 2049 that
        // CameraCheckActivity sets.
        startActivityForResult(intent, 2048)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any other result code, for example RESULT_CANCELED if CameraCheckActivity ends without
        // calling setResult, is ignored and the intro stays as it was.
        if (requestCode == 2048 && resultCode == 2049) {
            val extras = data?.extras
            // A missing "args_type" key reads as 0, and a null intent or bundle gives null; both
            // cases end up in setupBottomButtons.
            val cameraErrorType = if (data != null && extras != null) extras.getInt("args_type", 0) else null
            // Front results use 1-3 and back results use 4-7, matching the buttons in
            // CameraCheckActivity. Only 3 and 7 are recorded as STATE_NORMAL; every other value
            // from 1 to 7 is recorded as STATE_ABNORMAL.
            when (cameraErrorType) {
                1 -> {
                    updateFunctionChecks(listOf(FrontCameraResult.FRONT_CAMERA_ABNORMAL.code), listOf(FunctionCheckModel.FunctionCheckModelState.STATE_ABNORMAL))
                    finish()
                }
                3 -> {
                    updateFunctionChecks(listOf(FrontCameraResult.FRONT_CAMERA_NORMAL.code), listOf(FunctionCheckModel.FunctionCheckModelState.STATE_NORMAL))
                    finish()
                }
                2 -> {
                    updateFunctionChecks(listOf(FrontCameraResult.FRONT_CAMERA_SHAKE.code), listOf(FunctionCheckModel.FunctionCheckModelState.STATE_ABNORMAL))
                    finish()
                }
                5 -> {
                    updateFunctionChecks(listOf(BackCameraResult.BACK_CAMERA_FUZZY.code), listOf(FunctionCheckModel.FunctionCheckModelState.STATE_ABNORMAL))
                    finish()
                }
                7 -> {
                    updateFunctionChecks(listOf(BackCameraResult.BACK_CAMERA_NORMAL.code), listOf(FunctionCheckModel.FunctionCheckModelState.STATE_NORMAL))
                    finish()
                }
                6 -> {
                    updateFunctionChecks(listOf(BackCameraResult.BACK_CAMERA_SHAKE.code), listOf(FunctionCheckModel.FunctionCheckModelState.STATE_ABNORMAL))
                    finish()
                }
                4 -> {
                    updateFunctionChecks(listOf(BackCameraResult.BACK_CAMERA_UNAVAILABLE.code), listOf(FunctionCheckModel.FunctionCheckModelState.STATE_ABNORMAL))
                    finish()
                }
                // 0 comes back when the camera could not be launched or the first capture was
                // cancelled, so the user answers by hand.
                0 -> setupBottomButtons()
                else -> setupBottomButtons()
            }
        }
    }

    /**
     * Hides the start button and shows the manual answers. Each choice records a code of the
     * camera under test (for the front camera, fuzzy and unavailable count as abnormal, as a
     * refused permission does) and finishes.
     */
    fun setupBottomButtons() {
        val front = cameraType == CameraType.CAMERA_TYPE_FRONT
        view_bottom?.visibility = View.VISIBLE
        view_diver?.visibility = View.GONE
        camera_front_back_goto?.visibility = View.GONE
        // The same error tip text is shown for both camera types.
        camera_front_back_tips?.text = getString(R.string.camera_back_error_tips)

        // Each listener records a single code with its state, passed as matching one-element
        // lists.
        camera_check_back_normal?.setOnClickListener {
            updateFunctionChecks(listOf(if (front) FrontCameraResult.FRONT_CAMERA_NORMAL.code else BackCameraResult.BACK_CAMERA_NORMAL.code), listOf(FunctionCheckModel.FunctionCheckModelState.STATE_NORMAL))
            finish()
        }
        camera_check_back_shake?.setOnClickListener {
            updateFunctionChecks(listOf(if (front) FrontCameraResult.FRONT_CAMERA_SHAKE.code else BackCameraResult.BACK_CAMERA_SHAKE.code), listOf(FunctionCheckModel.FunctionCheckModelState.STATE_ABNORMAL))
            finish()
        }
        camera_check_back_fuzzy?.setOnClickListener {
            updateFunctionChecks(listOf(if (front) FrontCameraResult.FRONT_CAMERA_ABNORMAL.code else BackCameraResult.BACK_CAMERA_FUZZY.code), listOf(FunctionCheckModel.FunctionCheckModelState.STATE_ABNORMAL))
            finish()
        }
        camera_check_back_unavailable?.setOnClickListener {
            updateFunctionChecks(listOf(if (front) FrontCameraResult.FRONT_CAMERA_ABNORMAL.code else BackCameraResult.BACK_CAMERA_UNAVAILABLE.code), listOf(FunctionCheckModel.FunctionCheckModelState.STATE_ABNORMAL))
            finish()
        }
    }

    override fun onPermissionsDenied(requestCode: Int, perms: MutableList<String>) {
        if (requestCode == 1910) {
            // When the refusal is permanent the system dialog will not appear again, so a custom
            // dialog offers the app settings page or giving up.
            if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
                JdxCheckAlertDialog.newInstance()
                    .setMessage(R.string.phone_check_camera_perm_rationale_msg)
                    .setNegative(R.string.cancel) {
                        ToastUtils.show(R.string.common_camera_perm_denied)
                        // Giving up records the camera as faulty, FRONT_CAMERA_ABNORMAL for front
                        // or BACK_CAMERA_UNAVAILABLE for back, and then finishes.
                        updateFunctionChecks(listOf(
                            when (cameraType == CameraType.CAMERA_TYPE_FRONT) {
                                true -> FrontCameraResult.FRONT_CAMERA_ABNORMAL.code
                                false -> BackCameraResult.BACK_CAMERA_UNAVAILABLE.code
                            }), listOf(FunctionCheckModel.FunctionCheckModelState.STATE_ABNORMAL))
                        finish()
                    }
                    .setPositive(R.string.common_to_settings) {
                        // Opens the settings page without finishing; after returning, the user has
                        // to press start again, which checks the permission afresh.
                        toAppDetailSettings()
                    }
                    .show(supportFragmentManager, "camera_perm_request_dialog")
            } else {
                // A refusal that is not permanent goes straight back into requestCameraPermission,
                // so the request is shown again.
                requestCameraPermission()
            }
        }
    }

    override fun onPermissionsGranted(requestCode: Int, perms: MutableList<String>) {
        if (requestCode == 1910) {
            // Checked against 1910 so only this screen's camera request starts the check.
            launchCameraCheck()
        }
    }

    override fun onRationaleAccepted(requestCode: Int) {}

    override fun onRationaleDenied(requestCode: Int) {
        if (requestCode == 1910) {
            // Declining the rationale only shows a toast; nothing is recorded and the screen stays
            // open, so start can be pressed again.
            ToastUtils.show(R.string.common_camera_perm_denied)
        }
    }
}
