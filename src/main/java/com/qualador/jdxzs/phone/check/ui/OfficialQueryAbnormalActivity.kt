/*
 * Shows the abnormal result of an official query for one device. The IMEI or serial number given
 * to start is read from the intent and inserted into the number text. Tapping the query-other
 * control closes this screen.
 */
package com.qualador.jdxzs.phone.check.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import app.util.android.lightStatusBar
import com.qualador.jdxzs.common.base.BaseActivity
import com.qualador.jdxzs.phone.check.R

/**
 * 官方查询页-异常页
 */
class OfficialQueryAbnormalActivity : BaseActivity() {

    companion object {
        fun start(context: Context, imeiOrSn: String) {
            val intent = Intent(context, OfficialQueryAbnormalActivity::class.java)
            intent.putExtra("args_key_imei_or_sn", imeiOrSn)
            context.startActivity(intent)
        }
    }

    override fun getLayoutResId() = R.layout.activity_official_query_abnormal
    override fun getToolbar() = findViewById<Toolbar>(R.id.official_query_abnormal_toolbar)
    override fun getToolbarTitle() = findViewById<TextView>(R.id.official_query_abnormal_title)
    override fun getBackIcon() = R.drawable.ic_back_white
    override fun hasToolbar() = false

    /**
     * Read lazily from the intent on first use; it is null if the activity was started without
     * this extra.
     */
    private val imeiOrSn by lazy { intent.getStringExtra("args_key_imei_or_sn")}
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        lightStatusBar(false)
        // Fills the official_query_imei_or_sn format string with the value passed to start.
        findViewById<TextView>(R.id.official_query_abnormal_number).text = getString(R.string.official_query_imei_or_sn, imeiOrSn)
        //查询其他设备
        findViewById<TextView>(R.id.official_query_abnormal_query_other).setOnClickListener {
            // This only closes the screen; no state is cleared or returned to the caller.
            finish()
        }
    }
}
