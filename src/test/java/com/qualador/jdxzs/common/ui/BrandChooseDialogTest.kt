/*
 * Robolectric test of the phone brand sheet on the official query screen. It enters a query
 * number, opens the sheet, and checks each row's name, icon and unchecked mark against Brand. It
 * then picks Xiaomi and expects the normal result screen. Reopening the sheet should show only
 * Xiaomi marked.
 */
package com.qualador.jdxzs.common.ui

import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.check.Brand
import com.qualador.jdxzs.common.R
import com.qualador.jdxzs.phone.check.ui.OfficialQueryActivity
import com.qualador.jdxzs.phone.check.ui.OfficialQueryNormalActivity
import host.Journey
import host.Stand
import host.WithStand
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class BrandChooseDialogTest : WithStand() {
    /**
     * Clicks the query button and finds the sheet by its fragment tag. It then waits until the
     * list holds one row per Brand value, so rows can be read by index.
     */
    private fun sheet(screen: OfficialQueryActivity): RecyclerView {
        Journey.click(screen.getString(com.qualador.jdxzs.phone.check.R.string.official_query_query), screen.window.decorView)
        val sheet = screen.supportFragmentManager.findFragmentByTag("choose_phone_brand") as BrandChooseDialog
        val list = sheet.requireView().findViewById<RecyclerView>(R.id.sale_pay_methods_list)!!
        Journey.waitUntil { list.childCount == Brand.values().size }
        return list
    }

    /**
     * Returns the resource id that the ImageView's drawable was created from, read through its
     * Robolectric shadow.
     */
    private fun drawable(row: android.view.View, id: Int) =
        shadowOf(row.findViewById<ImageView>(id)!!.drawable).createdFromResId

    /** Job 15: the sheet shows each brand with its icon, name and selection mark, and hands the choice back to the query. */
    @Test
    fun showsTheBrandsAndReturnsTheChoice() {
        Stand.up().setBoxRunning(true)
        val tab = Journey.manualTab()
        Journey.click(tab.getString(com.qualador.jdxzs.phone.check.R.string.manual_check_official_query), tab.requireView())
        val screen = Journey.await(OfficialQueryActivity::class.java)
        screen.findViewById<EditText>(com.qualador.jdxzs.phone.check.R.id.official_query_input)!!.setText("860123456789012")
        var list = sheet(screen)
        assertEquals(screen.getString(R.string.brand_choose_phone_recycle), Journey.windows().first()
            .findViewById<TextView>(R.id.bottom_sheet_title)!!.text.toString())
        // Row i must show Brand.values()[i], so the sheet has to list brands in declaration order.
        Brand.values().forEachIndexed { i, brand ->
            val row = list.getChildAt(i)
            assertEquals(brand.brandName(), row.findViewById<TextView>(R.id.sale_pay_method_name)!!.text.toString())
            assertEquals(brand.icon(), drawable(row, R.id.sale_pay_method_icon))
            assertEquals(R.drawable.ic_checkbox_normal, drawable(row, R.id.sale_pay_method_selector))
        }
        Journey.click(Brand.XIAO_MI.brandName())
        val normal = Journey.await(OfficialQueryNormalActivity::class.java)
        assertNotNull(Journey.text("Xiaomi 12 (2201123C)", normal.window.decorView))

        // The sheet is reopened to check that the choice is remembered: only Xiaomi's selector
        // uses the blue checkbox.
        list = sheet(screen)
        val marked = Brand.values().map { drawable(list.getChildAt(it.ordinal), R.id.sale_pay_method_selector) }
        assertEquals(Brand.values().map { if (it == Brand.XIAO_MI) R.drawable.ic_checkbox_blue else R.drawable.ic_checkbox_normal }, marked)
    }
}
