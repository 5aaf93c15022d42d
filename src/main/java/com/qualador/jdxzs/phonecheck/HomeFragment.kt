/*
 * Home screen that shows the device model, RAM size and storage size. It also offers a start
 * button that opens the standard phone-check activity once privacy consent is given. Views are
 * wired in onActivityCreated. A background image spins while the fragment is visible: onResume
 * starts the rotation, and onStop cancels and clears it so the next onResume builds a fresh
 * animation. Every click, including debounced ones, is reported through the Sensors Data helper.
 * The smaller text links open the user agreement, the privacy policy and the ICP record.
 */
package com.qualador.jdxzs.phonecheck

import android.content.Intent
import android.os.Bundle
import android.os.SystemClock
import android.view.View
import android.view.animation.Animation
import android.view.animation.LinearInterpolator
import android.view.animation.RotateAnimation
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.qualador.jdxzs.common.base.BaseFragment
import com.qualador.jdxzs.phone.check.ui.StandardPhoneCheckActivity
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import app.analytics.SensorsConfig
import app.check.mapping.DeviceInfo
import app.check.util.LegalLinks
import app.check.util.agreePrivacy
import app.util.android.resetHeight

class HomeFragment : BaseFragment(){

    private var rotateAnimation: RotateAnimation? = null
    private var lastClickTime: Long = 0

    override fun getLayoutId() = R.layout.fragment_home_phonecheck

    override fun isToolbarVisible() = false

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // These lookups are nullable, so a layout without one of these views just skips setting
        // it.
        val phoneModelView = requireView().findViewById<TextView?>(R.id.home_phone_model_name)
        phoneModelView?.text = DeviceInfo.getValue().getDeviceName()

        val ramSizeView = requireView().findViewById<TextView?>(R.id.home_phone_ram_size)
        // The raw RAM size is read with the context, formatted, and inserted into the localized
        // format string.
        ramSizeView?.text = getString(R.string.format_phone_ram_size, DeviceInfo.getValue().formatMemorySize(DeviceInfo.getValue().getRamSize(requireContext())))

        val romSizeView = requireView().findViewById<TextView?>(R.id.home_phone_disk_size)
        romSizeView?.text = getString(R.string.format_phone_disk_size, DeviceInfo.getValue().formatStorageSize(DeviceInfo.getValue().getRomSize()))

        val checkButton = requireView().findViewById<ImageView?>(R.id.home_start_phone_check)
        checkButton?.setOnClickListener { v ->
            //隐私弹窗
            requireActivity().agreePrivacy {
                // The callback gets whether the user consented; without consent nothing happens.
                if (it) {
                    val clickTime = SystemClock.elapsedRealtime()
                    // This debounces the button: with lastClickTime 4500 and clickTime 5000, the
                    // gap is 500, which is not above 1000, so the click is ignored. lastClickTime
                    // changes only on accepted clicks.
                    if (clickTime - lastClickTime > 1000) {
                        SensorsConfig.trackViewClick(v, HomeFragment::class.java.name, arrayOf(), "Check button")
                        lastClickTime = clickTime
                        startActivity(Intent(requireContext(), StandardPhoneCheckActivity::class.java))
                    }
                }
            }
            // This runs once agreePrivacy returns, whatever the consent outcome.
            SensorsDataAutoTrackHelper.trackViewOnClick(v)
        }
        requireView().findViewById<TextView>(R.id.tv_private1).setOnClickListener { v ->
            LegalLinks.INSTANCE.openUserAgreement(requireContext())
            SensorsDataAutoTrackHelper.trackViewOnClick(v)
        }
        requireView().findViewById<TextView>(R.id.tv_private2).setOnClickListener { v ->
            LegalLinks.INSTANCE.openPrivacyPolicy(requireContext())
            SensorsDataAutoTrackHelper.trackViewOnClick(v)
        }

        requireView().findViewById<LinearLayout>(R.id.record_number).setOnClickListener { v ->
            LegalLinks.INSTANCE.openIcpRecord(requireContext())
            SensorsDataAutoTrackHelper.trackViewOnClick(v)
        }
    }

    override fun onResume() {
        super.onResume()
        startRotation()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val placeholderToolbar = requireView().findViewById<Toolbar?>(R.id.home_toolbar_fake)
        placeholderToolbar?.resetHeight()
    }

    /**
     * The field is nulled so that startRotation, which only builds when it is null, creates a new
     * animation on the next resume.
     */
    override fun onStop() {
        rotateAnimation?.cancel()
        rotateAnimation = null
        super.onStop()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * The null check keeps repeated resumes from stacking animations. The image turns about its
     * own centre (pivot 0.5, 0.5) once every 4800 ms at constant speed, forever.
     */
    fun startRotation() {
        if (rotateAnimation == null) {
            rotateAnimation = RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f).apply {
                this.interpolator = LinearInterpolator()
                duration = 4800
                repeatCount = Animation.INFINITE
                fillAfter = true
            }
            requireView().findViewById<ImageView?>(R.id.bg_iv_home_start)?.startAnimation(rotateAnimation)
        }
    }

    companion object {
        fun newInstance(): HomeFragment {
            return HomeFragment()
        }
    }
}
