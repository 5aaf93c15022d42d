/*
 * Loads the pricing properties still to be answered for the checked device, collects one chosen
 * value per property, and submits the result as a report. On creation the screen tests whether the
 * box is reachable: if so, it posts app codes built from the check results to the box; if not, it
 * checks the internet and asks the report view model instead. The reply sets selectedProductId,
 * mappingValues and remainProperties and opens GetQuotesSingleActivity. Each choice comes back as
 * a PropertySelectedEvent on EventBus and is stored by position in pricePropertyValues. Submitting
 * needs a loaded product and mapping values, then goes through the box (submitReport) or the
 * internet (createReport).
 */
package com.qualador.jdxzs.phone.check.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.SparseArray
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.activity.viewModels
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import app.check.adapter.RemainPropertyAdapter
import check.misc.PropertySelectedEvent
import app.audio.stream.generateAppCodesReq
import app.check.mapping.DeviceInfo
import app.util.android.lightStatusBar
import app.check.util.NetUtils
import e.a.b.b.viewmodel.BoxCommunicateViewModel
import e.a.b.b.viewmodel.FunctionCheckViewModel
import e.a.b.b.viewmodel.ViewModelFactory
import e.a.b.c.result.Result.Status.FAILURE
import e.a.b.c.result.Result.Status.LOADING
import e.a.b.c.result.Result.Status.SUCCESS
import com.qualador.jdxzs.common.base.BaseActivity
import com.qualador.jdxzs.common.models.FunctionCheckModel
import com.qualador.jdxzs.common.models.FunctionCheckModel.FunctionCheckType.FUNCTION_CHECK_TYPE_AUTO
import com.qualador.jdxzs.common.req.BoxCommunicateReq
import com.qualador.jdxzs.common.req.CreateReportReq
import com.qualador.jdxzs.common.req.PricePropertyValues
import com.qualador.jdxzs.common.resp.RemainPropsResp
import com.qualador.jdxzs.phone.check.R
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.hjq.toast.ToastUtils
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import timber.log.Timber

class GetQuotesActivity : BaseActivity() {

    /**
     * Supplies the auto or split check results, chosen by checkType, that generateAppCodesReq
     * turns into app codes before each request.
     */
    private val inspectionViewModel by viewModels<FunctionCheckViewModel> { ViewModelFactory.getInstance() }
    /**
     * boxViewModel and reportViewModel ask the same store for the same class with the default key,
     * so both resolve to one BoxCommunicateViewModel instance.
     */
    private val boxViewModel by viewModels<BoxCommunicateViewModel> { ViewModelFactory.getInstance() }

    private val reportViewModel by viewModels<BoxCommunicateViewModel> { ViewModelFactory.getInstance() }

    override fun getLayoutResId() = R.layout.activity_get_quotes

    override fun hasToolbar(): Boolean = false

    override fun getToolbar(): Toolbar? = findViewById(R.id.get_quotes_toolbar)

    override fun getToolbarTitle(): TextView? = findViewById(R.id.get_quotes_title)

    override fun getBackIcon(): Int = R.drawable.ic_back_white

    /**
     * The base class sees every result first; only RESULT_OK with request code 920 goes on to
     * verifyBeforeSubmit, and any other result is ignored here.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == RESULT_OK) {
            if (requestCode == 920) {
                // verify and submit
                verifyBeforeSubmit()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        lightStatusBar(false)
        // Registering here is what lets onSingleSelectedEvent receive choices made in
        // GetQuotesSingleActivity.
        EventBus.getDefault().register(this)
        findViewById<RecyclerView>(R.id.get_quotes_recycle_view)?.let {
            // This first read creates the lazy adapter around the remainProperties list itself, so
            // later addAll calls followed by notifyDataSetChanged are enough to refresh the list.
            it.adapter = adapter
        }

        findViewById<AppCompatButton>(R.id.get_quotes_submit).setOnClickListener {
            // Compares the number of positions that have a choice with the number of rows; with 5
            // rows and 3 choices the selection screen reopens at position -1. With 0 rows and 0
            // choices the sizes match and verifyBeforeSubmit runs, where its guard stops it.
            if (pricePropertyValues.size() == adapter.itemCount) {
                verifyBeforeSubmit()
            } else {
                // launch
                GetQuotesSingleActivity.start(this, remainProperties, -1)
            }
        }

        // Starts the load chain: box check, then either the box request or the internet fallback.
        requestCurrentPrice()
    }

    /**
     * Values that come with the response rather than from the user; they are added after the
     * user's choices in every report request and are cleared before each refill.
     */
    private val mappingValues = mutableListOf<RemainPropsResp.MappingPropertyValue>()

