package com.qualador.jdxzs.base.widgets

import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager

/**
 * DialogFragment whose show and dismiss also work after the host has saved its state, when the
 * plain calls throw IllegalStateException.
 */
open class FixedDialogFragment : DialogFragment() {

    override fun show(manager: FragmentManager, tag: String?) {
        if (manager.isStateSaved) {
            manager.beginTransaction().add(this, tag).commitAllowingStateLoss()
        } else {
            super.show(manager, tag)
        }
    }

    override fun dismiss() {
        dismissAllowingStateLoss()
    }
}
