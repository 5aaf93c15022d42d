/*
 * Walks the user through a list of properties one at a time, showing each property's values in a
 * list and reacting to selection events posted on the default EventBus. The caller passes the
 * property list and a clicked position through the intent. A non-negative position opens just that
 * property and closes after one pick. A position of -1 starts at the first property with no chosen
 * value and steps forward after each pick. One lazily built adapter is created for the starting
 * property and then refilled with each later property's values.
 */
package com.qualador.jdxzs.phone.check.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import app.check.adapter.PropertyValueAdapter
import app.util.android.lightStatusBar
import check.misc.PropertySelectedEvent
import com.qualador.jdxzs.common.base.BaseActivity
import com.qualador.jdxzs.common.resp.RemainPropsResp
import com.qualador.jdxzs.phone.check.R
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class GetQuotesSingleActivity : BaseActivity() {

    override fun getLayoutResId() = R.layout.activity_get_quotes_single
    override fun getToolbar() = findViewById<Toolbar>(R.id.get_quotes_single_toolbar)
    override fun getToolbarTitle() = findViewById<TextView>(R.id.get_quotes_single_title)
    override fun hasToolbar() = false

    companion object {
        fun start(
            context: Context,
            properties: ArrayList<RemainPropsResp.RemainProperty>,
            clickPosition: Int
        ) {
            val intent = Intent(context, GetQuotesSingleActivity::class.java)
            // These keys must match the ones read back into remainProperties and clickPosition
            // below.
            intent.putExtra("args_key_get_quotes_all", properties)
            intent.putExtra("args_key_get_quotes_click_pos", clickPosition)
            context.startActivity(intent)
        }
    }

    private var currentIndex = 0
    /**
     * Read once on first access; a missing extra gives an empty list.
     */
    private val remainProperties by lazy { intent.getParcelableArrayListExtra<RemainPropsResp.RemainProperty>("args_key_get_quotes_all") ?: arrayListOf() }
    private val clickPosition by lazy { intent.getIntExtra("args_key_get_quotes_click_pos", -1) }

    /**
     * First used in onCreate after currentIndex is set, so the initial selection comes from the
     * starting property rather than index 0.
     */
    private val adapter by lazy {
        val property = remainProperties[currentIndex]
        val values = property.propertyValues
        val selectedValue = values?.firstOrNull {
            it.propertyValueId == property.selectedPpvId
        }
        // Marks the value whose id matches the stored selectedPpvId; if none matches,
        // selectedValue stays null and nothing is marked.
        selectedValue?.isSelect = true
        PropertyValueAdapter(this, values, selectedValue)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        lightStatusBar(true)
        // Without this registration onSingleSelectedEvent would never be called.
        EventBus.getDefault().register(this)
        if (clickPosition > -1) {
            currentIndex = clickPosition
        } else if (clickPosition == -1) {
            // Start at the first property that has no value selected yet
            for (i in remainProperties.indices) {
                // A null isSelectedValue is skipped, because only an empty string counts as
                // unselected; if no property qualifies, currentIndex stays 0.
                if (remainProperties[i].isSelectedValue?.isEmpty() == true) {
                    currentIndex = i
                    break
                }
            }
        }

        val recycleView = findViewById<RecyclerView>(R.id.get_quotes_single_recycle_view)
        recycleView?.apply {
            adapter = this@GetQuotesSingleActivity.adapter
        }
        refreshView()
    }

    @Subscribe
    fun onSingleSelectedEvent(event: PropertySelectedEvent) {
        // For example, with 3 properties and clickPosition -1, picks at index 0 and 1 store the
        // value and id and advance, while the pick at index 2 finishes. With a clicked position,
        // the first pick finishes without storing anything.
        if (currentIndex == remainProperties.size - 1 || clickPosition >= 0) {
            finish()
        } else {
            remainProperties[currentIndex].apply {
                isSelectedValue = event.selectedValue
                selectedPpvId = event.selectedPpvId
            }
            currentIndex++
            refreshView()
        }
    }

    private fun refreshView() {
        findViewById<TextView>(R.id.get_quotes_single_title).text = remainProperties[currentIndex].propertyName
        // Shows 1-based progress, so index 1 of 3 properties reads "2/3".
        findViewById<TextView>(R.id.get_quotes_order).text = "${currentIndex + 1}/${remainProperties.size}"
        // Refills the same adapter instance rather than creating a new one, passing the index with
        // the current property's values.
        adapter.updateValues(currentIndex, remainProperties[currentIndex].propertyValues)
        adapter.notifyDataSetChanged()
    }
}
