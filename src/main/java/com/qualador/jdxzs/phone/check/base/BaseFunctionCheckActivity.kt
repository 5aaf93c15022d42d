/*
 * Binds an activity-scoped FunctionCheckViewModel and, in onCreate, starts observing its auto
 * function list. Each emission is reduced to a total, a checked count and an untested count, which
 * are handed to the subclass through onFunctionsChanged.
 */
package com.qualador.jdxzs.phone.check.base

import android.os.Bundle

import androidx.activity.viewModels
import androidx.lifecycle.Observer

import e.a.b.b.viewmodel.FunctionCheckViewModel
import e.a.b.b.viewmodel.ViewModelFactory

import com.qualador.jdxzs.common.base.BaseActivity
import com.qualador.jdxzs.common.models.FunctionCheckModel
import com.qualador.jdxzs.common.models.FunctionCheckModel.FunctionCheckModelState

abstract class BaseFunctionCheckActivity : BaseActivity() {
    val viewModel: FunctionCheckViewModel by viewModels { ViewModelFactory.getInstance() }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        observeFunctions()
    }

    fun observeFunctions() {
        viewModel.autoFunctions().observe(this, Observer {
            // Items in NORMAL or ABNORMAL count as checked and items in DEFAULT count as untested;
            // any other state counts in neither. For example, 5 items with 2 normal, 1 abnormal, 1
            // default and 1 other give total 5, validate 3 and untest 1.
            val validate = it.count { it ->
                it.state == FunctionCheckModelState.STATE_ABNORMAL || it.state ==
                        FunctionCheckModelState.STATE_NORMAL
            }
            val untest = it.count { it -> it.state == FunctionCheckModelState.STATE_DEFAULT }
            onFunctionsChanged(it, it.size, validate, untest)
        })
    }

    abstract fun onFunctionsChanged(
        functions: List<FunctionCheckModel>, total: Int, validateCount: Int, untestCount: Int
    )
}
