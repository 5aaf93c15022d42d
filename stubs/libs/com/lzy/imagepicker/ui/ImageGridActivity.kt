// Stand-in for com.lzy.widget:imagepicker ImageGridActivity (not served by Maven Central): picks one image with
// the system picker (ACTION_GET_CONTENT), or takes a photo with the system camera when the extra "TAKE" is true,
// and returns RESULT_OK with "extra_result_items" = ArrayList<ImageItem> holding the image's file path.
// Cancelled or failed: RESULT_CANCELED without data.
package com.lzy.imagepicker.ui

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import androidx.core.content.FileProvider
import com.lzy.imagepicker.bean.ImageItem
import java.io.File
import java.io.IOException

class ImageGridActivity : Activity() {

    /** The file the camera writes to; kept across re-creation while the camera is open. */
    private var photoFile: File? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        photoFile = savedInstanceState?.getString(KEY_PHOTO)?.let { File(it) }
        if (savedInstanceState != null) return
        try {
            if (intent.getBooleanExtra(EXTRA_TAKE, false)) {
                val file = File(filesDir, "jdx_pick_${System.currentTimeMillis()}.jpg")
                photoFile = file
                val uri = FileProvider.getUriForFile(this, "$packageName.provider", file)
                startActivityForResult(Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                        .putExtra(MediaStore.EXTRA_OUTPUT, uri)
                        .addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION), REQUEST_TAKE)
            } else {
                startActivityForResult(Intent(Intent.ACTION_GET_CONTENT).setType("image/*")
                        .addCategory(Intent.CATEGORY_OPENABLE), REQUEST_PICK)
            }
        } catch (e: ActivityNotFoundException) {
            finishWith(null)
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        photoFile?.let { outState.putString(KEY_PHOTO, it.absolutePath) }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val picked = if (resultCode != RESULT_OK) null else when (requestCode) {
            REQUEST_TAKE -> photoFile?.takeIf { it.length() > 0 }
            REQUEST_PICK -> data?.data?.let { copyToFile(it) }
            else -> null
        }
        finishWith(picked)
    }

    /** The picked content is copied into app storage, since the caller reads the image by file path. */
    private fun copyToFile(uri: Uri): File? = try {
        val file = File(cacheDir, "jdx_pick_${System.currentTimeMillis()}")
        contentResolver.openInputStream(uri)?.use { input -> file.outputStream().use { input.copyTo(it) } }
        file.takeIf { it.length() > 0 }
    } catch (e: IOException) {
        null
    } catch (e: SecurityException) {
        null
    }

    private fun finishWith(file: File?) {
        if (file == null) {
            setResult(RESULT_CANCELED)
        } else {
            setResult(RESULT_OK, Intent().putExtra(EXTRA_RESULT_ITEMS, arrayListOf(ImageItem(file.absolutePath))))
        }
        finish()
    }

    private companion object {
        const val EXTRA_TAKE = "TAKE"
        const val EXTRA_RESULT_ITEMS = "extra_result_items"
        const val KEY_PHOTO = "photo_file"
        const val REQUEST_TAKE = 1
        const val REQUEST_PICK = 2
    }
}
