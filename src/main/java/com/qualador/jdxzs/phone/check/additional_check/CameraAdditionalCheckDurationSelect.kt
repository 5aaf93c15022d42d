/*
 * Shows a bottom sheet where the user picks a camera check duration from two fixed options, then
 * presses one of two buttons. The caller creates it with newInstance and sets the callbacks
 * through the chained setters before the user clicks, because each click handler reads the
 * callback only at click time. The start button passes the selected duration in milliseconds to
 * the duration callback. The other button runs the no-argument start callback. Either button then
 * dismisses the sheet.
 */
package com.qualador.jdxzs.phone.check.additional_check

import android.os.Bundle
import android.view.View

import app.check.adapter.CameraDurationAdapter

import com.qualador.jdxzs.common.ui.AbsBottomSheetDialogFragment
import com.qualador.jdxzs.phone.check.R
import com.qualador.jdxzs.phone.check.resp.CameraCheckDurationModel

import kotlinx.android.synthetic.main.camera_additional_check_duration_select.*

class CameraAdditionalCheckDurationSelect : AbsBottomSheetDialogFragment() {
    companion object {
        /**
         * Durations are in milliseconds: 120 * 1000 gives 120000 ms and 300 * 1000 gives 300000
         * ms.
         */
        private val DURATION_OPTIONS =
            listOf(CameraCheckDurationModel("2分钟", 120 * 1000L), CameraCheckDurationModel("5分钟", 300 * 1000L))

        fun newInstance(): CameraAdditionalCheckDurationSelect {
            return CameraAdditionalCheckDurationSelect().apply {
                setDraggable(false)
                // With isCancelable false, back press and outside touches do not close the sheet,
                // so only the buttons' dismiss calls do.
                isCancelable = false
            }
        }
    }

    // When this is null, the start button only dismisses, and no duration is reported.
    private var durationCallback: ((durationMs: Long) -> Unit)? = null
    private var startCallback: (() -> Unit)? = null

    // The first duration option is preselected
    private val adapter by lazy { CameraDurationAdapter(DURATION_OPTIONS).apply { selected = DURATION_OPTIONS.first() } }

    override fun getContentLayoutId() = R.layout.camera_additional_check_duration_select
    override fun getTitleRes() = R.string.manual_check_hide_test
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        camera_additional_check_duration_list?.adapter = adapter
        camera_additional_check_fps_lost?.setOnClickListener {
            startCallback?.invoke()
            dismiss()
        }
        camera_additional_check_start?.setOnClickListener {
            // Falls back to two minutes when nothing is selected
            durationCallback?.invoke(adapter.selected?.durationMs ?: 2 * 60 * 1000L)
            dismiss()
        }
    }

    // Returns the same instance, so calls can be chained after newInstance.
    fun setDurationCallback(callback: ((Long) -> Unit)?): CameraAdditionalCheckDurationSelect {
        durationCallback = callback
        return this
    }

    fun setStartCallback(callback: (() -> Unit)?): CameraAdditionalCheckDurationSelect {
        startCallback = callback
        return this
    }
}
