/*
 * Shows a one-time consent dialog for the user agreement and privacy policy, and once the user
 * agrees, sets up device-ID request headers, analytics and Sentry crash reporting. The agreement
 * is kept as a boolean in the default SPUtils store, so agreePrivacy shows the dialog only until
 * the user taps agree; later calls go straight to the callback. Small helpers also read the
 * version name and tell whether the running process is the app's main one.
 */
package app.check.util

import android.app.ActivityManager
import android.content.Context
import android.os.Process
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View

import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity

import com.qualador.jdxzs.base.widgets.JdxCheckAlertDialog
import com.qualador.jdxzs.common.R
import com.qualador.jdxzs.common.base.BaseApplication

import com.blankj.utilcode.util.SPUtils
import com.blankj.utilcode.util.Utils

import io.sentry.android.core.SentryAndroid

import app.net.client.ApiClient

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import timber.log.Timber

/**
 * needReset makes an already-agreed launch call initSentry again; onDismiss receives true on agree
 * or prior agreement, and false on disagree.
 */
fun FragmentActivity.agreePrivacy(needReset: Boolean = false, onDismiss: ((Boolean) -> Unit)? = null) {
    if (!SPUtils.getInstance().getBoolean("sp_agree_private", false)) {
        val tips = StringBuilder()
            .append("欢迎使用示例应用，我们非常重视您的个人信息及隐私保护，为项")
            .append("您提供更好的服务，保障您的个人权益，请您在'使用示例应用'之")
            .append("前充分阅读并理解").append("《软件许可使用协议》").append("和")
            .append("《隐私协议》")
            .append("。")
        val tipsSpan = SpannableStringBuilder(tips)

        // Span ranges come from indexOf on the built text, so each bracketed title must appear in
        // tips exactly as written; otherwise indexOf returns -1 and setSpan rejects the range.
        tipsSpan.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                LegalLinks.INSTANCE.openUserAgreement(this@agreePrivacy)
            }

            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                // Links are drawn in the dialog's positive-button color, without the default
                // underline.
                ds.color = ContextCompat.getColor(this@agreePrivacy, R.color.color_alert_dialog_positive_btn)
                ds.isUnderlineText = false
            }
        }, tips.indexOf("《软件许可使用协议》"), tips.indexOf("《软件许可使用协议》") + "《软件许可使用协议》".length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

        tipsSpan.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                LegalLinks.INSTANCE.openPrivacyPolicy(this@agreePrivacy)
            }

            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.color = ContextCompat.getColor(this@agreePrivacy, R.color.color_alert_dialog_positive_btn)
                ds.isUnderlineText = false
            }
        }, tips.indexOf("《隐私协议》"), tips.indexOf("《隐私协议》") + "《隐私协议》".length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

        JdxCheckAlertDialog.newInstance()
            .setTitle("服务协议和隐私政策")
            .setMessage(tipsSpan)
            .setNegative(R.string.disagree) { onDismiss?.invoke(false) }
            .setPositive(R.string.agree) {
                // The launched work runs in the background, so the headers and analytics may still
                // be pending when onDismiss(true) is called below.
                GlobalScope.launch {
                    val uniqueId = DeviceIdProvider(this@agreePrivacy).getDeviceId()
                    ApiClient.Companion.addHeader("Device-ID", uniqueId)
                    ApiClient.Companion.addHeader("Distinct-Id", uniqueId)
                    AnalyticsHelper.instance.initStatistics(BaseApplication.mApplication)
                    AnalyticsHelper.instance.flushStatistics()
                }

                SPUtils.getInstance().put("sp_agree_private", true)

                initSentry()
                onDismiss?.invoke(true)
            }.show(supportFragmentManager, "recycle_confirm_dialog")
    } else {
        if (needReset) {
            initSentry()
        }
        onDismiss?.invoke(true)
    }
}

fun initSentry() {
    SentryAndroid.init(Utils.getApp(), SentryConfigurer)
}

fun getAppVersionName(): String {
    val versionName = BaseApplication.context.packageManager.getPackageInfo(BaseApplication.context.packageName, 0).versionName
    Timber.d("app version name = $versionName")
    return versionName
}

/**
 * Returns an empty string when the activity manager is missing or no running process has this pid.
 */
fun getCurrentProcessName(context: Context): String {
    var currentProcessName = ""
    val pid = Process.myPid()
    val manager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager?
    for (process in manager?.runningAppProcesses ?: emptyList<ActivityManager.RunningAppProcessInfo>()) {
        process ?: continue
        if (pid == process.pid) {
            currentProcessName = process.processName ?: ""
            break
        }
    }
    return currentProcessName
}

/**
 * The default main process is named after the package, so processes declared with their own
 * android:process name return false.
 */
fun isMainProcess(context: Context): Boolean {
    return getCurrentProcessName(context) == context.packageName
}
