package host

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLooper
import java.io.File
import java.io.FileOutputStream

/**
 * The app's start command (README): starts the backend and box stand-in and points the app at it (Stand), then
 * Robolectric, the host, creates the Application that the manifest names and its content providers,
 * launches the launcher activity, runs the main looper, follows each activity the app starts, then prints the
 * visible texts of each window of the screen it ends on (dialogs included) and writes a PNG of each to
 * target/screens/.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp : WithStand() {
    @Test
    fun start() {
        Launch.providers()
        val app = RuntimeEnvironment.getApplication()
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        var activity: Activity = Robolectric.buildActivity(Class.forName(launch.component!!.className) as Class<Activity>, launch).setup().get()
        ShadowLooper.idleMainLooper()
        while (true) {
            val next: Intent = shadowOf(app).nextStartedActivity ?: shadowOf(activity).nextStartedActivity ?: break
            val cls = Class.forName(next.component?.className ?: app.packageManager.resolveActivity(next, 0)!!.activityInfo.name)
            activity = Robolectric.buildActivity(cls as Class<Activity>, next).setup().get()
            ShadowLooper.idleMainLooper()
        }
        println("== screen: ${activity.javaClass.name}")
        val out = File("target/screens").apply { mkdirs() }
        windows().forEachIndexed { i, root ->
            println("-- window $i")
            texts(root).forEach { println("   $it") }
            if (root.width > 0 && root.height > 0) {
                val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
                bitmap.eraseColor(Color.WHITE)
                root.draw(Canvas(bitmap))
                val png = File(out, "${activity.javaClass.simpleName}-$i.png")
                FileOutputStream(png).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
                println("   [${png.path}]")
            }
        }
    }

    /** The root views of every window that the window manager holds, in the order they were added. */
    private fun windows(): List<View> {
        val global = Class.forName("android.view.WindowManagerGlobal")
        val instance = global.getMethod("getInstance").invoke(null)
        val views = global.getDeclaredField("mViews").apply { isAccessible = true }.get(instance) as List<*>
        return views.filterIsInstance<View>().filter { it.isShown }
    }

    private fun texts(view: View): List<String> = when {
        !view.isShown -> emptyList()
        view is TextView -> listOfNotNull(view.text?.toString()?.takeIf { it.isNotBlank() })
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
