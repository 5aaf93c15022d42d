/*
 * Picks the hidden codes the app starts with, then opens MainActivity and finishes itself. Once
 * the user agrees to the privacy policy, a chain of LiveData observers runs. It checks whether the
 * box is reachable, then either POSTs to the box or checks the internet and fetches from the
 * server. Each final failure, empty result or refusal calls useDefaultHiddenCodes before
 * proceedToMain, so every path ends in MainActivity. A LOADING state calls showLoading, and each
 * later state calls dismissLoading before acting.
 */
package com.qualador.jdxzs.phonecheck

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.widget.TextView
import androidx.activity.viewModels
import app.check.util.NetUtils
import app.check.util.agreePrivacy
import e.a.b.b.viewmodel.BoxCommunicateViewModel
import e.a.b.b.viewmodel.FunctionCheckViewModel
import e.a.b.b.viewmodel.ViewModelFactory
import e.a.b.c.result.Result
import com.qualador.jdxzs.common.base.BaseActivity
import com.qualador.jdxzs.common.req.BoxCommunicateReq
import com.qualador.jdxzs.common.req.HiddenAppCodesReq
import com.qualador.jdxzs.common.resp.HiddenAppCodesResp
import com.alibaba.android.arouter.facade.annotation.Route
import com.google.gson.Gson
import timber.log.Timber

/**
 * 启动页面,  此页面执行以下逻辑：
 * 1.隐私合规：未同意隐私政策时使用默认隐藏码
 * 2.获取隐藏码后进入主页面
 */
@Route(path = "/jdx_phone_check/splash_activity")
class SplashActivity : BaseActivity() {

    /**
     * Both view models come from the ViewModelFactory instance and are scoped to this activity.
     * This one fetches, saves or falls back to default hidden codes.
     */
    private val hiddenCodesViewModel: FunctionCheckViewModel by viewModels { ViewModelFactory.getInstance() }

    /**
     * Sends requests through the box. Only fetchHiddenCodesFromBox uses it.
     */
    private val boxViewModel: BoxCommunicateViewModel by viewModels { ViewModelFactory.getInstance() }


    override fun getLayoutResId(): Int {
        return R.layout.activity_splash
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContainerBackground(android.R.color.white)
        // The version label is a fixed string. The ?. skips the assignment if the layout has no
        // such view.
        findViewById<TextView?>(R.id.splash_version_name)?.text = "V1.2.2"
        // This call starts the only route out of this screen.
        checkPrivacyAgreement()
    }

    override fun hasToolbar(): Boolean {
        return false
    }

    private fun checkPrivacyAgreement() {
        // The callback gets whether the user agreed. Without agreement, no network check is made
        // and the defaults are applied at once.
        agreePrivacy(true) { agreed ->
            if (agreed) {
                updateHiddenCodesOnInternet()
            } else {
                //未同意隐私政策
                hiddenCodesViewModel.useDefaultHiddenCodes()
                proceedToMain()
            }
        }
    }

    //从服务端获取隐藏码
    private fun updateHiddenCodesOnInternet() {
        Timber.d("updateHiddenCodesOnInternet")
        // If the box is reachable, it is asked directly. On FAILURE the flow falls back to the
        // internet check, and defaults are applied only if that also fails.
        NetUtils.isBoxConnected().observe(this) {
            Timber.d("status = ${it.status}")
            Timber.d("code = ${it.code}")
            when (it.status) {
                Result.Status.LOADING -> showLoading(R.string.loading)
                Result.Status.FAILURE -> {
                    dismissLoading()
                    checkInternetAndFetch()
                }
                Result.Status.SUCCESS -> {
                    dismissLoading()
                    fetchHiddenCodesFromBox()
                }
            }
        }
    }

    private fun proceedToMain() {
        startMainActivity()
    }


    /**
     * finish() removes the splash from the back stack, so pressing Back in MainActivity does not
     * return here.
     */
    private fun startMainActivity() {
        startActivity(Intent(this@SplashActivity, MainActivity::class.java))
        finish()
    }


    /**
     * This is the fallback when the box is unreachable. If general connectivity is up, it asks the
     * view model for the codes.
     */
    private fun checkInternetAndFetch() {
        NetUtils.isInternetAvailable().observe(this, {
            Timber.d("status = ${it.status}")
            Timber.d("code = ${it.code}")
            when (it.status) {
                Result.Status.LOADING -> showLoading(R.string.loading)
                Result.Status.FAILURE -> {
                    dismissLoading()
                    hiddenCodesViewModel.useDefaultHiddenCodes()
                    proceedToMain()
                }
                Result.Status.SUCCESS -> {
                    dismissLoading()
                    Timber.d("internet available")
                    // This observer is registered only after the internet is confirmed. A non-null
                    // result goes straight to proceedToMain without being saved here. A null
                    // result is replaced by the defaults.
                    hiddenCodesViewModel.getHiddenCodes().observe(this, {
                        Timber.d("update hidden codes status = ${it.status}")
                        Timber.d("status = ${it.status}")
                        Timber.d("code = ${it.code}")
                        when (it.status) {
                            Result.Status.LOADING -> showLoading(R.string.loading)
                            Result.Status.FAILURE -> {
                                dismissLoading()
                                hiddenCodesViewModel.useDefaultHiddenCodes()
                                proceedToMain()
                            }
                            Result.Status.SUCCESS -> {
                                dismissLoading()
                                if (it.data == null) {
                                    //默认隐藏码
                                    hiddenCodesViewModel.useDefaultHiddenCodes()
                                }
                                proceedToMain()
                            }
                        }
                    })
                }
            }
        })

    }

    private fun fetchHiddenCodesFromBox() {
        // The body holds the device brand and model. It is turned into a Gson tree so
        // BoxCommunicateReq can carry it with the path and method.
        val jsonObject =
            Gson().toJsonTree(HiddenAppCodesReq(Build.BRAND, Build.MODEL))
        val req = BoxCommunicateReq(
            "jdx-qa-service/app/inspection-app/hidden-config",
            "POST",
            jsonObject
        )
        boxViewModel.sendRequest(
            req
        ).observe(this, {
            Timber.d("status = ${it.status}")
            Timber.d("code = ${it.code}")
            when (it.status) {
                Result.Status.LOADING -> showLoading(R.string.loading)
                Result.Status.FAILURE -> {
                    dismissLoading()
                    hiddenCodesViewModel.useDefaultHiddenCodes()
                    proceedToMain()
                }
                Result.Status.SUCCESS -> {
                    dismissLoading()
                    val data = it.data
                    if (data != null) {
                        Timber.d("hidden codes by box = $data")
                    }
                    // Codes are saved only when data is a JSON object; a null response or a false
                    // result uses the defaults instead.
                    if (data?.isJsonObject == true) {
                        // The JSON object is turned back into a string and parsed into
                        // HiddenAppCodesResp. Any parse exception is logged and the defaults are
                        // used, so a malformed body still reaches MainActivity.
                        try {
                            val hiddenCodes = Gson().fromJson(
                                data.toString(),
                                HiddenAppCodesResp::class.java
                            )
                            hiddenCodesViewModel.saveHiddenCodes(hiddenCodes)
                            proceedToMain()
                        } catch (e: Exception) {
                            Timber.e(e, "parse hidden codes from box")
                            hiddenCodesViewModel.useDefaultHiddenCodes()
                            proceedToMain()
                        }
                    } else {
                        hiddenCodesViewModel.useDefaultHiddenCodes()
                        proceedToMain()
                    }
                }
            }
        })
    }

}
