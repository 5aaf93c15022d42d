/*
 * Robolectric tests for the display check screen. Each test opens it through Checks with the route
 * "ScreenDisplay" and moves its ViewPager2 through the pages, reading each page's background
 * colour. It then answers in the result dialog and asserts both the recorded result and the answer
 * stored in SPUtils. The @Before step fixes the stored answer and the brightness settings, so
 * later assertions compare against known values.
 */
package com.qualador.jdxzs.phone.check.function_check

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.provider.Settings
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.viewpager2.widget.ViewPager2
import com.blankj.utilcode.util.SPUtils
import com.qualador.jdxzs.common.models.FunctionCheckModel.FunctionCheckModelState.STATE_ABNORMAL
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
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class DisplayCheckTest : WithStand() {
    companion object {
        /**
         * Fragment tag of the result dialog, used both by Checks.dialogView and by
         * findFragmentByTag when the dialog is cancelled.
         */
        const val DIALOG = "display_check_result_dialog"
    }

    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun clean() {
        // Drops the remembered answer, so the "9" stored by one test cannot mark a button in the
        // other.
        SPUtils.getInstance().remove("sp_display_check")
        // Known baseline: colourPagesThenAnswer asserts 100 and manual mode after the activity
        // stops, which shows they were restored only because these were the values before it
        // opened.
        Settings.System.putInt(app.contentResolver, Settings.System.SCREEN_BRIGHTNESS, 100)
        Settings.System.putInt(app.contentResolver, Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL)
        Checks.device()
    }

    /**
     * Selects [page], waits for that page's DisplayCheckFragment to have a view, and returns the
     * colour of its root container; the cast fails if the background is not a ColorDrawable.
     */
    private fun DisplayCheckActivity.pageColour(page: Int): Int {
        val pager = findViewById<ViewPager2>(R.id.display_check_vp)!!
        pager.currentItem = page
        // Right after currentItem is set, the fragment for that page may not exist or may have no
        // view yet, so this lookup waits.
        Checks.until { supportFragmentManager.fragments.any { it is DisplayCheckFragment && it.getPosition() == page && it.view != null } }
        val fragment = supportFragmentManager.fragments.first { it is DisplayCheckFragment && it.getPosition() == page }
        return (fragment.requireView().findViewById<FrameLayout>(R.id.display_check_root_container)!!.background as ColorDrawable).color
    }

    /**
     * Checks only direct children of the content frame for an exact text match.
     */
    private fun DisplayCheckActivity.shows(text: String) =
        findViewById<FrameLayout>(android.R.id.content)!!.let { root ->
            (0 until root.childCount).any { (root.getChildAt(it) as? TextView)?.text == text }
        }

    /** Screen: route -> tip -> full brightness -> the colour pages -> result dialog -> answer -> list; brightness and its mode restored. */
    @Test
    fun colourPagesThenAnswer() {
        val screen = Checks.open<DisplayCheckActivity>("ScreenDisplay")
        val tip = app.getString(R.string.phone_check_display_start_tip_msg)
        assertTrue(screen.shows(tip))
        // While the screen is shown, brightness reads 9999 instead of the 100 set in clean.
        assertEquals(9999, Settings.System.getInt(app.contentResolver, Settings.System.SCREEN_BRIGHTNESS))
        val colours = listOf(Color.RED, Color.YELLOW, Color.BLUE, Color.WHITE, Color.BLACK, app.getColor(R.color.display_check_gray), Color.BLACK)
        // Pages are visited in order 0 to 6 and compared as one list, so a missing page would
        // shift every later colour.
        assertEquals(colours, colours.indices.map { screen.pageColour(it) })
        assertFalse(screen.shows(tip))
        Checks.dialogView<View>(screen, DIALOG, R.id.display_check_abnormal9).performClick()
        assertTrue(Checks.result("ScreenDisplay", "9", STATE_ABNORMAL))
        assertEquals("9", SPUtils.getInstance().getString("sp_display_check"))
        // Restoring brightness is asserted only after pause and stop.
        Checks.controller.pause().stop()
        assertEquals(100, Settings.System.getInt(app.contentResolver, Settings.System.SCREEN_BRIGHTNESS))
        assertEquals(Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL, Settings.System.getInt(app.contentResolver, Settings.System.SCREEN_BRIGHTNESS_MODE))
    }

    /** The dialog marks the answer given last time; closing it goes back a page, the last page opens it again. */
    @Test
    fun resultDialogRemembersAnswer() {
        // Pretends that an earlier run answered "1".
        SPUtils.getInstance().put("sp_display_check", "1")
        val screen = Checks.open<DisplayCheckActivity>("ScreenDisplay")
        screen.pageColour(6)
        val normal = Checks.dialogView<TextView>(screen, DIALOG, R.id.display_check_normal)
        assertEquals(app.getColor(R.color.colorGood), normal.currentTextColor)
        (screen.supportFragmentManager.findFragmentByTag(DIALOG) as DialogFragment).requireDialog().cancel()
        // Cancelling the dialog moves the pager back from 6 to 5; until polls for it.
        assertTrue(Checks.until { screen.findViewById<ViewPager2>(R.id.display_check_vp)!!.currentItem == 5 })
        // Showing the last page again must reopen the dialog.
        screen.pageColour(6)
        Checks.dialogView<View>(screen, DIALOG, R.id.display_check_normal).performClick()
        assertTrue(Checks.result("ScreenDisplay", "1", STATE_NORMAL))
    }
}
