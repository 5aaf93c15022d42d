package host

import android.app.Activity
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import app.check.mapping.DeviceInfo
import com.blankj.utilcode.util.SPUtils
import com.qualador.jdxzs.phone.check.ManualPhoneCheckFragment
import com.qualador.jdxzs.phonecheck.MainActivity
import com.qualador.jdxzs.phonecheck.R
import org.robolectric.Robolectric
import org.robolectric.android.controller.ActivityController
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowNetworkCapabilities
import java.time.Duration

/**
 * Walks the app as a user does: from the launcher activity through the consent dialog, following each activity the
 * app starts, clicking shown views by their text (dialogs and bottom sheets included).
 */
object Journey {
    private val shown = mutableListOf<ActivityController<out Activity>>()

    /** Runs the main looper (frames included) until [done] holds, while other threads answer; false after ~10 s. */
    fun waitUntil(done: () -> Boolean): Boolean {
        repeat(200) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            // the system destroys the activities that finish
            shown.filter { it.get().isFinishing }.forEach { shown.remove(it); it.pause().stop().destroy() }
            if (done()) return true
            Thread.sleep(30)
        }
        return false
    }

    /** Waits for the next activity the app starts and returns its intent (null if none within ~10 s). */
    fun started(): Intent? {
        val app = shadowOf(RuntimeEnvironment.getApplication())
        waitUntil { app.peekNextStartedActivity() != null }
        return app.nextStartedActivity
    }

    /** Waits for the app to start [cls] as its next activity, then creates and shows it as the system would. */
    fun <T : Activity> await(cls: Class<T>): T {
        val intent = started()
        check(intent?.component?.className == cls.name) { "expected ${cls.simpleName}, started: $intent" }
        return show(cls, intent!!)
    }

    /** Waits for the next activity the app starts, whichever it is, then creates and shows it. */
    fun follow(): Activity {
        val intent = started() ?: error("no activity started")
        @Suppress("UNCHECKED_CAST")
        return show(Class.forName(intent.component!!.className) as Class<Activity>, intent)
    }

    private fun <T : Activity> show(cls: Class<T>, intent: Intent): T {
        shown.removeAll { it.get().isDestroyed }
        return Robolectric.buildActivity(cls, intent).setup().also { shown.add(it) }.get().also { waitUntil { true } }
    }

    /** Gives the device's network internet access (true) or takes it away. */
    fun online(internet: Boolean) {
        val connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java)!!
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, ShadowNetworkCapabilities.newInstance()
            .also { if (internet) shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) })
    }

    /** Starts the app (see [start]) and switches the main screen to its manual tab. */
    fun manualTab(): ManualPhoneCheckFragment {
        val main = start() as FragmentActivity
        main.findViewById<View>(R.id.main_manual_phone_check)!!.performClick()
        val tab = main.supportFragmentManager.fragments.filterIsInstance<ManualPhoneCheckFragment>().single()
        check(waitUntil { tab.isResumed }) { "the manual tab is not shown" }
        return tab
    }

    /** Forgets the IMEI that DeviceInfo keeps for the process (an entered one), as on a phone whose IMEI can't be read. */
    fun forgetImei() {
        DeviceInfo::class.java.getDeclaredField("imei1").apply { isAccessible = true }.set(null, null)
    }

    /** Launches the app on a network that has internet, agrees to the consent dialog and returns the main screen. */
    fun start(): Activity {
        val app = RuntimeEnvironment.getApplication()
        shown.clear()
        online(true)
        // blankj keeps its SharedPreferences across tests: each start is a first start, consent not yet given
        SPUtils.getInstance().remove("sp_agree_private")
        Launch.router()
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        @Suppress("UNCHECKED_CAST")
        show(Class.forName(launch.component!!.className) as Class<Activity>, launch)
        click("同意")
        return await(MainActivity::class.java)
    }

    /** The root views of the shown windows, the latest first. */
    fun windows(): List<View> {
        val global = Class.forName("android.view.WindowManagerGlobal")
        val views = global.getDeclaredField("mViews").apply { isAccessible = true }
            .get(global.getMethod("getInstance").invoke(null)) as List<*>
        return views.filterIsInstance<View>().filter { it.isShown }.reversed()
    }

    /** The shown text views under [root], or of every window. */
    fun texts(root: View? = null): List<TextView> =
        (root?.let { listOf(it) } ?: windows()).flatMap { shown(it) }.filterIsInstance<TextView>()

    private fun shown(view: View): List<View> = when {
        !view.isShown -> emptyList()
        view is ViewGroup -> listOf(view) + (0 until view.childCount).flatMap { shown(view.getChildAt(it)) }
        else -> listOf(view)
    }

    fun text(text: String, root: View? = null): TextView? = texts(root).firstOrNull { it.text.toString() == text }

    /** Clicks the shown view with this text (or its clickable parent) under [root] or in the latest window holding it. */
    fun click(text: String, root: View? = null) {
        check(waitUntil { text(text, root) != null }) { "no \"$text\" shown; shown: ${texts(root).map { it.text }}" }
        var view: View = text(text, root)!!
        while (!view.isClickable && view.parent is View) view = view.parent as View
        view.performClick()
        waitUntil { true }
    }
}
