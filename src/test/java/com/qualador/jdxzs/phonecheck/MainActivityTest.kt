/*
 * Builds MainActivity and clicks its two tab labels in turn. After each click it checks that
 * ViewPager2 moved to the matching page, that the page's fragment is resumed, and that the two
 * labels swapped styles. The main looper is idled after each click so the posted page and fragment
 * work is done before the checks. The activity container's background is checked once, before any
 * click.
 */
package com.qualador.jdxzs.phonecheck

import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.util.TypedValue
import android.widget.FrameLayout
import android.widget.TextView
import androidx.viewpager2.widget.ViewPager2
import com.qualador.jdxzs.phone.check.ManualPhoneCheckFragment
import host.Launch
import host.WithStand
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper

/** Job 3: the main screen's two tabs switch the pages and restyle; its background is the main blue. */
@RunWith(RobolectricTestRunner::class)
class MainActivityTest : WithStand() {
    @Before
    fun fresh() = Launch.fresh()

    @After
    fun settle() = Launch.settle()

    @Test
    fun tabsSwitchPagesAndRestyle() {
        val main = Robolectric.buildActivity(MainActivity::class.java, Launch.start()).setup().get()
        val pager = main.requireViewById<ViewPager2>(R.id.main_content_vp)
        val standard = main.requireViewById<TextView>(R.id.main_standard_phone_check)
        val manual = main.requireViewById<TextView>(R.id.main_manual_phone_check)
        assertTrue(standard.isShown && manual.isShown)
        // The background sits on the container from the common module's layout; 0xFF1F6FFF is the
        // opaque blue expected.
        val background = main.requireViewById<FrameLayout>(com.qualador.jdxzs.common.R.id.base_activity_container).background
        assertEquals(0xFF1F6FFF.toInt(), (background as ColorDrawable).color)

        manual.performClick()
        ShadowLooper.idleMainLooper()
        // Page 1 holds the manual tab and page 0 the home tab.
        assertEquals(1, pager.currentItem)
        assertTrue(main.supportFragmentManager.fragments.any { it is ManualPhoneCheckFragment && it.isResumed })
        assertSelected(manual, standard)

        standard.performClick()
        ShadowLooper.idleMainLooper()
        assertEquals(0, pager.currentItem)
        assertTrue(main.supportFragmentManager.fragments.any { it is HomeFragment && it.isResumed })
        assertSelected(standard, manual)
    }

    /**
     * Selected label: white, 16sp, bold, with a bottom compound drawable at index 3. The other
     * label: white at 0x4D alpha (about 30%), 14sp, normal style, with no bottom drawable.
     */
    private fun assertSelected(selected: TextView, other: TextView) {
        val metrics = selected.resources.displayMetrics
        assertEquals(Color.WHITE, selected.currentTextColor)
        // textSize is in pixels, so the expected sp size is converted with the same display
        // metrics.
        assertEquals(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16f, metrics), selected.textSize)
        assertEquals(Typeface.BOLD, selected.typeface.style)
        assertNotNull(selected.compoundDrawables[3])
        assertEquals(Color.parseColor("#4DFFFFFF"), other.currentTextColor)
        assertEquals(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14f, metrics), other.textSize)
        // A null typeface counts as normal style.
        assertEquals(Typeface.NORMAL, other.typeface?.style ?: Typeface.NORMAL)
        assertNull(other.compoundDrawables[3])
    }
}
