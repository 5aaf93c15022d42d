/*
 * Shows one full-screen solid colour as a step of a display check. newInstance stores the step
 * position in the arguments bundle, and onViewCreated reads it back to choose that entry of
 * ColorPalette as the root container's background.
 */
package com.qualador.jdxzs.phone.check.function_check

import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import check.view.ColorPalette
import com.qualador.jdxzs.common.base.BaseFragment
import com.qualador.jdxzs.phone.check.R

class DisplayCheckFragment : BaseFragment() {

    override fun getLayoutId(): Int {
        return R.layout.fragment_display_check
    }

    override fun isToolbarVisible(): Boolean {
        return false
    }

    /**
     * Read once from the arguments. A fragment created without newInstance falls back to position
     * 0.
     */
    private val positionLazy: Int by lazy {
        arguments?.getInt(KEY_DISPLAY_CHECK_POSITION) ?: 0
    }

    fun getPosition(): Int {
        return positionLazy
    }

    companion object {
        private const val KEY_DISPLAY_CHECK_POSITION = "key_display_check_position"

        fun newInstance(position: Int): DisplayCheckFragment {
            val fragment = DisplayCheckFragment()
            val bundle = Bundle()
            bundle.putInt(KEY_DISPLAY_CHECK_POSITION, position)
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The position is used directly as an index into ColorPalette.getColors(), so it must lie
        // within that array's range.
        this.view?.findViewById<FrameLayout?>(R.id.display_check_root_container)?.setBackgroundColor(ColorPalette.getColors()[getPosition()])
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