    /**
     * LOADING shows the spinner; each later status hides it before moving on, so the spinner never
     * outlives the check.
     */
    private fun requestCurrentPrice() {
        NetUtils.isBoxConnected().observe(this, {
            Timber.d("status = " + it.status)
            Timber.d("code = " + it.code)
            when (it.status) {
                LOADING -> {
                    showLoading(com.qualador.jdxzs.common.R.string.loading)
                }
                FAILURE -> {
                    dismissLoading()
                    // box not reachable: fall back to the internet
                    checkInternet()
                }
                SUCCESS -> {
                    dismissLoading()
                    loadRemainProps()
                }
            }
        })
    }

    /**
     * Runs only after the box check fails; if the internet is also unavailable, the screen closes
     * because it has no other way to load properties.
     */
    private fun checkInternet() {
        NetUtils.isInternetAvailable().observe(this, {
            Timber.d("status = " + it.status)
            Timber.d("code = " + it.code)
            when (it.status) {
                LOADING -> {
                    showLoading(com.qualador.jdxzs.common.R.string.loading)
                }
                FAILURE -> {
                    dismissLoading()
                    ToastUtils.show(R.string.common_no_internet)
                    finish()
                }
                SUCCESS -> {
                    dismissLoading()
                    loadRemainPropsViaReport()
                }
            }
        })
    }

    /**
     * Posts the app codes to the box as a raw JSON request and parses the reply with Gson itself,
     * unlike loadRemainPropsViaReport, which receives an already parsed response.
     */
    private fun loadRemainProps() {
        val checkItemsLiveData =
            if (checkType == FUNCTION_CHECK_TYPE_AUTO) {
                inspectionViewModel.autoFunctions()
            } else {
                inspectionViewModel.splitFunctions()
            }
        // The check results as they are now send one request; a later emission sends none.
        checkItemsLiveData.observeOnce(this, { checkItems ->
            val appCodes = generateAppCodesReq(this, checkItems)
            val detailReq = BoxCommunicateReq(
                path = "jdx-qa-service/app/inspection-app/remainder-detail",
                method = "POST",
                data = Gson().toJsonTree(appCodes)
            )
            boxViewModel.sendRequest(detailReq).observe(this, {
                Timber.d("status = " + it.status)
                Timber.d("code = " + it.code)
                when (it.status) {
                    LOADING -> {
                        showLoading(com.qualador.jdxzs.common.R.string.loading)
                    }
                    FAILURE -> {
                        dismissLoading()
                        val code = it.code
                        // A failure with code 400000006 closes the screen without a toast; every
                        // other failure shows the server message first, and both close the screen.
                        if (code != 400000006) {
                            ToastUtils.show(it.message)
                        }
                        finish()
                    }
                    SUCCESS -> {
                        dismissLoading()
                        val responseJson = it.data
                        if (responseJson != null) {
                            try {
                                Timber.d("response json element = " + responseJson)
                                val response =
                                    Gson().fromJson(responseJson, RemainPropsResp::class.java)
                                // A selectedProductId of -1 means no response has been loaded
                                // yet, which verifyBeforeSubmit rejects.
                                selectedProductId = response.productId
                                mappingValues.clear()
                                mappingValues.addAll(response.mappingPropertyValues)
                                // Both lists get the same items, but only remainProperties is
                                // bound to the adapter and passed to GetQuotesSingleActivity.
                                remainProperties.addAll(response.remainProperties)
                                allRemainProperties.addAll(response.remainProperties)
                                adapter.notifyDataSetChanged()
                                // Opens the selection screen at position -1 as soon as the data is
                                // loaded, so the user starts choosing without pressing submit.
                                GetQuotesSingleActivity.start(this, remainProperties, -1)
                            } catch (ex: Exception) {
                                Timber.e("parse remain props resp error: " + ex)
                                ToastUtils.show(R.string.common_server_data_err)
                                finish()
                            }
                        } else {
                            ToastUtils.show(R.string.common_server_data_err)
                            finish()
                        }
                    }
                }
            })
        })

    }

