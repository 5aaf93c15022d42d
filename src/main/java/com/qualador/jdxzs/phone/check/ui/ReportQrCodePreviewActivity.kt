/*
 * Full-screen preview of the report QR code on a white background. It receives no extras and shows
 * whatever bitmap the view model's qrCodeBitmap() emits. Tapping anywhere in the base container
 * goes back.
 */
package com.qualador.jdxzs.phone.check.ui

import android.os.Bundle
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.activity.viewModels
import com.qualador.jdxzs.common.base.BaseActivity
import com.qualador.jdxzs.phone.check.R
import e.a.b.b.viewmodel.FunctionCheckViewModel
import e.a.b.b.viewmodel.ViewModelFactory

class ReportQrCodePreviewActivity : BaseActivity() {

    private val viewModel: FunctionCheckViewModel by viewModels { ViewModelFactory.getInstance() }

    override fun getLayoutResId() = R.layout.activity_report_qr_code_preview

    override fun hasToolbar() = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContainerBackground(android.R.color.white)

        // Each emission replaces the image, so later updates also appear here.
        viewModel.qrCodeBitmap().observe(this) {
            findViewById<ImageView?>(R.id.report_qr_code_img)?.setImageBitmap(it)
        }

        findViewById<FrameLayout?>(R.id.base_activity_container)?.setOnClickListener {
            onBackPressed()
        }
    }

}
