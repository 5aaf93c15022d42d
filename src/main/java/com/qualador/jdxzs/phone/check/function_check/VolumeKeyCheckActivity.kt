/*
 * Checks both volume keys. Pressing up or down hides the matching icon, and once both icons are
 * hidden the check is recorded as normal and the screen closes. The icons' visibility is the only
 * state, so the keys may be pressed in any order and repeated presses change nothing. A separate
 * button records the check as abnormal instead.
 */
package com.qualador.jdxzs.phone.check.function_check

import android.content.pm.ActivityInfo
import android.os.Build
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import app.check.StatusResult
import androidx.core.view.isInvisible
import com.qualador.jdxzs.common.models.FunctionCheckModel
import com.qualador.jdxzs.phone.check.R
import com.alibaba.android.arouter.facade.annotation.Route

@Route(path = "/phone_check/volume_key_check_activity")
class VolumeKeyCheckActivity : BaseDialogFunctionCheckActivity() {

    override fun getLayoutResId() = R.layout.activity_volume_key_check

    override fun getScreenOrientation(): Int {
        // Android 8.0 上不指定屏幕方向，其余系统固定竖屏
        return if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
            ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
        } else {
            ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        findViewById<TextView>(R.id.volume_keys_check_error)?.setOnClickListener {
            updateFunctionChecks(
                    listOf(StatusResult.ABNORMAL.code),
                    listOf(FunctionCheckModel.FunctionCheckModelState.STATE_ABNORMAL))
            finish()
        }
    }

    /**
     * Returning true consumes both volume keys, so testing does not change the system volume. Any
     * other key goes to the default handling.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        when (keyCode) {
            KeyEvent.KEYCODE_VOLUME_UP -> {
                findViewById<ImageView>(R.id.volume_keys_check_up)?.apply {
                    // isInvisible sets the visibility to INVISIBLE, which is the value
                    // checkBothKeysPressed compares against.
                    isInvisible = true
                }
                checkBothKeysPressed()
                return true
            }
            KeyEvent.KEYCODE_VOLUME_DOWN -> {
                findViewById<ImageView>(R.id.volume_keys_check_down)?.apply {
                    isInvisible = true
                }
                checkBothKeysPressed()
                return true
            }
            else -> return super.onKeyDown(keyCode, event)
        }
    }

    private fun checkBothKeysPressed() {
        // If either icon is missing from the layout, its visibility reads as null, the test fails
        // and key presses never complete the check.
        if (findViewById<ImageView>(R.id.volume_keys_check_up)?.visibility == View.INVISIBLE &&
                findViewById<ImageView>(R.id.volume_keys_check_down)?.visibility == View.INVISIBLE) {
            updateFunctionChecks(
                    listOf(StatusResult.NORMAL.code),
                    listOf(FunctionCheckModel.FunctionCheckModelState.STATE_NORMAL))
            finish()
        }
    }
}
