package com.qualador.jdxzs.phone.check.ui

import android.graphics.drawable.Drawable
import android.os.Bundle
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatButton
import com.alibaba.android.arouter.facade.annotation.Route
import com.qualador.jdxzs.phone.check.R
import com.qualador.jdxzs.phone.check.base.BaseSpecifiedFunctionCheckActivity
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import e.d.a.b
import e.d.a.m.o.q
import e.d.a.m.q.h.c_2
import e.d.a.q.e_2
import e.d.a.q.j.h_2
import k.a.a

@Route(path = "/phone_check/touch_function_activity")
class TouchFunctionActivity : BaseSpecifiedFunctionCheckActivity() {
    override val layoutResId: Int
        get() = R.layout.activity_touch_function

    override fun showHomeAsUp(): Boolean {
        return false
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The touch_function drawable is loaded into touch_animation through the listener below.
        val requestBuilder = b.v(this).s(R.drawable.touch_function)

        requestBuilder.s0(object : e_2<Drawable> {
            override fun a(
                e: q?,
                model: Any,
                target: h_2<Drawable>,
                isFirstResource: Boolean
            ): Boolean {
                // Both callbacks return false, so neither claims the result as handled.
                return false
            }

            override fun b(
                resource: Drawable,
                model: Any,
                target: h_2<Drawable>,
                dataSource: e.d.a.m.a,
                isFirstResource: Boolean
            ): Boolean {
                // play the animation only once
                val gifDrawable = resource as c_2?
                gifDrawable?.n(1)
                return false
            }

        })
        requestBuilder.q0(findViewById<ImageView>(R.id.touch_animation))

        // Passes the same check codes and check type on to the touch check screen. This intro is
        // finished, so back does not return to it.
        findViewById<AppCompatButton>(R.id.touch_start_check).setOnClickListener { view ->
            a.a("check type = ${getFunctionCheckType()}")
            // The codes are copied because the launcher takes an ArrayList<String>.
            TouchFunctionCheckActivity.start(this, ArrayList(getFunctionCheckCodes()), getFunctionCheckType())
            finish()
            SensorsDataAutoTrackHelper.trackViewOnClick(view)
        }
    }
}