    /**
     * Internet path for the same load; it fills selectedProductId, mappingValues and
     * remainProperties as the box path does but leaves allRemainProperties untouched.
     */
    private fun loadRemainPropsViaReport() {
        val checkItemsLiveData =
            if (checkType == FUNCTION_CHECK_TYPE_AUTO) {
                inspectionViewModel.autoFunctions()
            } else {
                inspectionViewModel.splitFunctions()
            }
        checkItemsLiveData.observeOnce(this, { checkItems ->
            val appCodes = generateAppCodesReq(this, checkItems)
            reportViewModel.getRemainProps(appCodes).observe(this, {
                Timber.d("status = " + it.status)
                Timber.d("code = " + it.code)
                when (it.status) {
                    LOADING -> {
                        showLoading(com.qualador.jdxzs.common.R.string.loading)
                    }
                    FAILURE -> {
                        dismissLoading()
                        val code = it.code
                        // As on the box path, code 400000006 closes the screen silently and other
                        // failures show their message first.
                        if (code != 400000006) {
                            ToastUtils.show(it.message)
                        }
                        finish()
                    }
                    SUCCESS -> {
                        dismissLoading()
                        val response = it.data
                        if (response != null) {
                            selectedProductId = response.productId
                            mappingValues.clear()
                            mappingValues.addAll(response.mappingPropertyValues)
                            remainProperties.addAll(response.remainProperties)
                            adapter.notifyDataSetChanged()
                            GetQuotesSingleActivity.start(this, remainProperties, -1)
                        } else {
                            ToastUtils.show("数据错误")
                            finish()
                        }
                    }
                }
            })
        })

    }

    /**
     * Stays -1 until a load succeeds; verifyBeforeSubmit uses this to refuse a submission.
     */
    private var selectedProductId = -1

    @Subscribe
    fun onSingleSelectedEvent(event: PropertySelectedEvent) {
        // Keyed by position, so choosing again for a position replaces the old entry instead of
        // adding one; choices at positions 0, 2 and then 2 again leave size 2.
        pricePropertyValues.put(event.checkPosition, PricePropertyValues(event.selectedPpvId))

        // Copies the choice onto the row model so that the adapter shows it and onItemClick allows
        // the row to be reopened.
        remainProperties[event.checkPosition].also {
            it.isSelectedValue = event.selectedValue
            it.selectedPpvId = event.selectedPpvId
        }
        Timber.d("check position = " + remainProperties[event.checkPosition].propertyValues)
        Timber.d("event.checkPosition = " + event.checkPosition)
        Timber.d("mPricePropertyValues.size = " + pricePropertyValues.size())
        Timber.d("isSelectedValue = " + remainProperties[event.checkPosition].isSelectedValue)

        adapter.notifyItemChanged(event.checkPosition)

        // Once every row has a choice, the button label becomes submit; the click handler decides
        // what to do by the same count, not by the label.
        if (remainProperties.size == pricePropertyValues.size()) {
            findViewById<Button>(R.id.get_quotes_submit).apply {
                text = getString(R.string.submit)
            }
        }
    }

    /**
     * SparseArray keeps its keys sorted, so valueAt(0 until size) lists the choices in position
     * order whatever order they were made in.
     */
    private val pricePropertyValues = SparseArray<PricePropertyValues>()

    private var remainProperties = ArrayList<RemainPropsResp.RemainProperty>()

    private var allRemainProperties = ArrayList<RemainPropsResp.RemainProperty>()

