/*
 * Bottom sheet listing brands from BrandChooser, with one optionally preselected through the
 * fragment arguments. The lazily built adapter reports taps to onItemClick. That method hands the
 * brand to the listener, marks it selected and dismisses the sheet. Create it with newInstance so
 * the default brand is stored in the arguments.
 */
package com.qualador.jdxzs.common.ui

import android.os.Bundle
import android.view.View
import app.check.BrandChooser
import app.check.brand.BrandChooseAdapter
import com.qualador.jdxzs.common.R
import com.qualador.jdxzs.common.resp.BrandChooseMethod
import kotlinx.android.synthetic.main.dialog_brand_choose.*

class BrandChooseDialog: AbsBottomSheetDialogFragment(), BrandChooseAdapter.OnItemClickListener {
    // Null when newInstance got no default, since no arguments bundle is set in that case.
    private val defaultMethod by lazy {
        arguments?.getParcelable<BrandChooseMethod>(ARGS_DEFAULT_BRAND_CHOOSE)
    }

    private val brands = arrayListOf<BrandChooseMethod>()

    private val adapter by lazy {
        // Receives the brands list itself, which onViewCreated fills after assigning the adapter
        // to the list view.
        BrandChooseAdapter(requireContext(), brands, this).apply {
            setSelectedMethod(defaultMethod)
        }
    }

    private var listener: OnBrandChosenListener? = null

    override fun getContentLayoutId() = R.layout.dialog_brand_choose

    override fun getTitleRes() = R.string.brand_choose_phone_recycle

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        sale_pay_methods_list?.adapter = adapter
        brands.clear()
        brands.addAll(BrandChooser.getBrands())
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onItemClick(position: Int) {
        // The position indexes the fragment's brands list, so it must be below that list's current
        // size.
        val selectedMethod = brands[position]
        // The listener is told before the sheet closes. With no listener set, the choice is only
        // marked as selected.
        listener?.onBrandChosen(selectedMethod)
        adapter.setSelectedMethod(selectedMethod)
        dismiss()
    }

    fun setListener(listener: OnBrandChosenListener) {
        this.listener = listener
    }

    interface OnBrandChosenListener {
        fun onBrandChosen(method: BrandChooseMethod)
    }

    companion object {
        internal const val ARGS_DEFAULT_BRAND_CHOOSE = "args_default_brand_choose"
        fun newInstance(defaultMethod: BrandChooseMethod?): BrandChooseDialog {
            val fragment = BrandChooseDialog()
            if (defaultMethod != null) {
                val args = Bundle()
                args.putParcelable(ARGS_DEFAULT_BRAND_CHOOSE, defaultMethod)
                fragment.arguments = args
            }
            return fragment
        }
    }
}
