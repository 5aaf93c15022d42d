/*
 * Shows the result of an official device query that arrives as a JSON string in an intent extra.
 * The start helper packs the string, and the activity reads it lazily. In onCreate the list is
 * wired to the adapter, and then showData parses the string. Each entry of the "map" object
 * becomes one row, the header shows the IMEI or else the serial number, and the model is shown
 * when present. Any parse failure is logged rather than shown to the user.
 */
package com.qualador.jdxzs.phone.check.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import app.check.adapter.OfficialQueryAdapter
import app.util.android.lightStatusBar
import com.qualador.jdxzs.common.base.BaseActivity
import com.qualador.jdxzs.phone.check.R
import com.qualador.jdxzs.phone.check.resp.OfficialQueryNormalResp
import com.google.gson.JsonParser
import timber.log.Timber

class OfficialQueryNormalActivity : BaseActivity() {

    companion object {
        const val ARGS_KEY_OFFICIAL_QUERY_ALL = "args_key_official_query_all"
        /**
         * A null queryAll is allowed: showData then skips all parsing and leaves every view as
         * laid out.
         */
        fun start(context: Context, queryAll: String?) {
            val intent = Intent(context, OfficialQueryNormalActivity::class.java)
            intent.putExtra(ARGS_KEY_OFFICIAL_QUERY_ALL, queryAll)
            context.startActivity(intent)
        }
    }

    /**
     * Lazy, so the extra is read from the intent only when showData first uses it.
     */
    private val queryAll: String? by lazy { intent.getStringExtra(ARGS_KEY_OFFICIAL_QUERY_ALL) }

    /**
     * Backing list shared with the adapter; showData fills it in place rather than replacing it.
     */
    private val items = ArrayList<OfficialQueryNormalResp>()

    private val adapter: OfficialQueryAdapter by lazy { OfficialQueryAdapter(this, items) }

    override fun hasToolbar(): Boolean = false

    override fun getLayoutResId(): Int = R.layout.activity_official_query_normal


    override fun getToolbar(): Toolbar {
        return findViewById(R.id.official_query_normal_toolbar)
    }

    override fun getToolbarTitle(): TextView {
        return findViewById(R.id.official_query_normal_title)
    }

    override fun getBackIcon(): Int {
        return R.drawable.ic_back_white
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        lightStatusBar(false)

        val recyclerView: RecyclerView = findViewById(R.id.official_query_normal_recycle_view)
        recyclerView.adapter = adapter
        // The "query other" button only closes this screen, going back to the previous one.
        findViewById<TextView>(R.id.official_query_normal_query_other).setOnClickListener {
            finish()
        }
        showData()
    }

    private fun showData() {
        // Cleared first so that a repeated call does not append duplicate rows.
        items.clear()
        try {
            queryAll?.let {
                val jElement = JsonParser.parseString(it)
                val jObject = jElement.asJsonObject

                // For example, {"map":{"Warranty":"Active"}} yields one row with key "Warranty"
                // and value "Active".
                if (jObject.has("map")) {
                    val mapObj = jObject["map"].asJsonObject
                    val keys = mapObj.keySet()
                    keys.forEach {
                        items.add(OfficialQueryNormalResp(it, mapObj[it].asString))
                    }

                }
                // IMEI wins over sn when both keys exist; with neither, the number line is
                // blanked.
                if (jObject.has("imei")) {
                    findViewById<TextView>(R.id.official_query_normal_number).text = getString(
                        R.string.official_query_imei_or_sn,
                        jObject["imei"].asString
                    )
                } else if (jObject.has("sn")) {
                    findViewById<TextView>(R.id.official_query_normal_number).text =
                        getString(
                            R.string.official_query_imei_or_sn,
                            jObject["sn"].asString
                        )
                } else {
                    findViewById<TextView>(R.id.official_query_normal_number).text = ""
                }
                // Without a "model" key the model view keeps its layout text.
                if (jObject.has("model")) {
                    findViewById<TextView>(R.id.official_query_normal_model).text =
                        jObject["model"].asString
                }
            }
        } catch (e: Exception) {
            // This catches a non-object root or a non-string map value; rows added before the
            // failure stay in the list.
            Timber.e(e, "setDates")
        }
    }

}