    /**
     * Built around the same remainProperties instance that the load methods fill in place.
     */
    private val adapter by lazy {
        RemainPropertyAdapter(
            this,
            remainProperties,
            object : RemainPropertyAdapter.RemainPropertyListener {
                override fun onItemClick(position: Int) {
                    // Rows without a selected value ignore clicks; a row that already has one
                    // reopens the selection screen at that position.
                    if (remainProperties[position].isSelectedValue.isNotEmpty()) {
                        GetQuotesSingleActivity.start(this@GetQuotesActivity, remainProperties, position)
                    }
                }

            })
    }

    private fun verifyBeforeSubmit() {
        // Refuses to submit unless a load has set a product id and returned at least one mapping
        // value.
        if (selectedProductId == -1 || mappingValues.isEmpty()) {
            ToastUtils.show("数据错误，请退出后重新操作...")
            return
        }
        // Box reachable leads to submitReport; otherwise the internet is checked and createReport
        // is used. With neither, only a toast is shown and the screen stays open so the user can
        // retry.
        NetUtils.isBoxConnected().observe(this, {
            Timber.d("status = " + it.status)
            Timber.d("code = " + it.code)
            when (it.status) {
                LOADING -> {
                    showLoading(com.qualador.jdxzs.common.R.string.loading)
                }
                FAILURE -> {
                    dismissLoading()
                    // box not reachable: create the report over the internet
                    NetUtils.isInternetAvailable().observe(this, { internet ->
                        Timber.d("status = " + internet.status)
                        Timber.d("code = " + internet.code)
                        when (internet.status) {
                            LOADING -> {
                                showLoading(com.qualador.jdxzs.common.R.string.loading)
                            }
                            FAILURE -> {
                                dismissLoading()
                                ToastUtils.show(R.string.common_no_internet)
                            }
                            SUCCESS -> {
                                dismissLoading()
                                createReport()
                            }
                        }
                    })
                }
                SUCCESS -> {
                    dismissLoading()
                    submitReport()
                }
            }
        })
    }

    /**
     * The request list holds the user's choices in position order followed by every mapping value;
     * choices at positions 1 and 0 plus one mapping value give three entries: position 0, position
     * 1, then the mapping value.
     */
    private fun createReport() {
        val pricePropertyValuesList = arrayListOf<PricePropertyValues>()

        for (i in 0 until pricePropertyValues.size()) {
            val ppv = pricePropertyValues.valueAt(i)
            pricePropertyValuesList.add(ppv)
        }
        mappingValues.forEach {
            pricePropertyValuesList.add(PricePropertyValues(it.propertyValueId))
        }

        Timber.d("pricePropertyValues = " + pricePropertyValuesList)

        val phoneInfo = DeviceInfo.getValue()
        val imeiArray = phoneInfo.getAllImeis()

        // The remark is trimmed, and a missing or blank remark is sent as null rather than an
        // empty string.
        val remark = this.findViewById<EditText>(R.id.get_quotes_verify_remark)?.text?.toString()?.trim()

        val createReportReq = CreateReportReq(
            appId = "jdx220201",
            imei = imeiArray,
            imeiMissReason = if (imeiArray.isNullOrEmpty()) getString(R.string.imei_miss_reason) else null,
            pricePropertyValues = pricePropertyValuesList,
            productId = selectedProductId,
            remark = if (remark.isNullOrBlank()) null else remark,
            sn = phoneInfo.getSerialNo()
        )
        reportViewModel.createReport(createReportReq).observe(this,{
                Timber.d("status = " + it.status)
                Timber.d("code = " + it.code)
                when (it.status) {
                    LOADING -> {
                        showLoading(com.qualador.jdxzs.common.R.string.loading)
                    }
                    FAILURE -> {
                        dismissLoading()
                        val code = it.code
                        if (code != 400000006) {
                            ToastUtils.show(it.message)
                        }
                    }
                    SUCCESS -> {
                        dismissLoading()
                        val response = it.data
                        // reportNo is passed on even when the response is null, together with
                        // checkType so the next screen knows which check was done.
                        ReportQrCodeActivity.start(
                            this,
                            response?.reportNo,
                            checkType
                        )
                    }
                }
            })
    }

