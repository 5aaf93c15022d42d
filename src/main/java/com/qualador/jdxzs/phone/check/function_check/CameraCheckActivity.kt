/*
 * Runs one camera check. On open it starts the system camera app, which saves a photo into
 * app-private storage, then shows that photo and lets the user grade the camera with buttons.
 * Every exit path calls setResult with code 2049 and an "args_type" extra: 0 when no photo could
 * be taken, and 1 to 7 for the button pressed. CameraFrontBackActivity reads this under its
 * request code 2048. photoPath and photoTaken carry state from launchCameraCapture to
 * onActivityResult, and both Back and the Up button start a new capture instead of closing the
 * screen.
 */
package com.qualador.jdxzs.phone.check.function_check

import android.app.Activity
import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.provider.MediaStore
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.AbsoluteSizeSpan
import android.text.style.StyleSpan
import android.view.MenuItem
import android.widget.TextView

import androidx.core.content.FileProvider

import app.check.util.CameraType
import app.util.android.lightStatusBar

import androidx.core.view.isGone
import androidx.core.view.isVisible

import com.qualador.jdxzs.phone.check.R
import com.qualador.jdxzs.phone.check.base.BaseSpecifiedFunctionCheckActivity
import com.alibaba.android.arouter.facade.annotation.Route

import com.bumptech.glide.Glide

import kotlinx.android.synthetic.main.activity_camera_check.*

import java.io.File

@Route(path = "/phone_check/camera_check_activity")
class CameraCheckActivity : BaseSpecifiedFunctionCheckActivity() {

    /**
     * A missing or null extra falls back to the front camera, so the front option buttons are
     * shown.
     */
    private val cameraType: CameraType by lazy {
        intent.getSerializableExtra("key_camera_type") as CameraType? ?: CameraType.CAMERA_TYPE_FRONT
    }

    override fun getLayoutResId() = R.layout.activity_camera_check

    override fun showHomeAsUp() = true

    /**
     * Set anew by each launchCameraCapture before the camera app writes to it; onActivityResult
     * loads this path on RESULT_OK.
     */
    private var photoPath = ""
    /**
     * Becomes true after the first successful capture and is never reset, so a cancelled retake
     * later leaves the screen open instead of reporting 0.
     */
    private var photoTaken = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setupTitleAndOptions()
        setupCheckButtons()

        // Capture starts as soon as the screen is created, with no button press needed.
        launchCameraCapture()
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The Up arrow, enabled by showHomeAsUp, retakes the photo instead of navigating up.
        return if (item.itemId == android.R.id.home) {
            launchCameraCapture()
            true
        } else super.onOptionsItemSelected(item)
    }

    fun setupCheckButtons() {
        val span = SpannableStringBuilder(getString(R.string.phone_check_camera_unavailable))
        // Makes the first two characters 15sp and bold; the string must have at least two
        // characters or setSpan throws.
        span.setSpan(AbsoluteSizeSpan(15, true), 0, 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        span.setSpan(StyleSpan(Typeface.BOLD), 0, 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

        // The same styled text goes on the back "unavailable" button and the front "abnormal"
        // button.
        findViewById<TextView>(R.id.camera_check_back_unavailable)?.text = span
        findViewById<TextView>(R.id.camera_check_front_abnormal)?.text = span
        // Each button finishes with result 2049 and a distinct args_type: front abnormal 1, shake
        // 2, normal 3; back unavailable 4, fuzzy 5, shake 6, normal 7.
        camera_check_front_abnormal?.setOnClickListener {
            val returnIntent = Intent().apply { putExtra("args_type", 1) }
            setResult(2049, returnIntent)
            finish()
        }
        camera_check_front_shake?.setOnClickListener {
            val returnIntent = Intent().apply { putExtra("args_type", 2) }
            setResult(2049, returnIntent)
            finish()
        }
        camera_check_front_normal?.setOnClickListener {
            val returnIntent = Intent().apply { putExtra("args_type", 3) }
            setResult(2049, returnIntent)
            finish()
        }
        camera_check_back_unavailable?.setOnClickListener {
            val returnIntent = Intent().apply { putExtra("args_type", 4) }
            setResult(2049, returnIntent)
            finish()
        }
        camera_check_back_fuzzy?.setOnClickListener {
            val returnIntent = Intent().apply { putExtra("args_type", 5) }
            setResult(2049, returnIntent)
            finish()
        }
        camera_check_back_shake?.setOnClickListener {
            val returnIntent = Intent().apply { putExtra("args_type", 6) }
            setResult(2049, returnIntent)
            finish()
        }
        camera_check_back_normal?.setOnClickListener {
            val returnIntent = Intent().apply { putExtra("args_type", 7) }
            setResult(2049, returnIntent)
            finish()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 1911 is the request code given to the camera intent in launchCameraCapture.
        if (requestCode == 1911) {
            if (resultCode == Activity.RESULT_OK) {
                // Loads the file the camera app wrote through the FileProvider URI.
                Glide.with(this).load(File(photoPath)).into(camera_check_image)
                photoTaken = true
            } else {
                // Cancelling the very first capture ends the check with args_type 0; once a photo
                // has been shown, a cancelled retake just returns to that screen.
                if (!photoTaken) {
                    val returnIntent = Intent().apply { putExtra("args_type", 0) }
                    setResult(2049, returnIntent)
                    finish()
                }
            }
        }
    }

    fun launchCameraCapture() {
        try {
            // A millisecond timestamp gives each capture a new file name of the form
            // jdx_<millis>.jpg inside filesDir.
            photoPath = filesDir.absolutePath + File.separator + "jdx_" + System.currentTimeMillis() + ".jpg"
            // The camera app gets a content URI rather than the raw path; if this authority does
            // not match a FileProvider declared for the app, getUriForFile throws and the catch
            // ends the check.
            val photoUri = FileProvider.getUriForFile(this, "com.qualador.jdxzs.phonecheck.provider", File(photoPath))
            val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
            intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri)
            startActivityForResult(intent, 1911)
        } catch (e: Exception) {
            val returnIntent = Intent().apply { putExtra("args_type", 0) }
            setResult(2049, returnIntent)
            finish()
        }
    }

    // Back relaunches the camera instead of leaving the check
    override fun onBackPressed() {
        launchCameraCapture()
    }

    fun setupTitleAndOptions() {
        lightStatusBar(true)
        // Front camera shows the front options and hides the back ones; back camera does the
        // reverse.
        val isBackCamera = cameraType == CameraType.CAMERA_TYPE_BACK
        setTitle(if (isBackCamera) R.string.phone_check_back_camera else R.string.phone_check_front_camera)
        camera_check_front_options?.let { it.isGone = isBackCamera }
        camera_check_back_options?.let { it.isVisible = isBackCamera }
    }
}
