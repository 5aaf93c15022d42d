package host

import android.app.Activity
import android.content.Intent
import android.os.Parcel
import android.view.View
import androidx.core.content.FileProvider
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import app.check.mapping.PhoneCheckInfoRepository
import app.check.util.FunctionCheckHelper
import com.alibaba.android.arouter.launcher.ARouter
import com.qualador.jdxzs.common.models.FunctionCheckModel
import com.qualador.jdxzs.common.models.FunctionCheckModel.FunctionCheckType
import e.a.b.b.viewmodel.FunctionCheckViewModel
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowActivity
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

/** Opens check screens as the app does and reads the check list they write to. */
object Checks {
    private val app get() = RuntimeEnvironment.getApplication()

    /** Idles the main looper until [done] holds; false after about [ms] ms. */
    fun until(ms: Long = 5000, done: () -> Boolean): Boolean {
        repeat((ms / 50).toInt()) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS)
            if (done()) return true
            Thread.sleep(50)
        }
        return done()
    }

    /** The device has [features]: the app's check lists are rebuilt (its clearAll) from them. */
    fun device(vararg features: String) {
        // Robolectric makes an Application per test; ARouter keeps the first one it was set up with (pointed at this
        // one here)
        Launch.router()
        // and FileProvider the first one's files folder (forgotten here)
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
        features.forEach { shadowOf(app.packageManager).setSystemFeature(it, true) }
        val lists = PhoneCheckInfoRepository.instance.autoFunctions
        val old = lists.value
        FunctionCheckViewModel().clearAll()
        check(until { lists.value.let { it != null && it !== old } }) { "check lists not rebuilt" }
    }

    fun item(code: String, type: FunctionCheckType = FunctionCheckType.FUNCTION_CHECK_TYPE_AUTO): FunctionCheckModel? =
        FunctionCheckViewModel().getFunction(type, code)

    /** Waits until the list item [code] holds [value] in [state]. */
    fun result(code: String, value: String?, state: FunctionCheckModel.FunctionCheckModelState,
               type: FunctionCheckType = FunctionCheckType.FUNCTION_CHECK_TYPE_AUTO): Boolean =
        until { item(code, type)?.let { it.value == value && it.state == state } == true }

    /** The next activity the app started, as soon as the router has started one. */
    fun started(): Intent {
        var next: Intent? = null
        check(until { shadowOf(app).nextStartedActivity?.also { next = it } != null }) { "nothing started" }
        return next!!
    }

    /** The activity [activity] started with [requestCode] (the list holds every start, with or without a result). */
    fun startedForResult(activity: Activity, requestCode: Int): ShadowActivity.IntentForResult =
        generateSequence { shadowOf(activity).nextStartedActivityForResult }.first { it.requestCode == requestCode }

    /** Opens the check of [model] by its route (FunctionCheckHelper) and builds the screen it starts. */
    fun <T : Activity> open(model: FunctionCheckModel, type: FunctionCheckType = FunctionCheckType.FUNCTION_CHECK_TYPE_AUTO): T {
        FunctionCheckHelper.navigateToFunctionCheck(model, type)
        return start(started())
    }

    fun <T : Activity> open(code: String, type: FunctionCheckType = FunctionCheckType.FUNCTION_CHECK_TYPE_AUTO): T =
        open(item(code, type) ?: error("$code not in the list"), type)

    /** The controller of the last screen [start] built (to stop it as the system would). */
    lateinit var controller: ActivityController<*>

    /** Builds the screen [intent] starts; the intent comes through a Parcel, as the system hands it over. */
    @Suppress("UNCHECKED_CAST")
    fun <T : Activity> start(intent: Intent): T {
        val parcel = Parcel.obtain()
        val delivered = try {
            intent.writeToParcel(parcel, 0)
            parcel.setDataPosition(0)
            Intent.CREATOR.createFromParcel(parcel).apply { setExtrasClassLoader(app.classLoader) }
        } finally {
            parcel.recycle()
        }
        return Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<T>, delivered)
            .also { controller = it }.setup().get()
    }

    /** A view of the dialog fragment shown under [tag]. */
    fun <V : View> dialogView(activity: FragmentActivity, tag: String, id: Int): V {
        check(until { (activity.supportFragmentManager.findFragmentByTag(tag) as DialogFragment?)?.dialog?.isShowing == true }) { "no $tag in ${activity.supportFragmentManager.fragments.map { "$it ${(it as? DialogFragment)?.dialog?.isShowing}" }}" }
        val dialog = (activity.supportFragmentManager.findFragmentByTag(tag) as DialogFragment).requireDialog()
        return dialog.findViewById<V>(id)!!
    }
}

/**
 * What the microphone hears (ShadowAudioRecord's source): a square tone of [amplitude], so each read spans
 * 2 x amplitude peak to peak (0: silence). A read takes about 2 ms and keeps its thread running, as a
 * blocking native read does.
 */
class Tone(private val amplitude: Int) : org.robolectric.shadows.ShadowAudioRecord.AudioRecordSource {
    @Volatile
    var reads = 0

    override fun readInByteArray(audioData: ByteArray, offsetInBytes: Int, sizeInBytes: Int, isBlocking: Boolean): Int {
        val end = System.nanoTime() + 2_000_000
        while (System.nanoTime() < end) Thread.onSpinWait()
        for (i in 0 until sizeInBytes / 2) {
            val sample = if (i % 2 == 0) amplitude else -amplitude
            audioData[offsetInBytes + 2 * i] = sample.toByte()
            audioData[offsetInBytes + 2 * i + 1] = (sample shr 8).toByte()
        }
        reads++
        return sizeInBytes
    }

    /** Waits (real time, at most 3 s) until the recorder has read a few times. */
    fun heard(): Boolean {
        repeat(150) { if (reads >= 5) return true; Thread.sleep(20) }
        return false
    }
}
