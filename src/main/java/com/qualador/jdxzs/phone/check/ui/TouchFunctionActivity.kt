/*
 * Intro screen for the touch check, reachable through the ARouter path below. It plays the
 * touch_function animation through Glide and, when the start button is tapped, hands the check
 * codes and type it received to TouchFunctionCheckActivity.
 */
package com.qualador.jdxzs.phone.check.ui

import android.graphics.drawable.Drawable
import android.os.Bundle
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatButton
import com.alibaba.android.arouter.facade.annotation.Route
import com.qualador.jdxzs.phone.check.R
import com.qualador.jdxzs.phone.check.base.BaseSpecifiedFunctionCheckActivity
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.resource.gif.GifDrawable
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import timber.log.Timber

@Route(path = "/phone_check/touch_function_activity")
class TouchFunctionActivity : BaseSpecifiedFunctionCheckActivity() {
    override fun getLayoutResId(): Int = R.layout.activity_touch_function

    override fun showHomeAsUp(): Boolean {
        return false
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val requestBuilder = Glide.with(this).load(R.drawable.touch_function)

        // Both callbacks return false, so Glide still sets the loaded drawable on the view, or
        // handles a failure, as it normally would. The listener only changes the loop count.
        requestBuilder.listener(object : RequestListener<Drawable> {
            override fun onLoadFailed(
                e: GlideException?,
                model: Any,
                target: Target<Drawable>,
                isFirstResource: Boolean
            ): Boolean {
                return false
            }

            override fun onResourceReady(
                resource: Drawable,
                model: Any,
                target: Target<Drawable>,
                dataSource: DataSource,
                isFirstResource: Boolean
            ): Boolean {
                // play the animation only once
                val gifDrawable = resource as GifDrawable?
                gifDrawable?.setLoopCount(1)
                return false
            }

        })
        requestBuilder.into(findViewById<ImageView>(R.id.touch_animation))

        findViewById<AppCompatButton>(R.id.touch_start_check).setOnClickListener { view ->
            Timber.d("check type = ${getFunctionCheckType()}")
            // The codes are copied into a new ArrayList because the launcher takes
            // ArrayList<String> for putStringArrayListExtra.
            TouchFunctionCheckActivity.start(this, ArrayList(getFunctionCheckCodes()), getFunctionCheckType())
            // Finishing removes this intro from the back stack, so leaving the check screen does
            // not return here.
            finish()
            SensorsDataAutoTrackHelper.trackViewOnClick(view)
        }
    }
}
