/*
 * Shows the result of a report submission on a translucent background and lets the user retry or
 * close. The caller passes a code through one of the two launchers, and both start this screen for
 * a result with request code 920. onCreate reads the code back and uses it to pick the title,
 * subtitle, icon and retry-button style.
 */
package com.qualador.jdxzs.phone.check.ui

import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Build
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.qualador.jdxzs.common.base.BaseActivity
import com.qualador.jdxzs.phone.check.R
import app.util.android.lightStatusBar
import com.blankj.utilcode.util.ColorUtils

class ReportSubmitSuccessActivity : BaseActivity() {

    companion object Launcher {
        /**
         * The code defaults to 200, the success case. startFromFragment does the same but delivers
         * the result to the fragment's onActivityResult.
         */
        fun start(activity: Activity, code: Int = 200) {
            val intent = Intent(activity, ReportSubmitSuccessActivity::class.java)
            intent.putExtra("code", code)
            activity.startActivityForResult(intent, 920)
        }
        fun startFromFragment(fragment: Fragment, code: Int = 200) {
            val intent = Intent(fragment.requireContext(), ReportSubmitSuccessActivity::class.java)
            intent.putExtra("code", code)
            fragment.startActivityForResult(intent, 920)
        }
    }

    /**
     * Holds the code read from the intent and stays at 200 until onCreate runs.
     */
    private var resultCode: Int = 200

    override fun getLayoutResId() = R.layout.activity_report_submit_success

    override fun hasToolbar() = false

    /**
     * On API 26 only, the orientation is left unspecified; every other API level locks the screen
     * to portrait.
     */
    override fun getScreenOrientation() =
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
        else ActivityInfo.SCREEN_ORIENTATION_PORTRAIT

    override fun onBackPressed() {
        super.onBackPressed()
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        lightStatusBar(false)
        setContainerBackground(R.color.translucentBgColor)

        // A missing extra counts as 200.
        resultCode = intent.getIntExtra("code", 200)

        // 200 means success, shown with an outlined blue retry button. 100 and 101 are failures
        // that share the title, error icon and filled blue button but use different subtitles. Any
        // other code leaves the layout's own texts and images in place.
        if (resultCode == 200) {
            findViewById<TextView?>(R.id.report_submit_success_title)?.text = getString(R.string.remind_report_submit_success)
            findViewById<TextView?>(R.id.report_submit_success_remind)?.text = getString(R.string.remind_report_submit_success_sub)
            findViewById<ImageView?>(R.id.report_submit_success_img)?.setImageResource(R.drawable.ic_success)
            findViewById<TextView?>(R.id.report_submit_success_re_post)?.setBackgroundResource(R.drawable.bg_stroke3_blue)
            findViewById<TextView?>(R.id.report_submit_success_re_post)?.setTextColor(ColorUtils.getColor(R.color.ColorThemeBlue))
        }

        if (resultCode == 100) {
            findViewById<TextView?>(R.id.report_submit_success_title)?.text = getString(R.string.remind_report_submit_fail)
            findViewById<TextView?>(R.id.report_submit_success_remind)?.text = getString(R.string.remind_report_submit_fail_sub)
            findViewById<ImageView?>(R.id.report_submit_success_img)?.setImageResource(R.drawable.ic_error)
            findViewById<TextView?>(R.id.report_submit_success_re_post)?.setBackgroundResource(R.drawable.bg_corner3_blue)
            findViewById<TextView?>(R.id.report_submit_success_re_post)?.setTextColor(ColorUtils.getColor(R.color.textColorWhite))
        }

        if (resultCode == 101) {
            findViewById<TextView?>(R.id.report_submit_success_title)?.text = getString(R.string.remind_report_submit_fail)
            findViewById<TextView?>(R.id.report_submit_success_remind)?.text = getString(R.string.remind_report_submit_fail_sub2)
            findViewById<ImageView?>(R.id.report_submit_success_img)?.setImageResource(R.drawable.ic_error)
            findViewById<TextView?>(R.id.report_submit_success_re_post)?.setBackgroundResource(R.drawable.bg_corner3_blue)
            findViewById<TextView?>(R.id.report_submit_success_re_post)?.setTextColor(ColorUtils.getColor(R.color.textColorWhite))
        }

        findViewById<TextView?>(R.id.report_submit_success_re_post)?.setOnClickListener {
            // RESULT_OK with an empty intent tells the caller, under request code 920, that retry
            // was chosen.
            setResult(Activity.RESULT_OK, Intent())
            finish()
        }

        // Finishing without calling setResult leaves the result as RESULT_CANCELED, so the caller
        // can tell closing apart from retry.
        findViewById<ImageView?>(R.id.report_submit_success_close)?.setOnClickListener {
            finish()
        }
    }

}
