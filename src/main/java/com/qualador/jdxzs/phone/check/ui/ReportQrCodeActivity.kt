/*
 * Shows a QR code built from the device's function-check results, along with the device name, RAM
 * size and ROM size, and opens a full-screen preview when the code is tapped. The launcher passes
 * an optional report number and a check type as intent extras. onCreate calls loadQrCode, which
 * observes either the manual or the automatic function list from FunctionCheckViewModel. Each list
 * is turned into a request with generateAppCodesReq, serialized to JSON and drawn as a square
 * bitmap. The bitmap is also handed to the view model through updateQrCodeBitmap and is reset to
 * null in onDestroy.
 */
package com.qualador.jdxzs.phone.check.ui

import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.viewModels
import androidx.appcompat.widget.Toolbar
import androidx.core.app.ActivityOptionsCompat
import com.qualador.jdxzs.common.base.BaseActivity
import com.qualador.jdxzs.common.models.FunctionCheckModel
import com.qualador.jdxzs.phone.check.R
import app.audio.stream.generateAppCodesReq
import app.util.android.lightStatusBar
import app.check.mapping.DeviceInfo
import app.check.util.QrCodeGenerator
import e.a.b.b.viewmodel.FunctionCheckViewModel
import e.a.b.b.viewmodel.ViewModelFactory
import app.screen.DisplayUtils
import com.google.gson.Gson
import timber.log.Timber

class ReportQrCodeActivity : BaseActivity() {

    companion object Launcher {
        /**
         * checkType defaults to the automatic type. A null content means loadQrCode adds no report
         * number.
         */
        fun start(context: Context, content: String?, checkType: FunctionCheckModel.FunctionCheckType = FunctionCheckModel.FunctionCheckType.FUNCTION_CHECK_TYPE_AUTO) {
            val intent = Intent(context, ReportQrCodeActivity::class.java)
            intent.putExtra("keys_qr_content", content)
            intent.putExtra("keys_check_type", checkType)
            context.startActivity(intent)
        }
    }

    /**
     * Lazy because property initializers run before the activity has received its intent, so the
     * extra is read on first use.
     */
    private val qrContent by lazy {
        intent.getStringExtra("keys_qr_content")
    }

    /**
     * A missing extra yields null, which falls back to the automatic type, the same default the
     * launcher uses.
     */
    private val checkType by lazy {
        intent.getSerializableExtra("keys_check_type") as FunctionCheckModel.FunctionCheckType?
            ?: FunctionCheckModel.FunctionCheckType.FUNCTION_CHECK_TYPE_AUTO
    }

    private val viewModel: FunctionCheckViewModel by viewModels { ViewModelFactory.getInstance() }

    override fun getLayoutResId() = R.layout.activity_report_qr_code

    override fun hasToolbar() = false

    override fun getToolbar() = findViewById<Toolbar>(R.id.report_qr_code_toolbar)

    override fun getToolbarTitle() = findViewById<TextView>(R.id.report_qr_code_toolbar_title)

    override fun getBackIcon() = R.drawable.ic_back_white

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContainerBackground(R.color.colorTheme)
        lightStatusBar(false)

        loadQrCode()

        // RAM size needs this context and ROM size does not; each value goes through its own
        // formatter before it is placed into the format string.
        findViewById<TextView?>(R.id.report_qr_code_model_name)?.text = DeviceInfo.getValue().getDeviceName()
        findViewById<TextView?>(R.id.report_qr_code_ram_size)?.text = getString(R.string.phone_ram_size_formatter, DeviceInfo.getValue().formatMemorySize(DeviceInfo.getValue().getRamSize(this)))
        findViewById<TextView?>(R.id.report_qr_code_rom_size)?.text = getString(R.string.phone_rom_size_formatter, DeviceInfo.getValue().formatStorageSize(DeviceInfo.getValue().getRomSize()))

        findViewById<ImageView?>(R.id.report_qr_code_img)?.setOnClickListener {
            openPreview()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Resets the view model's bitmap as this screen ends, since the bitmap is only produced by
        // this screen's observers.
        viewModel.updateQrCodeBitmap(null)
    }

    private fun loadQrCode() {
        // Only the manual type uses the split-function list; every other value uses the automatic
        // list, and both branches build and draw the code the same way.
        when (checkType) {
            FunctionCheckModel.FunctionCheckType.FUNCTION_CHECK_TYPE_MANUAL -> {
                // Observed with this activity as lifecycle owner, so each emission while the
                // screen is active regenerates the JSON and the bitmap.
                viewModel.splitFunctions().observe(this) { list ->
                    val appCodesReq = generateAppCodesReq(this@ReportQrCodeActivity, list)

                    // Serialized to a Gson tree so report_no can sit beside the request's own
                    // fields, and asJsonObject requires that tree to be a JSON object. For
                    // example, a qrContent of R-1 adds "report_no":"R-1", while a null or blank
                    // qrContent leaves the key out.
                    val content = Gson().toJsonTree(appCodesReq).asJsonObject.apply {
                        if (!qrContent.isNullOrBlank()) {
                            addProperty("report_no", qrContent)
                        }
                    }.toString()

                    Timber.d("report qr code content = $content")

                    // Screen width minus a 48dp margin on each side
                    val qrSize = DisplayUtils.getRealWidth(this@ReportQrCodeActivity) - DisplayUtils.dpToPx(48f) * 2

                    findViewById<ImageView?>(R.id.report_qr_code_img)?.let {
                        // The bitmap is square with qrSize on each side. If dpToPx() converts at
                        // density 3 on a 1080 px wide screen, qrSize = 1080 - 144 * 2 = 792.
                        val bitmap = QrCodeGenerator.generateQrCode(content, qrSize, qrSize)
                        viewModel.updateQrCodeBitmap(bitmap)
                        it.setImageBitmap(bitmap)
                    }
                }
            }

            else -> {
                viewModel.autoFunctions().observe(this) { list ->
                    val appCodesReq = generateAppCodesReq(this@ReportQrCodeActivity, list)

                    val content = Gson().toJsonTree(appCodesReq).asJsonObject.apply {
                        if (!qrContent.isNullOrBlank()) {
                            addProperty("report_no", qrContent)
                        }
                    }.toString()

                    Timber.d("report qr code content = $content")

                    // Screen width minus a 48dp margin on each side
                    val qrSize = DisplayUtils.getRealWidth(this@ReportQrCodeActivity) - DisplayUtils.dpToPx(48f) * 2

                    findViewById<ImageView?>(R.id.report_qr_code_img)?.let {
                        val bitmap = QrCodeGenerator.generateQrCode(content, qrSize, qrSize)
                        viewModel.updateQrCodeBitmap(bitmap)
                        it.setImageBitmap(bitmap)
                    }
                }
            }
        }
    }

    private fun openPreview() {
        val intent = Intent(this, ReportQrCodePreviewActivity::class.java)
        // Scene transitions exist from Lollipop on. The image view is the shared element under the
        // name report_qr_code, and the preview's image must carry the same name for the animation
        // to match. The intent carries no extras.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            val options = ActivityOptionsCompat.makeSceneTransitionAnimation(
                this,
                findViewById<ImageView>(R.id.report_qr_code_img),
                "report_qr_code"
            )
            startActivity(intent, options.toBundle())
        } else {
            startActivity(intent)
        }
    }

}
