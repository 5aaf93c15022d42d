/*
 * Sets a translucent container background and hides the toolbar for check screens shown as
 * dialogs, after the base class has marked the codes as checking.
 */
package com.qualador.jdxzs.phone.check.function_check

import android.os.Bundle
import app.util.android.lightStatusBar
import com.qualador.jdxzs.phone.check.R
import com.qualador.jdxzs.phone.check.base.BaseSpecifiedFunctionCheckActivity

abstract class BaseDialogFunctionCheckActivity : BaseSpecifiedFunctionCheckActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        lightStatusBar(false)
        setContainerBackground(R.color.translucentBgColor)
    }

    override fun hasToolbar(): Boolean = false
}
