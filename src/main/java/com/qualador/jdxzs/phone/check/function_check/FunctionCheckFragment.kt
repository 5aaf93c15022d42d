/*
 * Shows the function checks in a RecyclerView and starts a check when an item is tapped.
 * newInstance stores the layout type, the grid span count and the check type in the arguments
 * bundle, and the lazy properties read them back with the same keys and defaults. New item lists
 * arrive through the overridden onFunctionsChanged, which replaces the adapter contents. A tap
 * goes through the privacy prompt and then checkItem, which navigates only while no item is in the
 * checking state.
 */
package com.qualador.jdxzs.phone.check.function_check

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.analytics.SensorsConfig
import app.check.adapter.FunctionCheckAdapter
import app.check.util.FunctionCheckHelper
import app.check.util.agreePrivacy
import check.view.LayoutType
import com.qualador.jdxzs.common.models.FunctionCheckModel
import com.qualador.jdxzs.phone.check.ManualPhoneCheckFragment
import com.qualador.jdxzs.phone.check.R
import com.qualador.jdxzs.phone.check.base.BaseFunctionCheckFragment
import com.qualador.jdxzs.phone.check.ui.PhoneCheckResultActivity
import com.qualador.jdxzs.phone.check.ui.StandardPhoneCheckActivity
import timber.log.Timber

class FunctionCheckFragment : BaseFunctionCheckFragment() {

    /**
     * If the argument is missing, for example when the fragment was built without newInstance,
     * this falls back to a vertical linear list.
     */
    private val listType: LayoutType by lazy {
        arguments?.getSerializable("keys_list_type") as LayoutType? ?: LayoutType.LINEAR_VERTICAL
    }
    /**
     * This is only read for GRID_VERTICAL, where it becomes the GridLayoutManager column count;
     * the default of 1 gives a single column.
     */
    private val spanCount: Int by lazy {
        arguments?.getInt("keys_span_count", 1) ?: 1
    }
    private val checkType: FunctionCheckModel.FunctionCheckType by lazy {
        arguments?.getSerializable("keys_function_check_type") as FunctionCheckModel.FunctionCheckType?
                ?: FunctionCheckModel.FunctionCheckType.FUNCTION_CHECK_TYPE_AUTO
    }

    companion object {
        fun newInstance(
                listType: LayoutType = LayoutType.LINEAR_VERTICAL,
                spanCount: Int = 1,
                checkType: FunctionCheckModel.FunctionCheckType = FunctionCheckModel.FunctionCheckType.FUNCTION_CHECK_TYPE_AUTO
        ) = FunctionCheckFragment().apply {
            // The keys must match the ones the lazy properties read, or those properties silently
            // use their defaults.
            arguments = Bundle().apply {
                putSerializable("keys_list_type", listType)
                putInt("keys_span_count", spanCount)
                putSerializable("keys_function_check_type", checkType)
            }
        }
    }

    override fun getFunctionCheckType(): FunctionCheckModel.FunctionCheckType = checkType
    override fun getLayoutId(): Int = R.layout.fragment_function_check

    /**
     * The adapter is built on first access and calls requireContext(), so reading it or items
     * before the fragment is attached throws.
     */
    private val adapter: FunctionCheckAdapter by lazy {
        FunctionCheckAdapter(
                requireContext(),
                if (listType == LayoutType.GRID_VERTICAL) {
                    R.layout.item_fragment_manual_phone_check
                } else {
                    R.layout.function_check_item_layout
                },
                { v, item ->
                    requireActivity().agreePrivacy {
                        // The check starts only when the privacy callback reports true.
                        if (it) {
                            // Inside StandardPhoneCheckActivity, items with a null value are
                            // ignored and no click is tracked.
                            if (requireActivity() is StandardPhoneCheckActivity) {
                                item.value?.let {
                                    checkItem(item)
                                }
                            } else {
                                // Clicks are tracked under ManualPhoneCheckFragment's class name,
                                // except inside PhoneCheckResultActivity.
                                if (requireActivity() !is PhoneCheckResultActivity) {
                                    SensorsConfig.trackViewClick(v, ManualPhoneCheckFragment::class.java.name, parameterNames = arrayOf(), clickName = item.readableName)
                                }
                                checkItem(item)
                            }
                        }
                    }
                },
                listType
        )
    }

    /**
     * This returns the adapter's current list, so it reflects the last onFunctionsChanged call.
     */
    val items: List<FunctionCheckModel>
        get() {
            return adapter.items
        }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<RecyclerView>(R.id.function_check_list)?.apply {
            // Any other layout type leaves no layout manager set here.
            when (listType) {
                LayoutType.LINEAR_VERTICAL -> {
                    layoutManager = LinearLayoutManager(requireContext(), RecyclerView.VERTICAL, false)
                }
                LayoutType.GRID_VERTICAL -> {
                    layoutManager = GridLayoutManager(requireContext(), spanCount, RecyclerView.VERTICAL, false)
                }
                else -> {
                }
            }
            adapter = this@FunctionCheckFragment.adapter
            // This stops the list from taking part in nested scrolling with its parent.
            isNestedScrollingEnabled = false
        }
    }

    override fun isToolbarVisible(): Boolean {
        return false
    }

    override fun onFunctionsChanged(items: List<FunctionCheckModel>, totalCount: Int, completedCount: Int, waitingCount: Int) {
        Timber.d("updateFunctionChecks: function checks changed: items = $items")
        adapter.replaceItems(items)
        // With 3 completed items, for example, the list scrolls to index 3, the fourth row.
        if (requireActivity() is StandardPhoneCheckActivity) {
            view?.findViewById<RecyclerView>(R.id.function_check_list)?.smoothScrollToPosition(completedCount)
        }
    }

    private fun checkItem(item: FunctionCheckModel) {
        // While any item is STATE_CHECKING, the tap is ignored, so only one check runs at a time.
        if (adapter.items.find { it.state == FunctionCheckModel.FunctionCheckModelState.STATE_CHECKING } == null) {
            FunctionCheckHelper.navigateToFunctionCheck(item, checkType)
        }
    }

}
