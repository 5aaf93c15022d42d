/*
 * Runs the screen check: a ViewPager2 shows one DisplayCheckFragment per entry in
 * ColorPalette.getColors(), with a tip overlay over the first page, and reaching the final page
 * opens a dialog where the user picks one display result. Picking an option passes its code and
 * state to updateFunctionChecks, stores the code in SPUtils under "sp_display_check" and finishes
 * the activity. The stored code is read back to highlight the earlier choice whenever the dialog
 * is built. On creation it raises system brightness through Settings.System when write permission
 * is granted. maximizeBrightness fills two backup fields with the old value and mode, and onStop
 * writes them back.
 */
package com.qualador.jdxzs.phone.check.function_check

import android.annotation.TargetApi
import android.content.Intent
import android.graphics.Color
import android.graphics.Typeface
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.FrameLayout
import android.widget.TextView

import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2

import com.qualador.jdxzs.base.widgets.JdxCheckAlertDialog
import com.qualador.jdxzs.common.models.FunctionCheckModel
import com.qualador.jdxzs.phone.check.R
import com.qualador.jdxzs.phone.check.base.BaseSpecifiedFunctionCheckActivity
import com.alibaba.android.arouter.facade.annotation.Route

import app.check.DisplayResult
import app.screen.DisplayUtils
import app.util.android.hideSystemUI
import check.view.ColorPalette
import com.blankj.utilcode.util.ColorUtils
import com.blankj.utilcode.util.SPUtils
import com.blankj.utilcode.util.ScreenUtils
import timber.log.Timber

import kotlin.collections.listOf

/**
 * The route path registers this activity with ARouter, so callers can open it by that path string
 * rather than by class.
 */
@Route(path = "/phone_check/display_check_activity")
class DisplayCheckActivity : BaseSpecifiedFunctionCheckActivity() {


    /**
     * System brightness read in maximizeBrightness before it is raised. It stays null until that
     * read happens, so onStop restores nothing if canWriteSettings was false on every call.
     */
    private var brightnessBackup: Int? = null

    /** Brightness mode read with it (automatic if unreadable), put back with it in onStop. */
    private var brightnessModeBackup = Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC

