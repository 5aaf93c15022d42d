/*
 * Screen, opened by its ARouter path, that picks which backend base API the app talks to through a
 * radio group. On start it checks the radio button matching the code stored in BaseUrlConfig. Only
 * after that does it attach the change listener, so the initial check does not count as a switch.
 * A change stores the chosen BaseApiType. When the type differs from the previous one,
 * FunctionCheckViewModel.clearAll runs and the app restarts at the splash route in a fresh task.
 */
package com.qualador.jdxzs.common.http

import android.content.Intent
import android.os.Bundle
import android.widget.RadioButton
import android.widget.RadioGroup
import androidx.activity.viewModels
import com.qualador.jdxzs.common.R
import com.qualador.jdxzs.common.base.BaseActivity
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import app.baseurl.BaseApiType
import app.baseurl.BaseUrlConfig
import e.a.b.b.viewmodel.FunctionCheckViewModel
import e.a.b.b.viewmodel.ViewModelFactory

@Route(path = "/jdxzs_common/api_switch_activity")
class BaseApiSwitchActivity : BaseActivity() {

    /**
     * Built by ViewModelFactory.getInstance(); here it is used only for clearAll before the
     * restart.
     */
    private val viewModel by viewModels<FunctionCheckViewModel> { ViewModelFactory.getInstance() }

    override fun getLayoutResId(): Int = R.layout.activity_base_api_switch

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Must run before the listener below is set, because checking a button in code fires the
        // group's change listener and would trigger a restart on every launch.
        selectCurrentApi()

        findViewById<RadioGroup>(R.id.base_api_switcher)?.apply {
            setOnCheckedChangeListener { group, checkedId ->
                val oldApiCode = BaseUrlConfig.companion.getBaseApi()
                when (checkedId) {
                    R.id.base_api_test -> {
                        // Each branch follows the same pattern. For example, if the stored code is
                        // the test one and UAT is picked, the codes differ, so UAT is stored and
                        // the app restarts. Picking the already-stored type only writes the same
                        // value again.
                        if (oldApiCode != BaseApiType.BASE_API_TEST.apiCode) {
                            BaseUrlConfig.companion.setBaseApi(BaseApiType.BASE_API_TEST)
                            clearAndGoToSplash()
                        } else {
                            BaseUrlConfig.companion.setBaseApi(BaseApiType.BASE_API_TEST)
                        }
                    }

                    R.id.base_api_test2 -> {
                        if (oldApiCode != BaseApiType.BASE_API_TEST2.apiCode) {
                            BaseUrlConfig.companion.setBaseApi(BaseApiType.BASE_API_TEST2)
                            clearAndGoToSplash()
                        } else {
                            BaseUrlConfig.companion.setBaseApi(BaseApiType.BASE_API_TEST2)
                        }
                    }

                    R.id.base_api_uat -> {
                        if (oldApiCode != BaseApiType.BASE_API_UAT.apiCode) {
                            BaseUrlConfig.companion.setBaseApi(BaseApiType.BASE_API_UAT)
                            clearAndGoToSplash()
                        } else {
                            BaseUrlConfig.companion.setBaseApi(BaseApiType.BASE_API_UAT)
                        }
                    }

                    R.id.base_api_fat -> {
                        if (oldApiCode != BaseApiType.BASE_API_FAT.apiCode) {
                            BaseUrlConfig.companion.setBaseApi(BaseApiType.BASE_API_FAT)
                            clearAndGoToSplash()
                        } else {
                            BaseUrlConfig.companion.setBaseApi(BaseApiType.BASE_API_FAT)
                        }
                    }

                    R.id.base_api_dev -> {
                        if (oldApiCode != BaseApiType.BASE_API_DEV.apiCode) {
                            BaseUrlConfig.companion.setBaseApi(BaseApiType.BASE_API_DEV)
                            clearAndGoToSplash()
                        } else {
                            BaseUrlConfig.companion.setBaseApi(BaseApiType.BASE_API_DEV)
                        }
                    }

                    R.id.base_api_product -> {
                        if (oldApiCode != BaseApiType.BASE_API_PRODUCT.apiCode) {
                            BaseUrlConfig.companion.setBaseApi(BaseApiType.BASE_API_PRODUCT)
                            clearAndGoToSplash()
                        } else {
                            BaseUrlConfig.companion.setBaseApi(BaseApiType.BASE_API_PRODUCT)
                        }
                    }

                    R.id.base_api_pre_product -> {
                        if (oldApiCode != BaseApiType.BASE_API_PRE_PRODUCT.apiCode) {
                            BaseUrlConfig.companion.setBaseApi(BaseApiType.BASE_API_PRE_PRODUCT)
                            clearAndGoToSplash()
                        } else {
                            BaseUrlConfig.companion.setBaseApi(BaseApiType.BASE_API_PRE_PRODUCT)
                        }
                    }
                }
                // Reported for every checked change, including ids that match no branch above.
                SensorsDataAutoTrackHelper.trackRadioGroup(group, checkedId)
            }
        }
    }

    private fun selectCurrentApi() {
        val currentCode = BaseUrlConfig.companion.getBaseApi()
        // If the stored code matches no BaseApiType listed here, no button is checked and the
        // group starts empty.
        when (currentCode) {
            BaseApiType.BASE_API_TEST.apiCode -> {
                findViewById<RadioButton>(R.id.base_api_test)?.apply {
                    isChecked = true
                }
            }

            BaseApiType.BASE_API_TEST2.apiCode -> {
                findViewById<RadioButton>(R.id.base_api_test2)?.apply {
                    isChecked = true
                }
            }

            BaseApiType.BASE_API_UAT.apiCode -> {
                findViewById<RadioButton>(R.id.base_api_uat)?.apply {
                    isChecked = true
                }
            }

            BaseApiType.BASE_API_FAT.apiCode -> {
                findViewById<RadioButton>(R.id.base_api_fat)?.apply {
                    isChecked = true
                }
            }

            BaseApiType.BASE_API_DEV.apiCode -> {
                findViewById<RadioButton>(R.id.base_api_dev)?.apply {
                    isChecked = true
                }
            }

            BaseApiType.BASE_API_PRODUCT.apiCode -> {
                findViewById<RadioButton>(R.id.base_api_product)?.apply {
                    isChecked = true
                }
            }

            BaseApiType.BASE_API_PRE_PRODUCT.apiCode -> {
                findViewById<RadioButton>(R.id.base_api_pre_product)?.apply {
                    isChecked = true
                }
            }
        }
    }

    private fun clearAndGoToSplash() {
        // Data is cleared before navigating, so the splash screen starts from a cleared state.
        viewModel.clearAll()
        ARouter.getInstance()
            .build("/jdx_phone_check/splash_activity")
            .withFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_CLEAR_TASK)
            .navigation()
    }
}
