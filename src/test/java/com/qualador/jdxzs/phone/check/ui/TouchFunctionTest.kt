package com.qualador.jdxzs.phone.check.ui

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.view.MotionEvent
import android.view.View
import com.qualador.jdxzs.base.widgets.MoveDrawView
import com.qualador.jdxzs.common.models.FunctionCheckModel.FunctionCheckModelState.STATE_ABNORMAL
import com.qualador.jdxzs.common.models.FunctionCheckModel.FunctionCheckType.FUNCTION_CHECK_TYPE_MANUAL as MANUAL
import com.qualador.jdxzs.common.models.FunctionCheckModel.FunctionCheckModelState.STATE_NORMAL
import com.qualador.jdxzs.phone.check.R
import host.Checks
import host.WithStand
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class TouchFunctionTest : WithStand() {
    private lateinit var check: TouchFunctionCheckActivity
    private val draw get() = check.findViewById<MoveDrawView>(R.id.touch_check_img)!!
    private val buttons get() = check.findViewById<View>(R.id.touch_check_is_normal)!!

    /** Route (from the manual list) -> instruction -> "start" -> the draw-over screen with the same codes and type. */
    @Before
    fun open() {
        Checks.device()
        val intro = Checks.open<TouchFunctionActivity>("TouchScreen", MANUAL)
        intro.findViewById<View>(R.id.touch_start_check)!!.performClick()
        assertTrue(intro.isFinishing)
        check = Checks.start(shadowOf(intro).nextStartedActivity)
        assertEquals(listOf("TouchScreen"), check.getFunctionCheckCodes())
        assertEquals(MANUAL, check.getFunctionCheckType())
        assertTrue(Checks.until { draw.width > 0 })
    }

    private fun touch(action: Int, x: Float, y: Float) =
        draw.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0))

    /** Drags the finger along rows [top, bottom) of the screen, [inset] brush radii in from the edges. */
    private fun drag(bottom: Int, inset: Float = 0.8f) {
        val r = BitmapFactory.decodeResource(check.resources, com.qualador.jdxzs.base.R.drawable.ic_jdx).width / 2f
        val edge = r * inset
        fun steps(end: Float) = generateSequence(edge) { it + r * 1.1f }.takeWhile { it < end - edge }.toList() + (end - edge)
        touch(MotionEvent.ACTION_DOWN, edge, edge)
        assertFalse(buttons.visibility == View.VISIBLE)
        for (y in steps(bottom.toFloat())) for (x in steps(draw.width.toFloat())) touch(MotionEvent.ACTION_MOVE, x, y)
        touch(MotionEvent.ACTION_UP, edge, edge)
        assertEquals(View.VISIBLE, buttons.visibility)
    }

    /**
     * The drawing view shows frames (Robolectric draws none itself) until [done]; first the coverage check, which
     * reads the view's drawing cache on its own thread, gets time to finish.
     */
    private fun frames(ms: Long, done: () -> Boolean): Boolean {
        Thread.sleep(500)
        return Checks.until(ms) {
            draw.draw(Canvas(Bitmap.createBitmap(draw.width, draw.height, Bitmap.Config.ARGB_8888)))
            done()
        }
    }

    /** Drawing over the screen but its corners (under 0.2% left) completes the test: normal. */
    @Test
    fun drawOverTheScreenIsNormal() {
        drag(draw.height)
        assertTrue(frames(5000) { check.isFinishing })
        assertTrue(Checks.result("TouchScreen", "1", STATE_NORMAL, MANUAL))
    }

    /** Drawing over the screen to the last pixel (none left) completes it too. */
    @Test
    fun drawOverToTheLastPixelIsNormal() {
        drag(draw.height, inset = 0f)
        assertTrue(frames(5000) { check.isFinishing })
        assertTrue(Checks.result("TouchScreen", "1", STATE_NORMAL, MANUAL))
    }

    /** Half the screen drawn is not complete; the user then answers with the buttons. */
    @Test
    fun partialDrawingLeavesTheButtons() {
        drag(draw.height / 2)
        assertFalse(frames(1000) { check.isFinishing })
        check.findViewById<View>(R.id.touch_check_abnormal)!!.performClick()
        assertTrue(Checks.result("TouchScreen", "2", STATE_ABNORMAL, MANUAL))
    }
}
