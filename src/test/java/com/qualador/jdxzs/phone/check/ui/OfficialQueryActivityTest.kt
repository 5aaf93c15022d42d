package com.qualador.jdxzs.phone.check.ui

import android.app.Activity
import android.view.View
import android.widget.EditText
import app.check.mapping.DeviceInfo
import com.qualador.jdxzs.phone.check.R
import host.Journey
import host.Stand
import host.WithStand
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class OfficialQueryActivityTest : WithStand() {
    @Before
    fun reset() {
        Journey.forgetImei()
    }

    /** The official-query card of the manual tab opens the query in official mode. */
    private fun officialQuery(): OfficialQueryActivity {
        val tab = Journey.manualTab()
        Journey.click(tab.getString(R.string.manual_check_official_query), tab.requireView())
        return Journey.await(OfficialQueryActivity::class.java)
    }

    /** Enters [number], queries, picks [brand] in the brand sheet and returns the screen that opens. */
    private fun query(screen: OfficialQueryActivity, number: String, brand: String): Activity {
        screen.findViewById<EditText>(R.id.official_query_input)!!.setText(number)
        Journey.click(screen.getString(R.string.official_query_query), screen.window.decorView)
        Journey.click(brand)
        return Journey.follow()
    }

    private fun shows(screen: Activity, vararg texts: String) =
        texts.forEach { assertNotNull(it, Journey.text(it, screen.window.decorView)) }

    /** Job 14 (official mode): a known number shows its record's rows, an unknown one the abnormal screen, a short one the reminder. */
    @Test
    fun knownNumberShowsItsRowsUnknownTheAbnormalScreen() {
        Stand.up().setBoxRunning(true)
        val screen = officialQuery()
        screen.findViewById<EditText>(R.id.official_query_input)!!.setText("86891234567")
        Journey.click(screen.getString(R.string.official_query_query), screen.window.decorView)
        assertTrue(screen.findViewById<View>(R.id.official_query_remind)!!.isShown)
        assertNull(screen.supportFragmentManager.findFragmentByTag("choose_phone_brand"))

        val normal = query(screen, "868912345678901", "华为")
        assertTrue(normal is OfficialQueryNormalActivity)
        shows(normal, "HUAWEI Mate 40 Pro (NOH-AN00)", "IMEI/SN：868912345678901", "激活状态", "已激活")
        val abnormal = query(screen, "868912345678902", "华为")
        assertTrue(abnormal is OfficialQueryAbnormalActivity)
        shows(abnormal, "IMEI/SN：868912345678902")
    }

    /** Without the box the backend answers directly: its raw body gives the rows, its code 400000006 the abnormal screen. */
    @Test
    fun withoutTheBoxTheBackendAnswers() {
        Stand.up().setBoxRunning(false)
        val screen = officialQuery()
        val normal = query(screen, "F17GH2KLMN4P", "苹果")
        assertTrue(normal is OfficialQueryNormalActivity)
        shows(normal, "iPhone 13 Pro", "IMEI/SN：F17GH2KLMN4P", "激活日期", "2022-10-08")
        assertTrue(query(screen, "F17GH2KLMN4Q", "苹果") is OfficialQueryAbnormalActivity)
    }

    /** Job 14 (commit mode): obtain price without a known IMEI asks for it; the entered number is stored as the IMEI, then the quotes. */
    @Test
    fun enteredImeiIsStoredThenQuotes() {
        val tab = Journey.manualTab()
        tab.requireView().findViewById<View>(R.id.manual_check_obtain_price)!!.performClick()
        val screen = Journey.await(OfficialQueryActivity::class.java)
        screen.findViewById<EditText>(R.id.official_query_input)!!.setText("860123456789012")
        Journey.click(screen.getString(R.string.common_submit), screen.window.decorView)
        assertEquals(GetQuotesActivity::class.java.name, Journey.started()!!.component!!.className)
        assertEquals(listOf("860123456789012"), DeviceInfo.getValue().getAllImeis())
        assertTrue(screen.isFinishing)
    }
}
