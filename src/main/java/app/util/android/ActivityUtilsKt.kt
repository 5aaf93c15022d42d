/*
 * Holds stand-alone Kotlin extension helpers for activities, fragments, strings, image views and
 * toolbars, compiled into one class named ActivityUtilsKt for Java callers. The helpers keep no
 * shared state. Status bar work is handed to StatusBarHelper, and bar heights come from
 * DisplayUtils. Each function stands alone, so no call order is needed. The toolbar resize is the
 * exception: its work is deferred with post.
 */
@file:JvmName("ActivityUtilsKt")

package app.util.android

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.Settings
import android.util.Base64
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.ImageView
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import app.check.util.StatusBarHelper
import app.screen.DisplayUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.resource.gif.GifDrawable
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import java.io.ByteArrayOutputStream
import java.text.NumberFormat
import java.util.regex.Pattern
import java.util.zip.GZIPOutputStream
import timber.log.Timber

/**
 * Compress string by GZIP and return the result Base64-encoded
 *
 */
fun String.compress(): String {
    // The string's length is only a starting size, and the buffer grows if the compressed bytes
    // need more.
    val output = ByteArrayOutputStream(this.length)
    // Closing the writer with use also closes the GZIP stream, which writes its trailer, so the
    // bytes must only be read after this line.
    GZIPOutputStream(output).bufferedWriter(Charsets.UTF_8).use { writer -> writer.write(this) }
    // Base64.DEFAULT wraps long output into lines, so the result can be multi-line text.
    return output.use { outputStream ->
        Base64.encodeToString(outputStream.toByteArray(), Base64.DEFAULT)
    }
}

fun Activity.hideKeyBoard() {
    // With nothing focused there is no window token to pass, so the function returns without doing
    // anything.
    val focusView: View = currentFocus ?: return
    val inputManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    inputManager.hideSoftInputFromWindow(focusView.windowToken, 0)
    focusView.clearFocus()
}

fun Activity.hideSystemUI() {
    StatusBarHelper.companion.setFullScreenFlags(this)
}

fun String.isNumeric(): Boolean {
    // Blank and empty strings are rejected first. The pattern then accepts only one or more
    // digits, so "123" is true while "12.3" and "-1" are false.
    if (isBlank()) return false
    return Pattern.compile("^\\d+$").matcher(this).matches()
}

fun Activity.lightStatusBar(darkMode: Boolean, color: Int? = null) {
    StatusBarHelper.companion.setStatusBarDarkMode(this, darkMode, color)
}

inline fun ImageView.loadGifRes(once: Boolean, res: Int) {
    Glide.with(this).asGif().load(res)
        .apply {
            listener(object : RequestListener<GifDrawable> {
                override fun onResourceReady(
                    resource: GifDrawable?,
                    model: Any?,
                    target: Target<GifDrawable>?,
                    dataSource: DataSource?,
                    isFirstResource: Boolean
                ): Boolean {
                    if (once) {
                        // Force animation to play once
                        (resource as GifDrawable).setLoopCount(1)
                    }
                    // Returning false lets Glide carry on and set the drawable on the view itself.
                    return false
                }

                override fun onLoadFailed(
                    e: GlideException?,
                    model: Any?,
                    target: Target<GifDrawable>?,
                    isFirstResource: Boolean
                ): Boolean {
                    // Returning false leaves failure handling to Glide's usual path.
                    return false
                }
            })
        }.into(this)
}

fun Activity.makePhoneDial(phoneNo: String) {
    Timber.d("dial phone number $phoneNo")
    val intent = Intent(Intent.ACTION_DIAL).apply {
        // A blank number opens an empty dialer instead of a bare tel: URI. Encoding keeps
        // characters such as # from being cut off as a URI fragment.
        if (phoneNo.isNotBlank()) this.data = Uri.parse("tel:${Uri.encode(phoneNo)}")
    }
    startActivity(intent)
}

fun Fragment.makePhoneDial(phoneNo: String) {
    // Works like the Activity version but without logging, and a blank number again opens an empty
    // dialer.
    val intent = Intent(Intent.ACTION_DIAL).apply {
        if (phoneNo.isNotBlank()) this.data = Uri.parse("tel:${Uri.encode(phoneNo)}")
    }
    startActivity(intent)
}

fun Any?.formatNumber(minimumFractionDigits: Int, maximumFractionDigits: Int): String {
    // A null value gives the placeholder "--" without reaching the formatter.
    if (this == null) return "--"
    // The default-locale instance makes separators depend on the device, so 1234.5 with 2 and 2
    // fraction digits gives "1,234.50" in an English locale. A value that is not a number makes
    // format throw.
    return NumberFormat.getInstance().apply {
        this.minimumFractionDigits = minimumFractionDigits
        this.maximumFractionDigits = maximumFractionDigits
    }.format(this)
}

fun Toolbar.realHeight(): Int {
    val actionBarHeight = DisplayUtils.getActionBarHeight(context)
    // Below Lollipop the status bar is not counted, so the result is the action bar height alone.
    val statusBarHeight = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        DisplayUtils.getStatusBarHeight(context) else 0
    return actionBarHeight + statusBarHeight
}

fun Toolbar.resetHeight() {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
        // post defers the change until the view's message queue runs it, so the paddings and
        // layout params read there are current at that moment.
        this.post {
            // Adding the status bar height to the existing top padding pushes the toolbar content
            // below the status bar.
            val topPadding = this.paddingTop + DisplayUtils.getStatusBarHeight(this.context)
            val leftPadding = this.paddingLeft
            val rightPadding = this.paddingRight
            val bottomPadding = this.paddingBottom
            this.setPadding(leftPadding, topPadding, rightPadding, bottomPadding)
            //modify layout
            this.layoutParams = (this.layoutParams as ViewGroup.LayoutParams).apply {
                // The height becomes the same sum realHeight returns, so values of 56 and 24 from
                // DisplayUtils give 80.
                this.height = DisplayUtils.getActionBarHeight(this@resetHeight.context) +
                        DisplayUtils.getStatusBarHeight(this@resetHeight.context)
            }
        }
    }
}

fun Activity.toAppDetailSettings() {
    // The package: URI opens the settings details page of this app itself.
    val intent = Intent(
        Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
        Uri.parse("package:$packageName")
    )
    // 903 is the request code the activity receives back in onActivityResult when the settings
    // screen closes.
    startActivityForResult(intent, 903)
}

fun Activity.transparentStatusBar() {
    StatusBarHelper.companion.setTransparentStatusBar(this)
}
