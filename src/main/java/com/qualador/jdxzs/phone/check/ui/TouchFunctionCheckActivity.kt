/*
 * Full-screen touch test in which the user draws on a MoveDrawView, and the result is recorded
 * through updateFunctionChecks before the activity finishes. A completed drawing records normal on
 * its own. When the finger lifts, a panel with normal and abnormal choices is shown, and a tap on
 * either choice records that result.
 */
package com.qualador.jdxzs.phone.check.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import app.check.StatusResult
import androidx.core.view.isVisible
import app.util.android.hideSystemUI
import com.qualador.jdxzs.base.widgets.MoveDrawView
import com.qualador.jdxzs.common.models.FunctionCheckModel
import com.qualador.jdxzs.phone.check.R
import com.qualador.jdxzs.phone.check.base.BaseSpecifiedFunctionCheckActivity
import com.hjq.toast.ToastUtils
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented

class TouchFunctionCheckActivity : BaseSpecifiedFunctionCheckActivity(), View.OnClickListener {
    override fun getLayoutResId(): Int = R.layout.activity_touch_function_check

    /**
     * The codes and check type travel as intent extras under these literal keys; the enum type
     * goes through putExtra as a Serializable.
     */
    companion object Launcher {
        fun start(
            context: Context,
            appCodes: ArrayList<String>,
            checkType: FunctionCheckModel.FunctionCheckType
        ) {
            val intent = Intent(context, TouchFunctionCheckActivity::class.java)
            intent.putStringArrayListExtra("keys_function_check_codes", appCodes)
            intent.putExtra("function_check_type", checkType)
            context.startActivity(intent)
        }
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        findViewById<TextView>(R.id.touch_check_normal).setOnClickListener(this)
        findViewById<TextView>(R.id.touch_check_abnormal).setOnClickListener(this)
        // complete() and upFinger() are callbacks from MoveDrawView, which decides when each one
        // is called.
        findViewById<MoveDrawView>(R.id.touch_check_img).setUpFingerListener(object :
            MoveDrawView.OnUpFingerListener {
            override fun complete() {
                ToastUtils.show(R.string.toast_touch_function_normal)
                // The result code and state are passed as two parallel one-element lists, matched
                // by position.
                updateFunctionChecks(
                    listOf(StatusResult.NORMAL.code),
                    listOf(FunctionCheckModel.FunctionCheckModelState.STATE_NORMAL)
                )
                finish()
            }

            override fun upFinger(up: Boolean) {
                // The choice panel is visible only while up is true, and it is hidden again
                // whenever upFinger reports false.
                findViewById<ConstraintLayout>(R.id.touch_check_is_normal)?.isVisible = up
            }
        })
    }

    override fun hasToolbar(): Boolean {
        return false
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        // System UI is hidden again each time the window regains focus, because the system bars
        // can reappear while the window is unfocused.
        if (hasFocus) {
            hideSystemUI()
        }
    }

    @SensorsDataInstrumented
    override fun onClick(v: View?) {
        // Clicks from any other view fall through to the tracking call without recording a result.
        when (v?.id) {
            R.id.touch_check_normal -> {
                updateFunctionChecks(
                    listOf(StatusResult.NORMAL.code),
                    listOf(FunctionCheckModel.FunctionCheckModelState.STATE_NORMAL)
                )
                finish()
            }
            R.id.touch_check_abnormal -> {
                updateFunctionChecks(
                    listOf(StatusResult.ABNORMAL.code),
                    listOf(FunctionCheckModel.FunctionCheckModelState.STATE_ABNORMAL)
                )
                finish()
            }
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v)
    }
}
