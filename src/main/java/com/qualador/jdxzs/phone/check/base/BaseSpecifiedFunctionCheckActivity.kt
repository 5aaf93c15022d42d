/*
 * Runs one function check over the codes passed in the intent and writes the results back into the
 * shared FunctionCheckViewModel. On create it reads each code's stored value and marks every code
 * as checking, with no delay. Subclasses then call updateFunctionChecks with one value and one
 * state per code, in code order. By default that write lands 500 ms later on the main thread. The
 * back key does nothing while the screen is open.
 */
package com.qualador.jdxzs.phone.check.base

import android.os.Bundle
import androidx.activity.viewModels
import app.util.android.lightStatusBar
import e.a.b.b.viewmodel.FunctionCheckViewModel
import e.a.b.b.viewmodel.ViewModelFactory
import com.qualador.jdxzs.common.base.BaseActivity
import com.qualador.jdxzs.common.models.FunctionCheckModel
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import logging.util.Logger
import java.util.concurrent.TimeUnit

abstract class BaseSpecifiedFunctionCheckActivity : BaseActivity() {

    /**
     * Codes come from the intent extra. A missing extra gives an empty list, and then
     * updateFunctionChecks only accepts empty lists.
     */
    private val mCheckCodes : List<String> by lazy {
        intent.getStringArrayListExtra("keys_function_check_codes") ?: listOf<String>()
    }

    /**
     * Falls back to AUTO when the extra is absent. The type selects which function set the view
     * model reads and writes.
     */
    private val checkType : FunctionCheckModel.FunctionCheckType by lazy {
        intent.getSerializableExtra("function_check_type") as FunctionCheckModel.FunctionCheckType? ?:
        FunctionCheckModel.FunctionCheckType.FUNCTION_CHECK_TYPE_AUTO
    }

    private val viewModel: FunctionCheckViewModel by viewModels {
        ViewModelFactory.getInstance()
    }

    /**
     * Holds only the latest delayed write; each delayed call overwrites this reference.
     */
    private var timerDisposable: Disposable? = null

    fun getFunctionCheckType(): FunctionCheckModel.FunctionCheckType = checkType

    fun getFunctionCheckCodes(): List<String> = mCheckCodes

    /**
     * 回写检测结果
     * @param values 待回填的检测结果
     * @param states 待回填的检测结果状态
     */
    protected fun updateFunctionChecks(values: List<String?>, states: List<FunctionCheckModel.FunctionCheckModelState>, delay:Long = 500L) {
        // Values and states are positional: index i belongs to mCheckCodes[i]. Any size mismatch
        // drops the whole update silently, e.g. two codes with one value.
        if (mCheckCodes.size != values.size || mCheckCodes.size != states.size || values.size != states.size) {
            return
        }
        // A zero or negative delay writes at once on the calling thread; onCreate passes 0.
        if (delay <= 0) {
            applyFunctionChecks(values, states)
        }
        else {
            // The timer fires once after delay ms and is observed on the main thread. The error
            // branch applies the same results, so the write happens on either path.
            timerDisposable = Observable.timer(delay, TimeUnit.MILLISECONDS).subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    applyFunctionChecks(values, states)
                }, {
                    applyFunctionChecks(values, states)
                })
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // TODO: 检测背景图的亮度
        lightStatusBar(false)
        Logger.debug("start check $mCheckCodes")
        // The stored values are passed back unchanged, so this first update only switches every
        // state to checking.
        val values = mapToValues(mCheckCodes)
        val checkState = mutableListOf<FunctionCheckModel.FunctionCheckModelState>()
        // Adds one state per code so the sizes match the size check in updateFunctionChecks.
        for (i in 0 until mCheckCodes.size) {
            checkState.add(FunctionCheckModel.FunctionCheckModelState.STATE_CHECKING) //检测中
        }
        updateFunctionChecks(values, checkState, 0)
    }

    /**
     * Does not call super, so the back key never closes the screen; subclasses leave through
     * finish().
     */
    override fun onBackPressed() {
        // 检测过程中屏蔽返回键
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    /**
     * 根据功能 code 获取 对应的功能值
     */
    protected fun findFunctionValue(code: String): String? {
        // Returns null when the view model has no model for this code under checkType.
        val functionCheckModel = viewModel.getFunction(checkType, code)
        return functionCheckModel?.value
    }

    /**
     * 根据功能列表获取值列表
     */
    private fun mapToValues(list: List<String>): List<String?> {
        return list.map { code ->
            findFunctionValue(code)
        }
    }

    /**
     * 应用检测结果
     */
    private fun applyFunctionChecks(valuesToUpdate: List<String?>, statesToUpdate: List<FunctionCheckModel.FunctionCheckModelState>) {
        // Builds the list in code order, including null entries where no model was found, and
        // hands it to the view model as is.
        val functionsToChecks = mutableListOf<FunctionCheckModel?>()
        for (i in 0 until mCheckCodes.size) {
            val code = mCheckCodes[i]
            functionsToChecks.add(updateFunctionCheck(code, valuesToUpdate[i], statesToUpdate[i]))
        }
        Logger.debug("real update functions checks: to be updated functions = $functionsToChecks, check type = $checkType")
        viewModel.updateFunctions(checkType, functionsToChecks)
    }

    /**
     * 应用检测项的结果
     * @param code 检测项目的Code
     * @param valueToUpdate 待回填的检测结果
     * @param stateToUpdate 待回填的检测结果状态
     */
    private fun updateFunctionCheck(code: String, valueToUpdate: String?, stateToUpdate: FunctionCheckModel.FunctionCheckModelState): FunctionCheckModel? {
        Logger.debug("update $code value to $valueToUpdate state to $stateToUpdate")
        // Changes the model object returned by getFunction in place. When it is null, nothing is
        // changed and null is returned.
        val model = viewModel.getFunction(checkType, code)
        model?.run {
            Logger.debug("found function = $this")
            value = valueToUpdate
            state = stateToUpdate
        }
        Logger.debug("after update function = $model")
        return model
    }

}