    /**
     * Sends the same report content as createReport, but through the box, and it reads the check
     * results again once so the request can also carry fresh app codes.
     */
    private fun submitReport() {
        val pricePropertyValuesList = arrayListOf<PricePropertyValues>()

        for (i in 0 until pricePropertyValues.size()) {
            val ppv = pricePropertyValues.valueAt(i)
            pricePropertyValuesList.add(ppv)
        }
        mappingValues.forEach {
            pricePropertyValuesList.add(PricePropertyValues(it.propertyValueId))
        }

        Timber.d("pricePropertyValues = " + pricePropertyValuesList)

        // The remark is read before the asynchronous step, so it holds the text that was in the
        // field when submission began.
        val remark = this.findViewById<EditText>(R.id.get_quotes_verify_remark)?.text?.toString()?.trim()

        val checkItemsLiveData =
            if (checkType == FUNCTION_CHECK_TYPE_AUTO) {
                inspectionViewModel.autoFunctions()
            } else {
                inspectionViewModel.splitFunctions()
            }

        checkItemsLiveData.observeOnce(this, { checkItems ->
            val appCodes = generateAppCodesReq(this, checkItems)

            val phoneInfo = DeviceInfo.getValue()
            val imeiArray = phoneInfo.getAllImeis()
            val sn = phoneInfo.getSerialNo()

            val createReportReq = CreateReportReq(
                appId = "jdx220201",
                imei = imeiArray,
                imeiMissReason = if (imeiArray.isNullOrEmpty()) getString(R.string.imei_miss_reason) else null,
                pricePropertyValues = pricePropertyValuesList,
                productId = selectedProductId,
                remark = if (remark.isNullOrBlank()) null else remark,
                sn = sn
            )
            // The box receives a single JSON object with two members, appCodes and createReport,
            // instead of the bare report request that createReport sends.
            val body = JsonObject().also {
                it.add(
                    "appCodes",
                    Gson().toJsonTree(appCodes)
                )
                it.add(
                    "createReport",
                    Gson().toJsonTree(createReportReq)
                )
            }

            Timber.d("data = " + body)

            val req = BoxCommunicateReq(
                path = "jdx-qa-service/app/inspection-app/report/create",
                method = "POST", data = body
            )

            boxViewModel.sendRequest(req).observe(this, {
                Timber.d("status = " + it.status)
                Timber.d("code = " + it.code)
                when (it.status) {
                    LOADING -> {
                        showLoading(com.qualador.jdxzs.common.R.string.loading)
                    }
                    // Unlike the load methods, a failed submission leaves the screen open so the
                    // user can retry.
                    FAILURE -> {
                        dismissLoading()
                        val code = it.code
                        if (code != 400000006) {
                            ToastUtils.show(it.message)
                        }
                    }
                    SUCCESS -> {
                        dismissLoading()
                        ReportSubmitSuccessActivity.start(this)
                    }
                }
            })
        })
    }

    companion object Launcher {
        /**
         * Stores checkType under the same key that the lazy checkType property reads; leaving it
         * out starts an auto check.
         */
        fun start(context: Context, checkType: FunctionCheckModel.FunctionCheckType = FunctionCheckModel.FunctionCheckType.FUNCTION_CHECK_TYPE_AUTO) {
            val intent = Intent(context, GetQuotesActivity::class.java)
            intent.putExtra("keys_current_check_type", checkType)
            context.startActivity(intent)
        }
    }

    private val checkType: FunctionCheckModel.FunctionCheckType
        by lazy {
            // Read on first use; a missing or null extra falls back to the auto check type.
            intent.getSerializableExtra("keys_current_check_type") as FunctionCheckModel.FunctionCheckType?
                ?: FunctionCheckModel.FunctionCheckType.FUNCTION_CHECK_TYPE_AUTO
        }
}

/**
 * Hands [onChanged] the first value only, so a later emission (the check results change while this
 * screen is open) sends no second request.
 */
private fun <T> LiveData<T>.observeOnce(owner: LifecycleOwner, onChanged: (T) -> Unit) {
    observe(owner, object : Observer<T> {
        override fun onChanged(value: T) {
            // Removing the observer before calling onChanged means a value posted during the
            // callback cannot reach this observer a second time.
            removeObserver(this)
            onChanged(value)
        }
    })
}
