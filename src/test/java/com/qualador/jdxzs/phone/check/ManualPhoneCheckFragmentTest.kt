/*
 * Robolectric tests for the manual-check tab of the main screen, built on the host helpers Journey
 * and Stand and on a FunctionCheckViewModel the test holds. The tests push changes into the store,
 * such as a performance result or finished checks, and then read the tab's views. Other tests tap
 * a view and read the Intent that Journey.started returns, following data from the store to the
 * screen and from a tap to the next activity. Before each test the stand reports the box as
 * running and the store is emptied. One test builds MainActivity itself, to count the tab's child
 * list fragment after a detach and attach and after a recreate.
 */
package com.qualador.jdxzs.phone.check

import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import app.check.PerformanceResult
import com.qualador.jdxzs.common.models.FunctionCheckModel.FunctionCheckModelState.STATE_NORMAL
import com.qualador.jdxzs.common.models.FunctionCheckModel.FunctionCheckType.FUNCTION_CHECK_TYPE_MANUAL
import com.qualador.jdxzs.phone.check.ui.ReportQrCodeActivity
import com.qualador.jdxzs.phone.check.ui.ReportSubmitSuccessActivity
import com.qualador.jdxzs.phonecheck.MainActivity
import e.a.b.b.viewmodel.FunctionCheckViewModel
import host.Journey
import host.Stand
import host.WithStand
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class ManualPhoneCheckFragmentTest : WithStand() {
    /** The check store every screen shares. */
    private val store = FunctionCheckViewModel()

    /**
     * Runs before each test. The box starts out running, so the first submit in the report test
     * goes through the box. The store is emptied so that results from an earlier test do not show.
     */
    @Before
    fun reset() {
        Stand.up().setBoxRunning(true)
        store.clearAll()
    }

    /** Job 12: the manual tab lists the manual checks; a tap opens that check by its route, in manual mode. */
    @Test
    fun listsTheManualChecksAndOpensOne() {
        // requireView throws when the fragment has no view, so the tab returned here must already
        // have its view created.
        val tab = Journey.manualTab()
        val list = tab.requireView().findViewById<RecyclerView>(R.id.function_check_list)!!
        // The store's split list is the expected content. The !! fails the test at once if the
        // LiveData holds no value yet.
        val checks = store.splitFunctions().value!!
        // The list must have one row per manual check in the store.
        assertEquals(checks.size, list.adapter!!.itemCount)
        assertNotNull(Journey.text(checks[0].readableName, list))
        // Tapping the first row must open the first check, so the row order is expected to match
        // the store's order.
        list.getChildAt(0).performClick()
        val check = Journey.started()!!
        // The code travels as a one-item string list, so the opened screen takes a list of codes,
        // not a single code.
        assertEquals(arrayListOf(checks[0].code), check.getStringArrayListExtra("keys_function_check_codes"))
        assertEquals(FUNCTION_CHECK_TYPE_MANUAL, check.getSerializableExtra("function_check_type"))
        // Resolving against the package manager proves that an activity is declared for the route,
        // not just that an Intent was built.
        assertNotNull(RuntimeEnvironment.getApplication().packageManager.resolveActivity(check, 0))
    }

    /** The hidden-problem card's subtitle follows the camera stress test's result. */
    @Test
    fun hiddenProblemSubtitleFollowsTheStressTest() {
        val tab = Journey.manualTab()
        val subtitle = tab.requireView().findViewById<TextView>(R.id.manual_check_hide_ill_tv2)!!
        // The subtitle shows the plain prompt before any result is stored.
        assertEquals(tab.getString(R.string.manual_check_hide_test_sub), subtitle.text.toString())
        store.updateResult(PerformanceResult.TEMPERATURE_HIGH)
        // The condition is met at once; the call gives the change from updateResult time to reach
        // the view before it is read.
        Journey.waitUntil { true }
        assertEquals(tab.getString(R.string.phone_check_camera_additional_check_temperature_high), subtitle.text.toString())
        // currentTextColor is a resolved int, so the expected colour is resolved through
        // ContextCompat as well.
        assertEquals(ContextCompat.getColor(tab.requireContext(), R.color.commonColorRed), subtitle.currentTextColor)
        // A later NORMAL result replaces TEMPERATURE_HIGH, and both text and colour change again,
        // so the subtitle tracks the latest result.
        store.updateResult(PerformanceResult.NORMAL)
        Journey.waitUntil { true }
        assertEquals(tab.getString(R.string.phone_check_camera_additional_check_normal), subtitle.text.toString())
        assertEquals(ContextCompat.getColor(tab.requireContext(), R.color.textColorGreen), subtitle.currentTextColor)
    }

    /** Submit report shows only once every manual check is done; it goes through the box, or to the QR screen without it. */
    @Test
    fun submitReportOnceEveryCheckIsDone() {
        val tab = Journey.manualTab()
        val submit = tab.requireView().findViewById<View>(R.id.manual_check_submit_report)!!
        val checks = store.splitFunctions().value!!
        // All checks but the first are marked done (value "1", normal). With one still open, the
        // button must stay hidden.
        store.updateFunctions(FUNCTION_CHECK_TYPE_MANUAL, checks.drop(1).map { it.copy(value = "1", state = STATE_NORMAL) })
        Journey.waitUntil { true }
        assertFalse(submit.isShown)
        // Finishing the first check completes the set. The test expects the two batches to add up
        // in the store rather than the second replacing the first.
        store.updateFunctions(FUNCTION_CHECK_TYPE_MANUAL, checks.take(1).map { it.copy(value = "1", state = STATE_NORMAL) })
        Journey.waitUntil { true }
        assertTrue(submit.isShown)

        // With the box running, the tap leads to the success screen with code 200, and the stand's
        // last report has kind "receive".
        submit.performClick()
        val result = Journey.started()!!
        assertEquals(ReportSubmitSuccessActivity::class.java.name, result.component!!.className)
        assertEquals(200, result.getIntExtra("code", 0))
        assertEquals("receive", Stand.up().reports().last()["kind"].asString)

        // With the same finished checks and the box off, the next tap opens the QR screen instead.
        // That screen gets the check type under keys_check_type, not function_check_type.
        Stand.up().setBoxRunning(false)
        submit.performClick()
        val qr = Journey.started()!!
        assertEquals(ReportQrCodeActivity::class.java.name, qr.component!!.className)
        assertEquals(FUNCTION_CHECK_TYPE_MANUAL, qr.getSerializableExtra("keys_check_type"))
    }

    /** The tab's check list is added once: its view made again (back from the back stack) or the screen recreated. */
    @Test
    fun checkListAddedOnceWhenRecreated() {
        // Built by hand rather than through Journey, so the test holds the controller it needs for
        // recreate.
        val main = Robolectric.buildActivity(MainActivity::class.java).setup()
        main.get().findViewById<View>(R.id.main_manual_phone_check)!!.performClick()
        // Looked up on every call because recreate brings a new fragment instance. single() fails
        // if there are no tabs or more than one.
        fun tab() = main.get().supportFragmentManager.fragments.filterIsInstance<ManualPhoneCheckFragment>().single()
        // Counts the child fragments tagged as the list; a count of 2 would mean the list was
        // added again.
        fun lists() = tab().childFragmentManager.fragments.count { it.tag == "manual_function_checks" }
        assertTrue(Journey.waitUntil { tab().isResumed })
        val shown = tab()
        // Detach then attach tears down and rebuilds the tab's view but keeps the fragment, as a
        // return from the back stack does. commitNow applies each step before the next.
        shown.parentFragmentManager.beginTransaction().detach(shown).commitNow()
        shown.parentFragmentManager.beginTransaction().attach(shown).commitNow()
        Journey.waitUntil { true }
        assertEquals(1, lists())
        // recreate restores the fragments from saved state, so a restored list plus a newly added
        // one would count 2.
        main.recreate()
        assertTrue(Journey.waitUntil { tab().view != null })
        assertEquals(1, lists())
    }

    /** Obtain price needs the box or the internet: with neither it only says so. */
    @Test
    fun obtainPriceWithoutAnyNetworkOnlySaysSo() {
        val tab = Journey.manualTab()
        // The box is switched off after the tab opens, undoing the reset. Together with going
        // offline, this leaves neither way to get a price.
        Stand.up().setBoxRunning(false)
        Journey.online(false)
        tab.requireView().findViewById<View>(R.id.manual_check_obtain_price)!!.performClick()
        // The test waits for the toast text instead of reading it once.
        assertTrue(Journey.waitUntil { ShadowToast.getTextOfLatestToast() == tab.getString(R.string.common_no_internet) })
        // nextStartedActivity is null here, so the tap opened no screen.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity)
    }
}
