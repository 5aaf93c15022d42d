package com.qualador.jdxzs.phone.check.ui

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.qualador.jdxzs.common.models.FunctionCheckModel.FunctionCheckType
import com.qualador.jdxzs.phone.check.R
import e.a.b.b.viewmodel.FunctionCheckViewModel
import host.Journey
import host.Stand
import host.WithStand
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class GetQuotesActivityTest : WithStand() {
    companion object {
        /** The properties the stand-in leaves to choose for this device (product 10001): 16 less the 3 its app codes decide. */
        const val REMAINING = 13
    }

    @Before
    fun reset() {
        FunctionCheckViewModel().clearAll()
        Journey.forgetImei()
    }

    /** From the manual tab, through the IMEI screen (skipped), to the quotes screen, which lists the remaining properties. */
    private fun quotes(): GetQuotesActivity {
        val tab = Journey.manualTab()
        tab.requireView().findViewById<View>(R.id.manual_check_obtain_price)!!.performClick()
        Journey.click(tab.getString(R.string.official_query_skip), Journey.await(OfficialQueryActivity::class.java).window.decorView)
        return Journey.await(GetQuotesActivity::class.java)
    }

    private fun rows(quotes: GetQuotesActivity) = quotes.findViewById<RecyclerView>(R.id.get_quotes_recycle_view)!!

    /** Picks the value at [index] on the picker's current page and waits for the page to move on or close. */
    private fun pick(picker: GetQuotesSingleActivity, index: Int) {
        val values = picker.findViewById<RecyclerView>(R.id.get_quotes_single_recycle_view)!!
        assertTrue(Journey.waitUntil { values.childCount > index })
        values.getChildAt(index).performClick()
        Journey.waitUntil { true }
    }

    /** The check results are published again while the screen is open: nothing is sent, added or opened again. */
    private fun republished(quotes: GetQuotesActivity) {
        val reports = Stand.up().reports().size
        FunctionCheckType.values().forEach { FunctionCheckViewModel().updateFunctions(it, emptyList()) }
        var rounds = 0
        Journey.waitUntil { ++rounds > 10 }
        assertEquals(REMAINING, rows(quotes).adapter!!.itemCount)
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity())
        assertEquals(reports, Stand.up().reports().size)
    }

    private fun page(picker: GetQuotesSingleActivity) = picker.findViewById<TextView>(R.id.get_quotes_order)!!.text.toString()

    /** Job 13: every value picked one by one; submit creates the report at the backend (QR with its number), or through the box. */
    @Test
    fun pickedPropertiesGiveAReport() {
        Stand.up().setBoxRunning(true)
        val quotes = quotes()
        val picker = Journey.await(GetQuotesSingleActivity::class.java)
        assertEquals(REMAINING, rows(quotes).adapter!!.itemCount)
        republished(quotes)
        for (page in 1..REMAINING) {
            assertEquals("$page/$REMAINING", page(picker))
            pick(picker, 0)
        }
        assertTrue(picker.isFinishing)
        assertNull(Journey.text(quotes.getString(R.string.manual_check_no_check), rows(quotes)))
        val submit = quotes.findViewById<TextView>(R.id.get_quotes_submit)!!
        assertEquals(quotes.getString(R.string.submit), submit.text.toString())

        Stand.up().setBoxRunning(false)
        submit.performClick()
        val qr = Journey.await(ReportQrCodeActivity::class.java)
        val created = Stand.up().reports().last()
        assertEquals(created["reportNo"].asString, qr.intent.getStringExtra("keys_qr_content"))
        assertEquals(REMAINING + 3, created["createReport"].asJsonObject["pricePropertyValues"].asJsonArray.size())

        Stand.up().setBoxRunning(true)
        submit.performClick()
        Journey.await(ReportSubmitSuccessActivity::class.java)
        assertTrue(Stand.up().reports().last()["appCodes"].isJsonObject)
        republished(quotes)
    }

    /** Without the box the backend lists the properties; "next" resumes at the first one not picked; a picked row reopens alone. */
    @Test
    fun pickerResumesAndRowsReopen() {
        Stand.up().setBoxRunning(false)
        val quotes = quotes()
        val first = Journey.await(GetQuotesSingleActivity::class.java)
        assertEquals(REMAINING, rows(quotes).adapter!!.itemCount)
        republished(quotes)
        pick(first, 1)
        first.finish()
        Journey.click(quotes.getString(R.string.get_quotes_next), quotes.window.decorView)
        val resumed = Journey.await(GetQuotesSingleActivity::class.java)
        assertEquals("2/$REMAINING", page(resumed))
        resumed.finish()

        Journey.waitUntil { true }
        rows(quotes).getChildAt(0).performClick()
        val again = Journey.await(GetQuotesSingleActivity::class.java)
        assertEquals("1/$REMAINING", page(again))
        val values = again.findViewById<RecyclerView>(R.id.get_quotes_single_recycle_view)!!
        assertTrue(Journey.waitUntil { values.childCount > 0 })
        val value = values.getChildAt(0).findViewById<TextView>(R.id.get_quotes_single_name)!!.text.toString()
        pick(again, 0)
        assertTrue(again.isFinishing)
        assertEquals(value, status(quotes, 0))
        assertEquals(quotes.getString(R.string.manual_check_no_check), status(quotes, 1))

        // a row spans the list, label at its start and value at its end, and keeps its height
        val list = rows(quotes)
        val row = list.getChildAt(1)
        assertEquals(list.width - list.paddingLeft - list.paddingRight, row.width)
        assertEquals(row.paddingStart, row.findViewById<View>(R.id.detection_name)!!.left)
        assertEquals(row.width - row.paddingEnd, row.findViewById<View>(R.id.detection_status)!!.right)
        assertEquals((52 * row.resources.displayMetrics.density).toInt(), row.height)
    }

    private fun status(quotes: GetQuotesActivity, row: Int): String {
        Journey.waitUntil { true }
        return rows(quotes).getChildAt(row).findViewById<TextView>(R.id.detection_status)!!.text.toString()
    }
}
