/*
 * Once its view exists, this fragment observes one of two function lists from its own
 * FunctionCheckViewModel and turns each emission into counts for the subclass. The subclass picks
 * the list through getFunctionCheckType: the manual type selects splitFunctions, and any other
 * value, including null, selects autoFunctions. Observers are bound to viewLifecycleOwner, so they
 * stop when the view is destroyed and are registered again on the next onViewCreated.
 */
package com.qualador.jdxzs.phone.check.base

import android.os.Bundle
import android.view.View

import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer

import e.a.b.b.viewmodel.FunctionCheckViewModel
import e.a.b.b.viewmodel.ViewModelFactory

import com.qualador.jdxzs.common.base.BaseFragment
import com.qualador.jdxzs.common.models.FunctionCheckModel
import com.qualador.jdxzs.common.models.FunctionCheckModel.FunctionCheckModelState
import com.qualador.jdxzs.common.models.FunctionCheckModel.FunctionCheckType.FUNCTION_CHECK_TYPE_MANUAL

import timber.log.Timber

abstract class BaseFunctionCheckFragment : BaseFragment() {
    /**
     * Fragment viewModels keeps this instance in the fragment's own ViewModelStore, separate from
     * any host activity's model.
     */
    val viewModel: FunctionCheckViewModel by viewModels<FunctionCheckViewModel> { ViewModelFactory.getInstance() }

    fun observeFunctions() {
        when (getFunctionCheckType()) {
            FUNCTION_CHECK_TYPE_MANUAL -> {
                Timber.d("observe split functions checks")
                viewModel.splitFunctions().observe(viewLifecycleOwner, Observer {
                    Timber.d("split functions changed! functions = $it")
                    // Uses the same counting as for auto lists: NORMAL or ABNORMAL counts as
                    // checked, DEFAULT as untested, and other states count in neither. For
                    // example, states [NORMAL, DEFAULT, DEFAULT] give 3, 1 and 2.
                    val validate = it.count { it ->
                        it.state == FunctionCheckModelState.STATE_ABNORMAL || it.state ==
                                FunctionCheckModelState.STATE_NORMAL
                    }
                    val untest = it.count { it -> it.state == FunctionCheckModelState.STATE_DEFAULT }
                    onFunctionsChanged(it, it.size, validate, untest)
                })
            }
            else -> {
                Timber.d("observe auto functions checks")
                viewModel.autoFunctions().observe(viewLifecycleOwner, Observer {
                    Timber.d("auto functions changed! functions = $it")
                    val validate = it.count { it ->
                        it.state == FunctionCheckModelState.STATE_ABNORMAL || it.state ==
                                FunctionCheckModelState.STATE_NORMAL
                    }
                    val untest = it.count { it -> it.state == FunctionCheckModelState.STATE_DEFAULT }
                    onFunctionsChanged(it, it.size, validate, untest)
                })
            }
        }


    }

    abstract fun onFunctionsChanged(
        functions: List<FunctionCheckModel>, total: Int, validateCount: Int, untestCount: Int
    )

    /**
     * Returning null or any non-manual type makes observeFunctions use autoFunctions.
     */
    abstract fun getFunctionCheckType(): FunctionCheckModel.FunctionCheckType?

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Registration happens here, not in onCreate, because viewLifecycleOwner is only available
        // once the view has been created.
        observeFunctions()
    }
}
