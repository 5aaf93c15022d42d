package host

import android.content.ContentProvider
import android.content.Intent
import android.content.pm.PackageManager
import android.view.View
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import app.check.mapping.PhoneCheckInfoRepository
import com.alibaba.android.arouter.exception.InitException
import com.alibaba.android.arouter.launcher.ARouter
import com.blankj.utilcode.util.SPUtils
import com.qualador.jdxzs.base.R
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.sync.Mutex
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

/** Starting the app as a user does: the launcher intent, the consent dialog, waiting on other threads. */
object Launch {
    /** Idles the main looper until [value] gives non-null (at most ~10 s). */
    fun <T> await(what: String, value: () -> T?): T {
        repeat(200) {
            ShadowLooper.idleMainLooper()
            value()?.let { return it }
            Thread.sleep(50)
        }
        throw AssertionError("timed out waiting for $what")
    }

    /**
     * Forgets what the app keeps in statics across Robolectric's tests: the consent flag (blankj SPUtils holds
     * the first test's preferences) and the stored check data (hidden codes etc.).
     */
    fun fresh() {
        SPUtils.getInstance().remove("sp_agree_private", true)
        runBlocking { PhoneCheckInfoRepository.instance.clearAllCache() }
    }

    /**
     * Waits until the check store has done its queued writes and list builds. Call it before a test ends:
     * Robolectric drops the main looper's pending messages between tests, and a build cut off there would hold
     * the store's lock for good.
     */
    fun settle() {
        val lock = PhoneCheckInfoRepository::class.java.getDeclaredField("mutex").apply { isAccessible = true }
            .get(PhoneCheckInfoRepository.instance) as Mutex
        await("the check store to settle") { if (lock.isLocked) null else true }
    }

    /**
     * Waits for the app's router (initialised off the main thread) and returns it. ARouter initialises once per
     * JVM, with the first test's Application, from which a later test's navigation() would start activities: it
     * is pointed at this test's.
     */
    fun router(): ARouter {
        val router = await("ARouter initialised") { try { ARouter.getInstance() } catch (e: InitException) { null } }
        Class.forName("com.alibaba.android.arouter.launcher._ARouter").getDeclaredField("mContext")
            .apply { isAccessible = true }.set(null, RuntimeEnvironment.getApplication())
        return router
    }

    /** Clicks 同意 (agree) or 不同意 (disagree) on the consent dialog shown over [activity]; false when none shows. */
    fun answer(activity: FragmentActivity, agree: Boolean): Boolean {
        ShadowLooper.idleMainLooper()
        val dialog = activity.supportFragmentManager.findFragmentByTag("recycle_confirm_dialog") as DialogFragment? ?: return false
        dialog.requireView().requireViewById<View>(
            if (agree) R.id.jdx_check_alert_dialog_positive else R.id.jdx_check_alert_dialog_negative
        ).performClick()
        ShadowLooper.idleMainLooper()
        return true
    }

    /**
     * Creates the content providers that the manifest declares, as Android does when the app's process starts
     * (Robolectric creates one only when a resolver first asks for it): androidx.startup's starts the process lifecycle.
     */
    fun providers() {
        val app = RuntimeEnvironment.getApplication()
        app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_PROVIDERS).providers!!.forEach {
            Robolectric.buildContentProvider(Class.forName(it.name) as Class<ContentProvider>).create(it)
        }
    }

    /**
     * Starts the app from its launcher intent, answers the consent dialog when one shows (disagree by default: no
     * network) and returns the intent of the screen the splash then starts (the main screen).
     */
    fun start(agree: Boolean = false): Intent {
        providers()
        val app = RuntimeEnvironment.getApplication()
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        val splash = Robolectric.buildActivity(Class.forName(launch.component!!.className) as Class<FragmentActivity>, launch).setup().get()
        answer(splash, agree)
        return await("the splash to start the next screen") { shadowOf(splash).nextStartedActivity }
    }
}
