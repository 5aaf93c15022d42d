// Stand-in for com.hjq:toast ToastUtils (not served by Maven Central): one android.widget.Toast made at
// init, whose settings (e.g. duration) the app adjusts through getToast(), shown on the main thread.
package com.hjq.toast

import android.app.Application
import android.os.Handler
import android.os.Looper
import android.widget.Toast
import androidx.annotation.StringRes

object ToastUtils {

    private lateinit var application: Application
    private lateinit var toast: Toast
    private val mainHandler = Handler(Looper.getMainLooper())

    @JvmStatic
    fun init(application: Application) {
        this.application = application
        toast = Toast.makeText(application, "", Toast.LENGTH_SHORT)
    }

    @JvmStatic
    fun getToast(): Toast = toast

    /** Nothing is shown for a null or empty text. */
    @JvmStatic
    fun show(text: CharSequence?) {
        if (text.isNullOrEmpty()) return
        if (Looper.myLooper() == Looper.getMainLooper()) {
            toast.setText(text)
            toast.show()
        } else {
            mainHandler.post { show(text) }
        }
    }

    @JvmStatic
    fun show(@StringRes id: Int) = show(application.getText(id))
}
