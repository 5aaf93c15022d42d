/*
 * Asks the user to confirm that phone calls work. The normal and abnormal buttons each record one
 * result and close the screen. When hasSimCard reports a SIM, the SIM tips are hidden and
 * PhoneCallDialog is shown for a test call. Otherwise the tips are shown, and tv_sim_card records
 * NORMAL, keeps the model's existing state, posts PauseCheckEvent and closes.
 */
package com.qualador.jdxzs.phone.check.function_check

import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.ActivityInfo
import android.os.Build
import android.os.Bundle
import android.telephony.TelephonyManager
import android.view.View
import app.check.StatusResult
import check.misc.PauseCheckEvent
import com.qualador.jdxzs.common.models.FunctionCheckModel
import com.qualador.jdxzs.phone.check.R
import com.alibaba.android.arouter.facade.annotation.Route
import org.greenrobot.eventbus.EventBus
import kotlinx.android.synthetic.main.activity_phone_call_check.*

@Route(path = "/phone_check/phone_call_check_activity")
class PhoneCallCheckActivity : BaseDialogFunctionCheckActivity() {
    override fun getLayoutResId(): Int {
        return R.layout.activity_phone_call_check
    }

    @SuppressLint("SourceLockedOrientationActivity")
    override fun getScreenOrientation() =
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED else ActivityInfo.SCREEN_ORIENTATION_PORTRAIT

    @SuppressLint("MissingPermission")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Null when the extra is missing; only the no-SIM button reads it, and in that case it
        // falls back to STATE_DEFAULT.
        val checkModel = intent.getParcelableExtra<FunctionCheckModel>("key_data_value")

        phone_call_check_normal?.setOnClickListener {
            updateFunctionChecks(
                values = listOf(StatusResult.NORMAL.code),
                states = listOf(FunctionCheckModel.FunctionCheckModelState.STATE_NORMAL))
            finish()
        }

        phone_call_check_abnormal?.setOnClickListener {
            updateFunctionChecks(
                values = listOf(StatusResult.ABNORMAL.code),
                states = listOf(FunctionCheckModel.FunctionCheckModelState.STATE_ABNORMAL))
            finish()
        }

        if (hasSimCard(this)) {
            tv_call_phone_tips.visibility = View.GONE
            tv_call_phone_tips2.visibility = View.GONE
            tv_sim_card.visibility = View.GONE
            // A recreated screen has the dialog back from the fragment manager already.
            if (supportFragmentManager.findFragmentByTag("PhoneCallDialog") == null) {
                PhoneCallDialog.newInstance().show(supportFragmentManager, "PhoneCallDialog")
            }
        } else {
            tv_call_phone_tips.visibility = View.VISIBLE
            tv_call_phone_tips2.visibility = View.VISIBLE
            tv_sim_card.visibility = View.VISIBLE
            tv_sim_card?.setOnClickListener {
                // The value is NORMAL, but the state is carried over from the incoming model
                // rather than set to STATE_NORMAL as the normal button does.
                updateFunctionChecks(
                    values = listOf(StatusResult.NORMAL.code),
                    states = listOf(
                        checkModel?.state ?: FunctionCheckModel.FunctionCheckModelState.STATE_DEFAULT
                    )
                )
                // Only the no-SIM path posts PauseCheckEvent, on the default EventBus, just before
                // closing.
                EventBus.getDefault().post(PauseCheckEvent())
                finish()
            }
        }
    }

    // SIM_STATE_ABSENT and SIM_STATE_UNKNOWN count as no SIM; any other state, such as one still
    // waiting for a PIN, counts as present.
    fun hasSimCard(context: Context): Boolean {
        val telephonyManager = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
        val simState = telephonyManager.simState
        var result = true
        when (simState) {
            TelephonyManager.SIM_STATE_ABSENT -> result = false // 没有SIM卡
            TelephonyManager.SIM_STATE_UNKNOWN -> result = false
        }
        return result
    }
}
