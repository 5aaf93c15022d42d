/*
 * Shows a two-page ViewPager2 with a text tab above it for each page: page 0 holds HomeFragment
 * and page 1 holds ManualPhoneCheckFragment. Tapping a tab only moves the pager, and the
 * page-change callback then restyles both tabs. This way the tab styling follows the current page
 * whether it changed by tap or by swipe. The callback is registered in onCreate and removed in
 * onDestroy, using the same lazily created object.
 */
package com.qualador.jdxzs.phonecheck

import android.graphics.Color
import android.graphics.Typeface
import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import app.util.android.lightStatusBar
import com.qualador.jdxzs.common.base.BaseActivity
import com.qualador.jdxzs.common.base.BaseFragment
import com.qualador.jdxzs.phone.check.ManualPhoneCheckFragment

class MainActivity : BaseActivity() {

    /**
     * List order fixes the page positions, and its size is the adapter's item count. The lazy
     * delegate builds the fragments once per activity instance.
     */
    private val fragments: List<BaseFragment> by lazy {
        listOf(HomeFragment.newInstance(), ManualPhoneCheckFragment.newInstance())
    }

    /**
     * Held lazily so that onDestroy unregisters the very object onCreate registered; a fresh
     * instance would not match and would stay registered.
     */
    private val pageListener: ViewPager2.OnPageChangeCallback by lazy {
        object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                // Only positions 0 and 1 occur with two fragments. Each branch makes its own tab
                // white, 16sp and bold with the selected indicator below it. It resets the other
                // tab to the dimmer color, 14sp, normal weight and no drawable, since resource 0
                // clears it.
                when (position) {
                    0 -> {
                        findViewById<TextView>(R.id.main_standard_phone_check)?.run {
                            setTextColor(Color.WHITE)
                            setTextSize(16f)
                            setTypeface(null, Typeface.BOLD)
                            setCompoundDrawablesWithIntrinsicBounds(
                                0, 0, 0, R.mipmap.ic_main_chat_tab_selected
                            )
                        }
                        findViewById<TextView>(R.id.main_manual_phone_check)?.run {
                            setTextColor(Color.parseColor("#4DFFFFFF"))
                            setTextSize(14f)
                            setTypeface(null, Typeface.NORMAL)
                            setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
                        }
                    }
                    1 -> {
                        findViewById<TextView>(R.id.main_standard_phone_check)?.run {
                            setTextColor(Color.parseColor("#4DFFFFFF"))
                            setTextSize(14f)
                            setTypeface(null, Typeface.NORMAL)
                            setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
                        }
                        findViewById<TextView>(R.id.main_manual_phone_check)?.run {
                            setTextColor(Color.WHITE)
                            setTextSize(16f)
                            setTypeface(null, Typeface.BOLD)
                            setCompoundDrawablesWithIntrinsicBounds(
                                0, 0, 0, R.mipmap.ic_main_chat_tab_selected
                            )
                        }
                    }
                }
            }
        }
    }

    override fun getLayoutResId(): Int = R.layout.activity_main

    override fun getToolbar(): Toolbar? = findViewById(R.id.main_toolbar)

    override fun hasToolbar(): Boolean = false

    override fun showHomeAsUp(): Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContainerBackground(R.drawable.shape_main_bg)
        lightStatusBar(false)
        // Each lookup is null-safe, so if the layout lacks a view, its setup is skipped instead of
        // crashing.
        findViewById<ViewPager2?>(R.id.main_content_vp)?.run {
            adapter = FragmentAdapter()
            // With a limit of 1 and only two pages, the page not shown stays created next to the
            // current one.
            offscreenPageLimit = 1
            registerOnPageChangeCallback(pageListener)
        }
        findViewById<TextView?>(R.id.main_standard_phone_check)?.run {
            setOnClickListener {
                // The pager is looked up again at click time. Moving it fires pageListener, which
                // does the restyling, so the click handler sets no styles itself.
                this@MainActivity.findViewById<ViewPager2?>(R.id.main_content_vp)?.setCurrentItem(0)
            }
        }
        findViewById<TextView?>(R.id.main_manual_phone_check)?.run {
            setOnClickListener {
                this@MainActivity.findViewById<ViewPager2?>(R.id.main_content_vp)?.setCurrentItem(1)
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        findViewById<ViewPager2?>(R.id.main_content_vp)?.unregisterOnPageChangeCallback(pageListener)
    }

    /**
     * Declared inner so it can read fragments. Built on the activity, it uses the activity's
     * FragmentManager and lifecycle.
     */
    private inner class FragmentAdapter : FragmentStateAdapter(this@MainActivity) {
        override fun createFragment(position: Int): Fragment = fragments[position]

        override fun getItemCount(): Int = fragments.size
    }

}
