/*
 * Drives an automatic run of function checks. A FunctionCheckFragment fills the content area, and
 * onFunctionsChanged receives the item list and counts, updates the circular progress and, when
 * nothing is in progress, picks the first item still in its default state. If the run is not
 * paused, startNextCheck waits 500 ms on an RxJava timer and then navigates to that item's check
 * in auto mode. Pausing from the button, the back key, PauseCheckEvent or BackPressedEvent sets
 * checkPaused and disposes the pending timer; resuming schedules the stored item again. Once every
 * item is completed it opens PhoneCheckResultActivity and finishes.
 */
package com.qualador.jdxzs.phone.check.ui

import android.os.Bundle
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import app.screen.DisplayUtils
import app.util.android.formatNumber
import app.util.android.lightStatusBar
import app.util.android.realHeight
import app.check.mapping.DeviceInfo
import app.check.util.FunctionCheckHelper
import check.misc.PauseCheckEvent
import app.base.common.event.check.phone.BackPressedEvent
import com.qualador.jdxzs.base.widgets.CalibrationCircularProgressbar
import com.qualador.jdxzs.common.models.FunctionCheckModel
import com.qualador.jdxzs.phone.check.R
import com.qualador.jdxzs.phone.check.base.BaseFunctionCheckActivity
import com.qualador.jdxzs.phone.check.function_check.FunctionCheckFragment
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import timber.log.Timber
import java.util.concurrent.TimeUnit

class StandardPhoneCheckActivity : BaseFunctionCheckActivity() {
    /**
     * Set by the last onFunctionsChanged call that found nothing in progress. It is read when the
     * timer fires, not when the timer is scheduled, and it is cleared once all items are complete.
     */
    private var currentModel: FunctionCheckModel? = null
    private val fragment by lazy {
        FunctionCheckFragment.newInstance()
    }

    /**
     * Starts false, so the first list update that finds a default item schedules a check without
     * any button press.
     */
    private var checkPaused = false
    /**
     * Holds the pending 500 ms delay before navigating, and is null when none is pending. Each
     * pause path and onDestroy dispose it, so no navigation fires after pausing or destruction.
     */
    private var timerSubscription: Disposable? = null

    override fun getLayoutResId(): Int = R.layout.activity_standard_phone_check

    override fun getToolbar(): Toolbar? {
        return findViewById(R.id.standard_phone_check_toolbar)
    }

    override fun getBackIcon(): Int = R.drawable.ic_back_white

    override fun hasToolbar(): Boolean {
        return false
    }

    /**
     * While the run is going, the first back press only pauses it and relabels the button to
     * resume. A second press, now paused, leaves the screen normally.
     */
    override fun onBackPressed() {
        if (!checkPaused) {//执行中则改为暂停
            checkPaused = true
            val pauseView: Button? = findViewById(R.id.standard_phone_check_start_pause)
            pauseView?.text = getString(R.string.common_test_resume)
            timerSubscription?.dispose()
            timerSubscription = null
        } else {
            super.onBackPressed()
        }
    }

    /**
     * Any delivered PauseCheckEvent pauses the run the same way back does, whatever its value.
     * Nothing here resumes it automatically.
     */
    @Subscribe
    fun onCheckPauseEvent(event: PauseCheckEvent) {
        checkPaused = true
        val pauseView: Button? = findViewById(R.id.standard_phone_check_start_pause)
        pauseView?.text = getString(R.string.common_test_resume)
        timerSubscription?.dispose()
        timerSubscription = null
    }

    /** Backing out of a camera check posts BackPressedEvent: it pauses the run the same way. */
    @Subscribe
    fun onCameraCheckBackEvent(event: BackPressedEvent) = onCheckPauseEvent(PauseCheckEvent())

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Paired with unregister in onDestroy; the two @Subscribe methods receive events only
        // between these calls.
        EventBus.getDefault().register(this)
        setContainerBackground(R.color.colorTheme)
        lightStatusBar(false)
        val progress: CalibrationCircularProgressbar? =
            findViewById(R.id.standard_phone_check_progressbar)
        if (progress != null) {
            // Sets the bar's top margin to the toolbar's real height minus 12 dp, so the bar sits
            // slightly over the toolbar. With no toolbar found, the margin is just minus 12 dp.
            val lp = progress.layoutParams as ConstraintLayout.LayoutParams
            lp.setMargins(
                0, (getToolbar()?.realHeight() ?: 0) - DisplayUtils.dpToPx(12f), 0, 0
            )
            progress.layoutParams = lp
        }