    /**
     * 显示最后结果的dialog弹框
     */
    private fun showResultDialog() {

        // Inflated with a null parent, so the root's layout attributes are not applied here; the
        // dialog receives the view through setContentView at the end of this method.
        val dialogView =
            LayoutInflater.from(this).inflate(R.layout.display_check_result_select_dialog, null)
        val scrollView = dialogView.findViewById<NestedScrollView>(R.id.view_scroll)
        val scrollViewParams = scrollView.layoutParams
        //设置scrollview的高度

        scrollViewParams.height = ScreenUtils.getScreenHeight() * 2 / 3
        // The params object is assigned back so the new height takes effect. With a 2400 px screen
        // the list area is 2400 * 2 / 3 = 1600 px; for 2401 px it is 4802 / 3 = 1600 px, because
        // integer division drops the remainder.
        scrollView.layoutParams = scrollViewParams

        // Each abnormal option's label gets its leading characters styled as a 15 dp bold heading
        // in textColor33. Options 8 and 11 style the first 8 characters and the others style the
        // first 4. setSpan throws IndexOutOfBoundsException if the string is shorter than that end
        // index, so every translation of these strings must keep at least that many characters.
        val abnormal8Text = SpannableStringBuilder(getString(R.string.phone_check_display_abnormal8))
        val sizeSpan = AbsoluteSizeSpan(15, true)
        val styleSpan = StyleSpan(Typeface.BOLD)
        abnormal8Text.setSpan(sizeSpan, 0, 8, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        abnormal8Text.setSpan(styleSpan, 0, 8, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        // The color span is held in its own variable so the result branch below can remove exactly
        // this span; removeSpan needs the same object that was set.
        val abnormal8ColorSpan = ForegroundColorSpan(ColorUtils.getColor(R.color.textColor33))
        abnormal8Text.setSpan(abnormal8ColorSpan, 0, 8, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        dialogView.findViewById<TextView>(R.id.display_check_abnormal8)?.text = abnormal8Text

        val abnormal9Text = SpannableStringBuilder(getString(R.string.phone_check_display_abnormal9))
        abnormal9Text.setSpan(AbsoluteSizeSpan(15, true), 0, 4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        abnormal9Text.setSpan(StyleSpan(Typeface.BOLD), 0, 4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        val abnormal9ColorSpan = ForegroundColorSpan(ColorUtils.getColor(R.color.textColor33))
        abnormal9Text.setSpan(abnormal9ColorSpan, 0, 4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        dialogView.findViewById<TextView>(R.id.display_check_abnormal9)?.text = abnormal9Text

        val abnormal10Text = SpannableStringBuilder(getString(R.string.phone_check_display_abnormal10))
        abnormal10Text.setSpan(AbsoluteSizeSpan(15, true), 0, 4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        abnormal10Text.setSpan(StyleSpan(Typeface.BOLD), 0, 4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        val abnormal10ColorSpan = ForegroundColorSpan(ColorUtils.getColor(R.color.textColor33))
        abnormal10Text.setSpan(abnormal10ColorSpan, 0, 4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        dialogView.findViewById<TextView>(R.id.display_check_abnormal10)?.text = abnormal10Text

        val abnormal11Text = SpannableStringBuilder(getString(R.string.phone_check_display_abnormal11))
        abnormal11Text.setSpan(AbsoluteSizeSpan(15, true), 0, 8, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        abnormal11Text.setSpan(StyleSpan(Typeface.BOLD), 0, 8, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        val abnormal11ColorSpan = ForegroundColorSpan(ColorUtils.getColor(R.color.textColor33))
        abnormal11Text.setSpan(abnormal11ColorSpan, 0, 8, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        dialogView.findViewById<TextView>(R.id.display_check_abnormal11)?.text = abnormal11Text

        val abnormal2Text = SpannableStringBuilder(getString(R.string.phone_check_display_abnormal2))
        abnormal2Text.setSpan(AbsoluteSizeSpan(15, true), 0, 4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        abnormal2Text.setSpan(StyleSpan(Typeface.BOLD), 0, 4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        val abnormal2ColorSpan = ForegroundColorSpan(ColorUtils.getColor(R.color.textColor33))
        abnormal2Text.setSpan(abnormal2ColorSpan, 0, 4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        dialogView.findViewById<TextView>(R.id.display_check_abnormal2)?.text = abnormal2Text

        val abnormal3Text = SpannableStringBuilder(getString(R.string.phone_check_display_abnormal3))
        abnormal3Text.setSpan(AbsoluteSizeSpan(15, true), 0, 4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        abnormal3Text.setSpan(StyleSpan(Typeface.BOLD), 0, 4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        val abnormal3ColorSpan = ForegroundColorSpan(ColorUtils.getColor(R.color.textColor33))
        abnormal3Text.setSpan(abnormal3ColorSpan, 0, 4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        dialogView.findViewById<TextView>(R.id.display_check_abnormal3)?.text = abnormal3Text

        val abnormal5Text = SpannableStringBuilder(getString(R.string.phone_check_display_abnormal5))
        abnormal5Text.setSpan(AbsoluteSizeSpan(15, true), 0, 4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        abnormal5Text.setSpan(StyleSpan(Typeface.BOLD), 0, 4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        val abnormal5ColorSpan = ForegroundColorSpan(ColorUtils.getColor(R.color.textColor33))
        abnormal5Text.setSpan(abnormal5ColorSpan, 0, 4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        dialogView.findViewById<TextView>(R.id.display_check_abnormal5)?.text = abnormal5Text

        val abnormal6Text = SpannableStringBuilder(getString(R.string.phone_check_display_abnormal6))
        abnormal6Text.setSpan(AbsoluteSizeSpan(15, true), 0, 4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        abnormal6Text.setSpan(StyleSpan(Typeface.BOLD), 0, 4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        val abnormal6ColorSpan = ForegroundColorSpan(ColorUtils.getColor(R.color.textColor33))
        abnormal6Text.setSpan(abnormal6ColorSpan, 0, 4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        dialogView.findViewById<TextView>(R.id.display_check_abnormal6)?.text = abnormal6Text

        val abnormal7Text = SpannableStringBuilder(getString(R.string.phone_check_display_abnormal7))
        abnormal7Text.setSpan(AbsoluteSizeSpan(15, true), 0, 4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        abnormal7Text.setSpan(StyleSpan(Typeface.BOLD), 0, 4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        val abnormal7ColorSpan = ForegroundColorSpan(ColorUtils.getColor(R.color.textColor33))
        abnormal7Text.setSpan(abnormal7ColorSpan, 0, 4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        dialogView.findViewById<TextView>(R.id.display_check_abnormal7)?.text = abnormal7Text

        // Reads the code saved by the last click on any option, which may come from an earlier run
        // of this activity because SPUtils persists it; "0" is returned when nothing was stored.
        // When the value matches none of the branches below, every option keeps its default look.
        val result = SPUtils.getInstance().getString("sp_display_check", "0")
        // The perfect option gets the normal background and colorGood text. At most one option is
        // highlighted, because the branches form a single if/else chain on one value.
        if (result == DisplayResult.DISPLAY_PERFECT.code) {
            dialogView.findViewById<TextView>(R.id.display_check_normal)
                .setBackgroundResource(R.drawable.bg_normal_corner4_rect)
            dialogView.findViewById<TextView>(R.id.display_check_normal)
                .setTextColor(ColorUtils.getColor(R.color.colorGood))

        } else {
            // For an abnormal match the option gets the abnormal background, its heading color
            // span is removed, the text is reassigned and the whole label is colored colorBad.
            // Without removing the span, the first characters would stay textColor33, because a
            // ForegroundColorSpan overrides the TextView's text color for its range.
            if (result == DisplayResult.DISPLAY_COLOR_DIFF.code) {
                dialogView.findViewById<TextView>(R.id.display_check_abnormal2)
                    .setBackgroundResource(R.drawable.bg_abnormal_corner4_rect)
                abnormal2Text.removeSpan(abnormal2ColorSpan)
                dialogView.findViewById<TextView>(R.id.display_check_abnormal2)?.text = abnormal2Text
                dialogView.findViewById<TextView>(R.id.display_check_abnormal2)
                    .setTextColor(ColorUtils.getColor(R.color.colorBad))
            } else if (result == DisplayResult.DISPLAY_ABNORMAL.code) {
                dialogView.findViewById<TextView>(R.id.display_check_abnormal3)
                    .setBackgroundResource(R.drawable.bg_abnormal_corner4_rect)
                abnormal3Text.removeSpan(abnormal3ColorSpan)
                dialogView.findViewById<TextView>(R.id.display_check_abnormal3)?.text = abnormal3Text
                dialogView.findViewById<TextView>(R.id.display_check_abnormal3)
                    .setTextColor(ColorUtils.getColor(R.color.colorBad))
            } else if (result == DisplayResult.DISPLAY_UNAVAILABLE.code) {
                // Option 4 has no spannable text built above, so only its background and text
                // color change.
                dialogView.findViewById<TextView>(R.id.display_check_abnormal4)
                    .setBackgroundResource(R.drawable.bg_abnormal_corner4_rect)
                dialogView.findViewById<TextView>(R.id.display_check_abnormal4)
                    .setTextColor(ColorUtils.getColor(R.color.colorBad))
            } else if (result == DisplayResult.DISPLAY_STAINS.code) {
                dialogView.findViewById<TextView>(R.id.display_check_abnormal5)
                    .setBackgroundResource(R.drawable.bg_abnormal_corner4_rect)
                abnormal5Text.removeSpan(abnormal5ColorSpan)
                dialogView.findViewById<TextView>(R.id.display_check_abnormal5)?.text = abnormal5Text
                dialogView.findViewById<TextView>(R.id.display_check_abnormal5)
                    .setTextColor(ColorUtils.getColor(R.color.colorBad))
            } else if (result == DisplayResult.DISPLAY_PIC_THROUGH.code) {
                dialogView.findViewById<TextView>(R.id.display_check_abnormal6)
                    .setBackgroundResource(R.drawable.bg_abnormal_corner4_rect)
                abnormal6Text.removeSpan(abnormal6ColorSpan)
                dialogView.findViewById<TextView>(R.id.display_check_abnormal6)?.text = abnormal6Text
                dialogView.findViewById<TextView>(R.id.display_check_abnormal6)
                    .setTextColor(ColorUtils.getColor(R.color.colorBad))
            } else if (result == DisplayResult.DISPLAY_BLACK_ABNORMAL.code) {
                dialogView.findViewById<TextView>(R.id.display_check_abnormal7)
                    .setBackgroundResource(R.drawable.bg_abnormal_corner4_rect)
                abnormal7Text.removeSpan(abnormal7ColorSpan)
                dialogView.findViewById<TextView>(R.id.display_check_abnormal7)?.text = abnormal7Text
                dialogView.findViewById<TextView>(R.id.display_check_abnormal7)
                    .setTextColor(ColorUtils.getColor(R.color.colorBad))
            } else if (result == DisplayResult.DISPLAY_BRIGHTNESS.code) {
                dialogView.findViewById<TextView>(R.id.display_check_abnormal8)
                    .setBackgroundResource(R.drawable.bg_abnormal_corner4_rect)
                abnormal8Text.removeSpan(abnormal8ColorSpan)
                dialogView.findViewById<TextView>(R.id.display_check_abnormal8)?.text = abnormal8Text
                dialogView.findViewById<TextView>(R.id.display_check_abnormal8)
                    .setTextColor(ColorUtils.getColor(R.color.colorBad))
            } else if (result == DisplayResult.DISPLAY_BAD_POINT.code) {
                dialogView.findViewById<TextView>(R.id.display_check_abnormal9)
                    .setBackgroundResource(R.drawable.bg_abnormal_corner4_rect)
                abnormal9Text.removeSpan(abnormal9ColorSpan)
                dialogView.findViewById<TextView>(R.id.display_check_abnormal9)?.text = abnormal9Text
                dialogView.findViewById<TextView>(R.id.display_check_abnormal9)
                    .setTextColor(ColorUtils.getColor(R.color.colorBad))
            } else if (result == DisplayResult.DISPLAY_PIC_THROUGH_LIGHT.code) {
                dialogView.findViewById<TextView>(R.id.display_check_abnormal10)
                    .setBackgroundResource(R.drawable.bg_abnormal_corner4_rect)
                abnormal10Text.removeSpan(abnormal10ColorSpan)
                dialogView.findViewById<TextView>(R.id.display_check_abnormal10)?.text = abnormal10Text
                dialogView.findViewById<TextView>(R.id.display_check_abnormal10)
                    .setTextColor(ColorUtils.getColor(R.color.colorBad))
            } else if (result == DisplayResult.DISPLAY_PIC__BRIGHTNESS_LIGHT.code) {
                dialogView.findViewById<TextView>(R.id.display_check_abnormal11)
                    .setBackgroundResource(R.drawable.bg_abnormal_corner4_rect)
                abnormal11Text.removeSpan(abnormal11ColorSpan)
                dialogView.findViewById<TextView>(R.id.display_check_abnormal11)?.text = abnormal11Text
                dialogView.findViewById<TextView>(R.id.display_check_abnormal11)
                    .setTextColor(ColorUtils.getColor(R.color.colorBad))
            }
        }

        // Every option follows the same three steps: report one code with one state, store that
        // code under "sp_display_check", then finish. Only this option reports STATE_NORMAL; the
        // other ten report STATE_ABNORMAL.
        dialogView.findViewById<TextView>(R.id.display_check_normal)?.setOnClickListener {
            updateFunctionChecks(
                listOf(DisplayResult.DISPLAY_PERFECT.code),
                listOf(FunctionCheckModel.FunctionCheckModelState.STATE_NORMAL)
            )
            SPUtils.getInstance().put("sp_display_check", DisplayResult.DISPLAY_PERFECT.code)
            finish()
        }

        // The code stored here is what the highlight chain above compares against the next time
        // the dialog is built.
        dialogView.findViewById<TextView>(R.id.display_check_abnormal2)?.setOnClickListener {
            updateFunctionChecks(
                listOf(DisplayResult.DISPLAY_COLOR_DIFF.code),
                listOf(FunctionCheckModel.FunctionCheckModelState.STATE_ABNORMAL)
            )
            SPUtils.getInstance().put("sp_display_check", DisplayResult.DISPLAY_COLOR_DIFF.code)
            finish()
        }

        dialogView.findViewById<TextView>(R.id.display_check_abnormal3)?.setOnClickListener {
            updateFunctionChecks(
                listOf(DisplayResult.DISPLAY_ABNORMAL.code),
                listOf(FunctionCheckModel.FunctionCheckModelState.STATE_ABNORMAL)
            )
            SPUtils.getInstance().put("sp_display_check", DisplayResult.DISPLAY_ABNORMAL.code)
            finish()
        }

        dialogView.findViewById<TextView>(R.id.display_check_abnormal4)?.setOnClickListener {
            updateFunctionChecks(
                listOf(DisplayResult.DISPLAY_UNAVAILABLE.code),
                listOf(FunctionCheckModel.FunctionCheckModelState.STATE_ABNORMAL)
            )
            SPUtils.getInstance().put("sp_display_check", DisplayResult.DISPLAY_UNAVAILABLE.code)
            finish()
        }

        dialogView.findViewById<TextView>(R.id.display_check_abnormal5)?.setOnClickListener {
            updateFunctionChecks(
                listOf(DisplayResult.DISPLAY_STAINS.code),
                listOf(FunctionCheckModel.FunctionCheckModelState.STATE_ABNORMAL)
            )
            SPUtils.getInstance().put("sp_display_check", DisplayResult.DISPLAY_STAINS.code)
            finish()
        }

        dialogView.findViewById<TextView>(R.id.display_check_abnormal6)?.setOnClickListener {
            updateFunctionChecks(
                listOf(DisplayResult.DISPLAY_PIC_THROUGH.code),
                listOf(FunctionCheckModel.FunctionCheckModelState.STATE_ABNORMAL)
            )
            SPUtils.getInstance().put("sp_display_check", DisplayResult.DISPLAY_PIC_THROUGH.code)
            finish()
        }

        dialogView.findViewById<TextView>(R.id.display_check_abnormal7)?.setOnClickListener {
            updateFunctionChecks(
                listOf(DisplayResult.DISPLAY_BLACK_ABNORMAL.code),
                listOf(FunctionCheckModel.FunctionCheckModelState.STATE_ABNORMAL)
            )
            SPUtils.getInstance().put("sp_display_check", DisplayResult.DISPLAY_BLACK_ABNORMAL.code)
            finish()
        }

        dialogView.findViewById<TextView>(R.id.display_check_abnormal8)?.setOnClickListener {
            updateFunctionChecks(
                listOf(DisplayResult.DISPLAY_BRIGHTNESS.code),
                listOf(FunctionCheckModel.FunctionCheckModelState.STATE_ABNORMAL)
            )
            SPUtils.getInstance().put("sp_display_check", DisplayResult.DISPLAY_BRIGHTNESS.code)
            finish()
        }

        dialogView.findViewById<TextView>(R.id.display_check_abnormal9)?.setOnClickListener {
            updateFunctionChecks(
                listOf(DisplayResult.DISPLAY_BAD_POINT.code),
                listOf(FunctionCheckModel.FunctionCheckModelState.STATE_ABNORMAL)
            )
            SPUtils.getInstance().put("sp_display_check", DisplayResult.DISPLAY_BAD_POINT.code)
            finish()
        }

        dialogView.findViewById<TextView>(R.id.display_check_abnormal10)?.setOnClickListener {
            updateFunctionChecks(
                listOf(DisplayResult.DISPLAY_PIC_THROUGH_LIGHT.code),
                listOf(FunctionCheckModel.FunctionCheckModelState.STATE_ABNORMAL)
            )
            SPUtils.getInstance().put("sp_display_check", DisplayResult.DISPLAY_PIC_THROUGH_LIGHT.code)
            finish()
        }

        dialogView.findViewById<TextView>(R.id.display_check_abnormal11)?.setOnClickListener {
            updateFunctionChecks(
                listOf(DisplayResult.DISPLAY_PIC__BRIGHTNESS_LIGHT.code),
                listOf(FunctionCheckModel.FunctionCheckModelState.STATE_ABNORMAL)
            )
            SPUtils.getInstance().put("sp_display_check", DisplayResult.DISPLAY_PIC__BRIGHTNESS_LIGHT.code)
            finish()
        }

        JdxCheckAlertDialog.newInstance().setContentView(dialogView, false)
            .setDismissListener {
                // When the dialog closes, the pager moves back to the second-to-last page, so
                // swiping forward selects the last page again and onPageSelected reopens the
                // dialog. With 10 colors, page 9 opens the dialog and dismissal returns to page 8.
                findViewById<ViewPager2>(R.id.display_check_vp).currentItem =
                    ColorPalette.getColors().size - 2
            }
            .show(supportFragmentManager, "display_check_result_dialog")
    }

    /**
     * Layout supplied to the base class. The display_check_vp ViewPager2 in it is looked up by
     * onCreate, onDestroy and the dialog's dismiss listener.
     */
    override fun getLayoutResId(): Int = R.layout.activity_display_check
    fun isFullscreen(): Boolean = false

    /**
     * Created on first access, which is the addView in onCreate. It is centered over the content
     * frame at wrap-content size, with white 14 sp text and the tip icon above it. The same
     * instance is removed by the pager listener, and nothing adds it back.
     */
    private val tipView: TextView by lazy {
        TextView(this@DisplayCheckActivity).apply {
            text = getString(R.string.phone_check_display_start_tip_msg)
            setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_display_check_tip, 0, 0)
            setCompoundDrawablePadding(DisplayUtils.dpToPx(16f))
            setTextColor(Color.WHITE)
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
            // The dp_8 dimension becomes extra line spacing in pixels, with the spacing multiplier
            // left at 1.
            setLineSpacing(resources.getDimension(R.dimen.dp_8), 1f)
            gravity = Gravity.CENTER
            layoutParams = FrameLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT).apply {
                gravity = Gravity.CENTER
            }
        }
    }

    /**
     * Lazy, so onCreate and onDestroy register and unregister the same callback object; a newly
     * built object would not be found by unregisterOnPageChangeCallback.
     */
    private val pagerListener by lazy {
        object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                // Selecting the last page, index size - 1, builds and shows a new result dialog
                // each time it is reached, including after the dismiss listener returns to size -
                // 2 and the user swipes forward.
                if (position == ColorPalette.getColors().size - 1) {
                    showResultDialog()
                }

                // Any page other than the first removes the tip. removeView on a view that is no
                // longer a child does nothing, and returning to page 0 does not show the tip
                // again.
                if (position != 0) {
                    findViewById<FrameLayout>(android.R.id.content)?.removeView(tipView)
                }
            }
        }
    }

    /**
     * One fragment per palette color. FragmentStateAdapter creates and recreates fragments on
     * demand, and each page is built from its index alone.
     */
    inner class DisplayPagerAdapter : FragmentStateAdapter(this@DisplayCheckActivity) {
        override fun createFragment(position: Int): Fragment {
            return DisplayCheckFragment.newInstance(position)
        }

        override fun getItemCount(): Int {
            // The page count follows the palette size, so the last-page index used by
            // pagerListener and the dismiss listener stays in step with it.
            return ColorPalette.getColors().size
        }
    }

    /**
     * 设置屏幕亮度模式和亮度值
     */
    @Suppress("DEPRECATION")
    private fun setScreenBrightness(mode: Int, screenBrightnessValue: Int) {
        try {
            Timber.d("try change screen brightness to $screenBrightnessValue")
            // The mode is written before the value, so manual mode is in place before the level is
            // set. If either write throws, control jumps to the catch, and the mode may already
            // have changed.
            Settings.System.putInt(
                contentResolver,
                Settings.System.SCREEN_BRIGHTNESS_MODE,
                mode
            )
            Settings.System.putInt(
                contentResolver,
                Settings.System.SCREEN_BRIGHTNESS,
                screenBrightnessValue
            )
        } catch (e: Exception) {
            Timber.e(e, "change screen brightness")
            // On any exception, the call is logged and retried once more with value 255 in the
            // same mode; a failed 255 is not retried.
            if (screenBrightnessValue != 255) setScreenBrightness(mode, 255)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Request code 4132 reruns maximizeBrightness. canWriteSettings inside it decides again
        // whether anything is written, and the backup fields are read again from the settings as
        // they are at that moment.
        if (requestCode == 4132) {
            Timber.d("try maximum screen brightness")
            maximizeBrightness()
        }
    }

    /**
     * 检查是否有写系统设置的权限
     *
     * @return 是否有权限
     */
    @TargetApi(Build.VERSION_CODES.M)
    private fun canWriteSettings(): Boolean =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // On API 23 and above, writing system settings needs the user-granted permission that
            // canWrite reports.
            Settings.System.canWrite(this)
        } else {
            // Below API 23 this check always passes, and writes go straight to Settings.System,
            // with failures handled by setScreenBrightness's catch.
            true
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Added to the content frame after the activity layout, so the tip is drawn above the
        // pager.
        findViewById<FrameLayout>(android.R.id.content)?.addView(tipView)
        findViewById<ViewPager2>(R.id.display_check_vp)?.apply {
            registerOnPageChangeCallback(pagerListener)
            adapter = DisplayPagerAdapter()
        }

        //启动时，设置屏幕亮度到最亮
        maximizeBrightness()
    }

    /**
     * 最大化屏幕亮度
     */
    private fun maximizeBrightness() {
        // Without permission nothing is read or written, so brightnessBackup keeps its previous
        // value and onStop has nothing new to restore.
        if (canWriteSettings()) {
            // Current brightness, or 125 when the setting cannot be read. It is overwritten on
            // every call, so the call from onActivityResult saves whatever level is current at
            // that moment.
            brightnessBackup = Settings.System.getInt(
                contentResolver,
                Settings.System.SCREEN_BRIGHTNESS,
                125
            )
            // The mode is saved beside the value so that onStop can put back automatic mode as
            // well as the level.
            brightnessModeBackup = Settings.System.getInt(
                contentResolver,
                Settings.System.SCREEN_BRIGHTNESS_MODE,
                Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC
            )
            Timber.d("old brightness = $brightnessBackup")
            // Any saved value below 9999 leads to a write of 9999 in manual mode. Example: saved
            // 125, 125 < 9999, so the mode is set to manual and 9999 is written; if that write
            // throws, setScreenBrightness retries with 255. A saved value of 9999 or more writes
            // nothing.
            brightnessBackup?.takeIf { it < 9999 }?.let { setScreenBrightness(Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL, 9999) }
        }
    }

    override fun onDestroy() {
        // Unregisters the same lazy callback that onCreate registered, before the base teardown
        // runs.
        findViewById<ViewPager2>(R.id.display_check_vp)?.unregisterOnPageChangeCallback(pagerListener)

        super.onDestroy()
    }

    override fun onStop() {
        // Restoring puts back the saved mode together with the saved value. A missing backup
        // leaves the settings untouched.
        if (canWriteSettings()) {
            // Runs on every stop, and the backup is kept afterwards. Brightness is raised again
            // only from onCreate and the 4132 result, so coming back to the activity after a stop
            // leaves the restored level in place.
            brightnessBackup?.let {
                Timber.d("restore screen brightness = $it")
                setScreenBrightness(brightnessModeBackup, it)
            }
        }

        super.onStop()
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        // Runs each time the window gains focus, so bars hidden earlier are hidden again after
        // focus has moved elsewhere, for example to a dialog, and come back.
        if (hasFocus) {
            hideSystemUI()
        }
    }
}
