package host

import android.app.Activity
import android.content.Intent
import android.os.Parcel
import android.view.View
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import app.check.util.FunctionCheckHelper
import com.alibaba.android.arouter.launcher.ARouter
import com.qualador.jdxzs.common.models.FunctionCheckModel
import com.qualador.jdxzs.common.models.FunctionCheckModel.FunctionCheckModelState
import e.a.b.b.viewmodel.FunctionCheckViewModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowLooper

/**
 * The function-check screens as the app runs them: the device's features, the check list built by the app's own
 * store, each screen opened through FunctionCheckHelper's route, and the list item read back afterwards.
 */
object CheckScreens {
    val AUTO = FunctionCheckModel.FunctionCheckType.FUNCTION_CHECK_TYPE_AUTO

    /** Gives the device [features], builds the check list anew (the app's clearAll) and waits until it lists [code]. */
    fun list(code: String, vararg features: String) {
        val pm = shadowOf(RuntimeEnvironment.getApplication().packageManager)
        features.forEach { pm.setSystemFeature(it, true) }
        val lists = FunctionCheckViewModel()
        until { lists.autoFunctions().value != null } // the store's first build, when it has just been made
        val old = lists.autoFunctions().value
        lists.clearAll()
        until { lists.autoFunctions().value !== old && item(code) != null }
    }

    /** The list item of [code], as every list screen shows it. */
    fun item(code: String): FunctionCheckModel? = FunctionCheckViewModel().getFunction(AUTO, code)

    private var last: ActivityController<out Activity>? = null

    /**
     * Opens [code]'s screen by its route: the intent ARouter started, built as an activity. The screen opened before
     * in this test, once finished, is stopped and destroyed first, as Android does.
     */
    fun <T : Activity> open(code: String): ActivityController<T> {
        routerOnThisApp()
        FunctionCheckHelper.navigateToFunctionCheck(item(code)!!, AUTO)
        return follow(code)
    }

    /** Builds the check screen of [code] that the app has just started by its route. */
    fun <T : Activity> follow(code: String): ActivityController<T> {
        last?.takeIf { it.get().isFinishing && it.get().application === RuntimeEnvironment.getApplication() }
            ?.pause()?.stop()?.destroy()
        // Android hands the started intent over in a Parcel, so the screen gets copies of the extras
        val parcel = Parcel.obtain()
        shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity.writeToParcel(parcel, 0)
        parcel.setDataPosition(0)
        val intent = Intent.CREATOR.createFromParcel(parcel).apply { setExtrasClassLoader(javaClass.classLoader) }
        parcel.recycle()
        @Suppress("UNCHECKED_CAST")
        val controller = Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<T>, intent)
        last = controller
        controller.setup()
        ShadowLooper.idleMainLooper()
        assertEquals(FunctionCheckModelState.STATE_CHECKING, item(code)!!.state)
        return controller
    }

    /**
     * ARouter (initialised off the main thread at the app's start) keeps the first Application it was given for the
     * whole JVM, while Robolectric makes a new Application for each test: point it at this test's one.
     */
    fun routerOnThisApp() {
        Launch.router()
    }

    /** The user leaves the screen (e.g. for the dialer or settings) and comes back. */
    fun <T : Activity> awayAndBack(screen: ActivityController<T>) {
        screen.pause().stop().restart().start().resume()
        ShadowLooper.idleMainLooper()
    }

    /** Waits for the screen's result write (it lands 500 ms after the answer) and gives value and state of the item. */
    fun result(code: String): Pair<String?, FunctionCheckModelState> {
        until { item(code)!!.state != FunctionCheckModelState.STATE_CHECKING }
        return item(code)!!.let { it.value to it.state }
    }

    /** The item is still being checked a while later: no result was written. */
    fun stillChecking(code: String) {
        repeat(12) { ShadowLooper.idleMainLooper(); Thread.sleep(50) }
        assertEquals(FunctionCheckModelState.STATE_CHECKING, item(code)!!.state)
    }

    /** Clicks the view [id] of the dialog shown under [tag]. */
    fun tap(activity: FragmentActivity, tag: String, id: Int) {
        ShadowLooper.idleMainLooper()
        val dialog = activity.supportFragmentManager.findFragmentByTag(tag) as DialogFragment
        assertTrue(dialog.dialog!!.isShowing)
        dialog.dialog!!.findViewById<View>(id)!!.performClick()
        ShadowLooper.idleMainLooper()
    }

    fun until(condition: () -> Boolean) {
        repeat(100) {
            if (condition()) return
            ShadowLooper.idleMainLooper()
            Thread.sleep(50)
        }
        assertTrue("timed out", condition())
    }
}
