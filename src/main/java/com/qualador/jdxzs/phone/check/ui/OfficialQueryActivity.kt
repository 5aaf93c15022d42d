/*
 * Shows an IMEI entry screen in one of two modes taken from an Intent extra. In commit mode it
 * stores the typed IMEI as the device's first IMEI and moves on to GetQuotesActivity; in any other
 * mode it asks for a brand and runs an official inspection query. configureLayout adapts texts and
 * views to the mode once in onCreate, and onClick routes the three button taps. In the query path,
 * onBrandChosen sends the request through the box when NetUtils.isBoxConnected succeeds, or
 * directly when only internet is available, and requestInspection opens the normal or abnormal
 * result screen. In commit mode on devices below Android Q, a READ_PHONE_STATE permission that is
 * already held or later granted skips the screen entirely.
 */
package com.qualador.jdxzs.phone.check.ui

import android.Manifest
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.text.method.DigitsKeyListener
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.viewModels
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.view.isGone
import androidx.core.view.isVisible
import androidx.core.widget.NestedScrollView
import androidx.lifecycle.Observer
import com.qualador.jdxzs.common.base.BaseActivity
import com.qualador.jdxzs.common.models.FunctionCheckModel.FunctionCheckType
import com.qualador.jdxzs.common.req.BoxCommunicateReq
import com.qualador.jdxzs.common.req.OfficialInspectionReq
import com.qualador.jdxzs.common.resp.BrandChooseMethod
import com.qualador.jdxzs.common.ui.BrandChooseDialog
import com.qualador.jdxzs.phone.check.R
import com.hjq.toast.ToastUtils
import app.screen.DisplayUtils
import app.check.mapping.DeviceInfo
import app.check.util.NetUtils
import app.util.android.hideKeyBoard
import app.util.android.lightStatusBar
import app.util.android.makePhoneDial
import e.a.b.b.viewmodel.BoxCommunicateViewModel
import e.a.b.b.viewmodel.ViewModelFactory
import e.a.b.c.result.Result
import check.state.ImeiQueryMode
import com.google.gson.Gson
import pub.devrel.easypermissions.EasyPermissions
import timber.log.Timber

