package host

import android.app.Activity
import android.content.Intent
import android.view.View
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import com.blankj.utilcode.util.SPUtils
import androidx.lifecycle.Observer
import com.qualador.jdxzs.common.R
import com.qualador.jdxzs.common.models.FunctionCheckModel
import com.qualador.jdxzs.common.resp.HiddenAppCodesResp
import e.a.b.b.viewmodel.FunctionCheckViewModel
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowLooper

/**
 * Opens screens the way the app starts them and follows the activities they start; destroys them afterwards, since
 * the check store outlives a test and a screen left open would keep reacting to it.
 */
object Screens {
    private val opened = mutableListOf<ActivityController<*>>()

    /** Idles the main looper until [cond] holds, for up to 10 s. */
    fun waitFor(what: String, cond: () -> Boolean) {
        repeat(200) {
            if (cond()) return
            ShadowLooper.idleMainLooper()
            Thread.sleep(50)
        }
        assertTrue(what, cond())
    }

    /** The next intent started from [from] or through the application context (ARouter starts routes there). */
    fun started(from: Activity): Intent {
        var intent: Intent? = null
        waitFor("an activity started from ${from.javaClass.simpleName}") {
            intent = shadowOf(from).nextStartedActivity ?: shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
            intent != null
        }
        return intent!!
    }

    fun open(intent: Intent): Activity {
        Launch.router()
        @Suppress("UNCHECKED_CAST")
        val cls = Class.forName(intent.component!!.className) as Class<Activity>
        return Robolectric.buildActivity(cls, intent).also { opened += it }.setup().get()
    }

    fun next(from: Activity): Activity = open(started(from))

    /** From the launcher: the splash's consent dialog answered "同意", then the screen it leads to (the main one). */
    fun startAgreed(): Activity {
        SPUtils.getInstance().remove("sp_agree_private")
        val app = RuntimeEnvironment.getApplication()
        val splash = open(app.packageManager.getLaunchIntentForPackage(app.packageName)!!) as FragmentActivity
        ShadowLooper.idleMainLooper()
        val consent = splash.supportFragmentManager.fragments.filterIsInstance<DialogFragment>().single()
        consent.requireDialog().requireViewById<View>(R.id.jdx_check_alert_dialog_positive).performClick()
        return next(splash)
    }

    private val allChecks = listOf(
        "MainCamera", "FrontCamera", "FaceId", "TouchId", "Bluetooth", "LightSensorStatus", "PSensor", "Telephony.Status",
        "microphone", "speaker", "earpiece", "BackMic", "button", "ScreenDisplay", "TouchScreen", "USBCharge", "WIFI",
        "FlashLightManual", "GSensor", "Vibrator", "Compass"
    )

    /**
     * The check lists built anew (the app's clearAll), then again with every check but [codes] hidden, as a server's
     * hidden-config would hide them; returns a view model on the shared store.
     */
    fun keepChecks(vararg codes: String): FunctionCheckViewModel {
        val viewModel = FunctionCheckViewModel()
        var builds = 0
        val counter = Observer<List<FunctionCheckModel>> { builds++ }
        viewModel.autoFunctions().observeForever(counter)
        builds = 0 // the value it held already
        viewModel.clearAll()
        viewModel.saveHiddenCodes(HiddenAppCodesResp(allChecks - codes.toSet()))
        // Built after the clear and after the save: the second holds only kept checks (less those the device lacks).
        waitFor("the lists built with only ${codes.toList()}") {
            builds >= 2 && viewModel.autoFunctions().value!!.all { it.code in codes }
        }
        viewModel.autoFunctions().removeObserver(counter)
        return viewModel
    }

    fun closeAll() {
        opened.reversed().forEach { runCatching { it.pause().stop().destroy() } }
        opened.clear()
    }
}