        supportFragmentManager.beginTransaction().apply {
            this.add(R.id.standard_phone_check_content, fragment, "function_check_fragment")
            commit()
        }
        val deviceName: TextView? = findViewById(R.id.standard_phone_check_device_name)
        // Shows the device name, formatted RAM size and formatted storage size, joined by single
        // spaces.
        deviceName?.text = StringBuilder().append(DeviceInfo.getValue().getDeviceName()).append(" ")
            .append(DeviceInfo.getValue().formatMemorySize(DeviceInfo.getValue().getRamSize(this))).append(" ")
            .append(DeviceInfo.getValue().formatStorageSize(DeviceInfo.getValue().getRomSize())).toString()
        val pauseView: AppCompatButton? = findViewById(R.id.standard_phone_check_start_pause)
        // Each tap flips checkPaused. Resuming reschedules currentModel; if that is still null,
        // the timer fires and navigates nowhere.
        pauseView?.setOnClickListener { view ->
            checkPaused = !checkPaused
            Timber.d("mCheckPaused = $checkPaused")
            if (checkPaused) {//暂停
                pauseView.text = getString(R.string.common_test_resume)
                timerSubscription?.dispose()
                timerSubscription = null
            } else {//开始
                pauseView.text = getString(R.string.common_test_suspend)
                startNextCheck()
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(view)
        }
    }

    override fun onDestroy() {
        timerSubscription?.dispose()
        timerSubscription = null
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    override fun onFunctionsChanged(
        items: List<FunctionCheckModel>,
        totalCount: Int,
        completedCount: Int,
        waitingCount: Int
    ) {
        Timber.d("onFunctionCheckChanged total count = $totalCount, completed count = $completedCount, waiting count = $waitingCount")
        // Percentage of completed items, guarded against division by zero. For example, 3
        // completed of 8 gives 37.5 before formatNumber(0, 0) formats it.
        val progressStr = if (totalCount == 0) {
            "0"
        } else {
            (completedCount * 100F / totalCount).formatNumber(0, 0)
        }

        Timber.d("onFunctionCheckChanged progress = $progressStr")
        // The block runs only when the percentage is zero or differs from what the bar already
        // shows. An update that leaves a nonzero percentage unchanged neither refreshes the views
        // nor schedules a next check.
        if (progressStr.toFloat() == 0f || progressStr.toFloat() != findViewById<CalibrationCircularProgressbar>(
                R.id.standard_phone_check_progressbar
            ).progress
        ) {
            findViewById<CalibrationCircularProgressbar>(
                R.id.standard_phone_check_progressbar
            )?.progress = progressStr.toFloat()
            findViewById<TextView>(R.id.standard_phone_check_progress_text)?.text = progressStr
            findViewById<TextView>(
                R.id.standard_phone_check_progress_count
            )?.text =
                getString(R.string.phone_check_completed_formatter, completedCount, totalCount)
            // Items that are neither completed nor waiting count as in progress. For example, 10
            // total, 4 completed and 5 waiting leaves 1 checking, so no new check is started.
            val checkingCount = totalCount - completedCount - waitingCount
            Timber.d("onFunctionCheckChanged checking count = $checkingCount")
            // With totalCount 0 this test fails, so an empty list goes straight to the result
            // screen.
            if (completedCount < totalCount) {
                if (checkingCount == 0) {
                    val index = indexOfFirstDefault(items)
                    // Rejects the -1 returned when no item is in its default state.
                    if (index in 0 until totalCount) {
                        currentModel = items[index]

                        Timber.d("onFunctionCheckChanged mCheckPaused = $checkPaused")
                        if (!checkPaused) {
                            startNextCheck()
                        }
                    }
                }
            } else {
                Timber.d("onFunctionCheckChanged all functions checked!")
                currentModel = null
                PhoneCheckResultActivity.launchFrom(this)
                finish()
            }
        }
    }

    /**
     * Linear scan that returns the position of the first item in STATE_DEFAULT, or -1 when there
     * is none.
     */
    private fun indexOfFirstDefault(items: List<FunctionCheckModel>): Int {
        var index = 0
        for (model in items) {
            if (model.state == FunctionCheckModel.FunctionCheckModelState.STATE_DEFAULT) {
                return index
            }
            index++
        }
        return -1
    }

    /**
     * Disposing first keeps at most one delay pending, so repeated list updates or resume taps do
     * not stack navigations. The timer runs on the io scheduler and is observed on the main
     * thread.
     */
    private fun startNextCheck() {
        timerSubscription?.dispose()
        timerSubscription =
            Observable.timer(500, TimeUnit.MILLISECONDS).subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(
                    {
                        Timber.d("start checking ${currentModel?.code}")
                        currentModel?.let {
                            FunctionCheckHelper.navigateToFunctionCheck(
                                it,
                                FunctionCheckModel.FunctionCheckType.FUNCTION_CHECK_TYPE_AUTO
                            )
                        }
                    },
                    {
                        // The error handler logs and then navigates the same way as the success
                        // handler, so a timer failure still moves on to the check.
                        Timber.e(it, "start next function checking")
                        Timber.d("start checking ${currentModel?.code}")
                        currentModel?.let {
                            FunctionCheckHelper.navigateToFunctionCheck(
                                it,
                                FunctionCheckModel.FunctionCheckType.FUNCTION_CHECK_TYPE_AUTO
                            )
                        }
                    })
    }
}