class OfficialQueryActivity : BaseActivity(), View.OnClickListener, BrandChooseDialog.OnBrandChosenListener,
    EasyPermissions.PermissionCallbacks {

    override fun hasToolbar(): Boolean {
        return false
    }

    /**
     * Set by onBrandChosen, cleared by every edit of the input, and handed to
     * BrandChooseDialog.newInstance. It is therefore non-null only while the text is unchanged
     * since the last brand was chosen.
     */
    private var selectedBrand: BrandChooseMethod? = null

    private val checkType: FunctionCheckType by lazy {
        // A missing extra, or one of another type, falls back to FUNCTION_CHECK_TYPE_AUTO; the
        // value is only forwarded to GetQuotesActivity.
        intent.getSerializableExtra("keys_function_check_type") as? FunctionCheckType
            ?: FunctionCheckType.FUNCTION_CHECK_TYPE_AUTO
    }

    private val queryType: ImeiQueryMode by lazy {
        // Unlike checkType there is no fallback: the cast is non-nullable, so the extra must be
        // present, and start always puts it.
        intent.getSerializableExtra("keys_imei_query_type") as ImeiQueryMode
    }

    /**
     * Used by both routes in requestInspection: sendRequest for the box route and
     * officialInspection for the direct one.
     */
    private val viewModel: BoxCommunicateViewModel by viewModels { ViewModelFactory.getInstance() }

    override fun getToolbar(): Toolbar? {
        return findViewById(R.id.official_query_toolbar)
    }

    override fun getToolbarTitle(): TextView? {
        return findViewById(R.id.official_query_title)
    }

    override fun getBackIcon(): Int {
        return R.drawable.ic_back_white
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_official_query
    }

    private fun configureLayout() {
        // Screen width minus a 15dp margin on each side, e.g. 1080px screen at density 3 gives
        // 1080 - 90 = 990px.
        val directionImageWidth = DisplayUtils.getScreenWidth() - DisplayUtils.dpToPx(2 * 15f)
        // Keeps the 1380:560 image ratio in integer arithmetic, e.g. 990 * 560 / 1380 = 554400 /
        // 1380 = 401px after truncation.
        val directionImageHeight = directionImageWidth * 560 / 1380

        (findViewById<ImageView>(R.id.official_query_direction_ios))?.apply {
            // Assigning the params back makes the view request a new layout with the new size;
            // changing the fields alone does not.
            layoutParams = layoutParams.apply {
                width = directionImageWidth
                height = directionImageHeight
            }
        }
        (findViewById<ImageView>(R.id.official_query_direction_android))?.apply {
            layoutParams = layoutParams.apply {
                width = directionImageWidth
                height = directionImageHeight
            }
        }

        // Only commit mode rewrites the hint, button text, reminder, guide and margins; the other
        // modes keep the layout's defaults apart from the title and the hidden skip button.
        when (queryType) {
            ImeiQueryMode.IMEI_QUERY_COMMIT -> {
                setTitle(R.string.phone_check_imei_number)

                (findViewById<EditText>(R.id.official_query_input))?.apply {
                    hint = getString(R.string.phone_check_submit_imei_query_hint)
                    keyListener = DigitsKeyListener.getInstance("1234567890") // only input 0-9 numbers.
                }

                (findViewById<TextView>(R.id.official_query_query))?.apply {
                    text = getString(R.string.common_submit)
                }

                (findViewById<TextView>(R.id.official_query_remind))?.apply {
                    text = getString(R.string.phone_check_imei_commit_tip_msg)
                    setTextColor(ContextCompat.getColor(this@OfficialQueryActivity, android.R.color.white))
                    setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_reminder_tip_white, 0, 0, 0)
                    isVisible = true
                }

                (findViewById<TextView>(R.id.official_query_direction_title))?.apply {
                    text = getString(R.string.phone_check_how_to_query_imei)
                }
                (findViewById<ImageView>(R.id.official_query_direction_ios))?.isGone = true

                (findViewById<TextView>(R.id.official_query_go_copy))?.apply {
                    text = getString(R.string.common_to_dial_phone_no)
                }

                (findViewById<TextView>(R.id.commit_imei_skip))?.isVisible = true

                (findViewById<NestedScrollView>(R.id.official_query_scroll))?.apply {
                    (layoutParams as ConstraintLayout.LayoutParams).apply {
                        // The 40dp top margin is applied only in commit mode.
                        setMargins(0, DisplayUtils.dpToPx(40f), 0, 0)
                        // This layoutParams is the scroll view's property, so the edited params
                        // are reassigned to it to take effect.
                        layoutParams = this
                    }
                }
            }
            else -> {
                setTitle(R.string.manual_check_official_query)

                (findViewById<TextView>(R.id.commit_imei_skip))?.isGone = true
            }
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.official_query_query -> {
                hideKeyBoard()
                // The trimmed text is checked, so input that is empty or only spaces does nothing
                // at all, not even the reminder.
                val input = findViewById<EditText>(R.id.official_query_input).text.toString().trim()
                if (input.isBlank()) {
                    return
                }
                // Commit mode needs only internet access; no brand is chosen and no inspection is
                // sent.
                if (queryType == ImeiQueryMode.IMEI_QUERY_COMMIT) {
                    NetUtils.isInternetAvailable().observe(this, Observer {
                        Timber.d("status = ${it.status}")
                        Timber.d("code = ${it.code}")
                        when (it.status) {
                            Result.Status.LOADING -> {
                                showLoading(R.string.loading)
                            }
                            Result.Status.FAILURE -> {
                                dismissLoading()
                                ToastUtils.show(R.string.common_no_internet)
                            }
                            Result.Status.SUCCESS -> {
                                dismissLoading()
                                // Stores the trimmed input as IMEI 1, then finishes so that going
                                // back from the quotes screen does not return here.
                                DeviceInfo.getValue().setImei1(input)
                                GetQuotesActivity.start(this, checkType)
                                finish()
                            }
                        }
                    })
                } else {
                    // The dialog is reached only with 12 or more characters. Shorter input shows
                    // the reminder and stops.
                    if (findViewById<EditText>(R.id.official_query_input).text.toString().length < 12) {
                        (findViewById<TextView>(R.id.official_query_remind))?.isVisible = true
                        return
                    } else {
                        (findViewById<TextView>(R.id.official_query_remind))?.isVisible = false
                        // The length check above counts the untrimmed text, so surrounding spaces
                        // count toward the 12 characters.
                        val dialog = BrandChooseDialog.newInstance(selectedBrand)
                        dialog.setListener(this)
                        dialog.show(supportFragmentManager, "choose_phone_brand")
                    }
                }
            }
            R.id.official_query_go_copy -> {
                makePhoneDial("")
            }
            R.id.commit_imei_skip -> {
                // Skipping leaves IMEI 1 untouched and closes this screen.
                GetQuotesActivity.start(this, checkType)
                finish()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        lightStatusBar(false)

        // Must run after super.onCreate has set the content view, since it looks up views and
        // reads queryType.
        configureLayout()

        (findViewById<EditText>(R.id.official_query_input))?.apply {
            addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(s: Editable?) {
                }

                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    // Any change drops the chosen brand, so a brand picked for earlier text is
                    // never passed back to the dialog.
                    selectedBrand = null
                }
            })
        }

        (findViewById<TextView>(R.id.official_query_query))?.setOnClickListener(this)
        (findViewById<TextView>(R.id.official_query_go_copy))?.setOnClickListener(this)
        (findViewById<TextView>(R.id.commit_imei_skip))?.setOnClickListener(this)

        // The && chain short-circuits, so checkPhonePermission, and with it a permission request,
        // runs only in commit mode below Android Q. When it returns false the request has been
        // issued, the screen stays open, and onPermissionsGranted continues the flow.
        if (queryType == ImeiQueryMode.IMEI_QUERY_COMMIT
            && Build.VERSION.SDK_INT < Build.VERSION_CODES.Q && checkPhonePermission()
        ) {
            val deviceInfo = DeviceInfo.getValue()
            // Read both IMEIs before moving on.
            deviceInfo.getImei1()
            deviceInfo.getImei2()
            // The user never types an IMEI in this path; the screen closes right after it opens.
            GetQuotesActivity.start(this, checkType)
            finish()
        }
    }

    override fun onBrandChosen(brand: BrandChooseMethod) {
        // Kept so that reopening the dialog for the same text passes this brand back.
        selectedBrand = brand
        // The untrimmed text is sent, unlike the trimmed value used in commit mode.
        val queryInput = findViewById<EditText>(R.id.official_query_input).text.toString()
        val officialInspectionReq = OfficialInspectionReq(brand.id, queryInput)
        // The box route is tried first. Its failure is not an error here but the switch to the
        // direct route.
        NetUtils.isBoxConnected()
            .observe(this, Observer { resource ->
                Timber.d("status = ${resource.status}")
                Timber.d("code = ${resource.code}")
                when (resource.status) {
                    Result.Status.LOADING -> {
                        showLoading(R.string.loading)
                    }
                    Result.Status.FAILURE -> {
                        dismissLoading()
                        // Fallback when the box is not connected: the request is sent directly
                        // only if internet is available; otherwise a no-internet toast is shown
                        // and nothing is sent.
                        NetUtils.isInternetAvailable().observe(this, Observer { resource ->
                            Timber.d("status = ${resource.status}")
                            Timber.d("code = ${resource.code}")
                            when (resource.status) {
                                Result.Status.LOADING -> {
                                    showLoading(R.string.loading)
                                }
                                Result.Status.FAILURE -> {
                                    dismissLoading()
                                    ToastUtils.show(R.string.common_no_internet)
                                }
                                Result.Status.SUCCESS -> {
                                    dismissLoading()
                                    requestInspection(officialInspectionReq, false)
                                }
                            }
                        })
                    }
                    Result.Status.SUCCESS -> {
                        dismissLoading()
                        requestInspection(officialInspectionReq, true)
                    }
                }
            })
    }

    /**
     * isConnected picks the transport only; both branches handle loading, failure and success the
     * same way.
     */
    private fun requestInspection(officialInspectionReq: OfficialInspectionReq, isConnected: Boolean) {
        if (isConnected) {
            // When connected, the inspection request is wrapped with this service path and POST
            // method and sent through viewModel.sendRequest.
            viewModel.sendRequest(
                BoxCommunicateReq(
                    "jdx-qa-service/app/inspection-app/official-inspection",
                    "POST",
                    Gson().toJsonTree(officialInspectionReq)
                )
            ).observe(this, Observer { resource ->
                Timber.d("status = ${resource.status}")
                Timber.d("code = ${resource.code}")
                when (resource.status) {
                    Result.Status.LOADING -> {
                        showLoading(R.string.loading)
                    }
                    Result.Status.FAILURE -> {
                        dismissLoading()
                        // Failure code 400000006 opens OfficialQueryAbnormalActivity with the
                        // current raw input; any other code shows the server message as a toast.
                        if (resource.code != 400000006) {
                            ToastUtils.show(resource.message)
                        }
                        if (resource.code == 400000006) {
                            val query = findViewById<EditText>(R.id.official_query_input).text.toString()
                            OfficialQueryAbnormalActivity.start(this, query)
                        }
                    }
                    Result.Status.SUCCESS -> {
                        dismissLoading()
                        // The box route's data is passed as its toString form; null data stays
                        // null.
                        OfficialQueryNormalActivity.start(
                            this,
                            resource.data?.toString()
                        )
                    }
                }
            })
        } else {
            viewModel.officialInspection(officialInspectionReq).observe(this,
                Observer { resource ->
                    Timber.d("status = ${resource.status}")
                    Timber.d("code = ${resource.code}")
                    when (resource.status) {
                        Result.Status.LOADING -> {
                            showLoading(R.string.loading)
                        }
                        Result.Status.FAILURE -> {
                            dismissLoading()
                            if (resource.code != 400000006) {
                                ToastUtils.show(resource.message)
                            }
                            if (resource.code == 400000006) {
                                val query =
                                    findViewById<EditText>(R.id.official_query_input).text.toString()
                                OfficialQueryAbnormalActivity.start(this, query)
                            }
                        }
                        Result.Status.SUCCESS -> {
                            dismissLoading()
                            // The direct route passes the data unchanged.
                            OfficialQueryNormalActivity.start(
                                this,
                                resource.data
                            )
                        }
                    }
                })
        }
    }

    /**
     * Returns true only when the permission is already held. Otherwise it starts the request with
     * code 873 and returns false; the outcome arrives in onPermissionsGranted or
     * onPermissionsDenied.
     */
    private fun checkPhonePermission(): Boolean {
        return if (EasyPermissions.hasPermissions(this, Manifest.permission.READ_PHONE_STATE)) {
            true
        } else {
            EasyPermissions.requestPermissions(
                this,
                getString(R.string.phone_check_imei_auto_query_perm_rationale),
                873,
                Manifest.permission.READ_PHONE_STATE
            )
            false
        }
    }

    /**
     * The defaults open the official query mode with the AUTO check type.
     */
    companion object Launcher {

        /**
         * Start [OfficialQueryActivity] with params.
         *
         * @param context the host context
         * @param queryType the IMEI query mode
         * @param checkType the function check type
         */
        fun start(
            context: Context,
            queryType: ImeiQueryMode = ImeiQueryMode.IMEI_QUERY_OFFICIAL,
            checkType: FunctionCheckType = FunctionCheckType.FUNCTION_CHECK_TYPE_AUTO
        ) {
            val intent = Intent(context, OfficialQueryActivity::class.java)
            // These keys must match the ones read by the lazy queryType and checkType properties.
            intent.putExtra("keys_imei_query_type", queryType)
            intent.putExtra("keys_function_check_type", checkType)
            context.startActivity(intent)
        }
    }

    override fun onPermissionsGranted(requestCode: Int, perms: MutableList<String>) {
        when (requestCode) {
            // 873 is the request code used in checkPhonePermission. A grant repeats the automatic
            // path from onCreate, but only in commit mode.
            873 -> {
                if (queryType == ImeiQueryMode.IMEI_QUERY_COMMIT) {
                    val deviceInfo = DeviceInfo.getValue()
                    // Read both IMEIs before moving on.
                    deviceInfo.getImei1()
                    deviceInfo.getImei2()
                    GetQuotesActivity.start(this, checkType)
                    finish()
                }
            }
        }
    }

    /**
     * A denial leaves the manual entry screen open, so the user can type the IMEI or skip.
     */
    override fun onPermissionsDenied(requestCode: Int, perms: MutableList<String>) {
    }
}
