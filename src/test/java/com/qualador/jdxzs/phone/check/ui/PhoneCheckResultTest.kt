/*
 * Exercises the result screen reached after a check run, starting every test from the same
 * finished run that finishedRun builds. In that run the kept checks get fixed results in the view
 * model, and the result activity is opened from the intent that launchFrom started. Tests click
 * the screen's controls and follow the next started activity through Screens. They check the
 * reports the Stand received, what the QR bitmap decodes to, how the re-check popup resets shared
 * state, and where get-quotes leads. Shared state (the box flag, SPUtils entries and open screens)
 * is reset in close so each test begins with the box running.
 */
package com.qualador.jdxzs.phone.check.ui

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.os.Build
import android.telephony.TelephonyManager
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.blankj.utilcode.util.SPUtils
import com.google.gson.JsonParser
import com.google.zxing.BinaryBitmap
import com.google.zxing.DecodeHintType
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader
import com.qualador.jdxzs.common.models.FunctionCheckModel.FunctionCheckModelState
import com.qualador.jdxzs.common.models.FunctionCheckModel.FunctionCheckType
import com.qualador.jdxzs.phone.check.R
import e.a.b.b.viewmodel.FunctionCheckViewModel
import host.Screens
import host.Stand
import host.WithStand
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast
import java.io.ByteArrayInputStream
import java.util.Base64
import java.util.zip.GZIPInputStream

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
class PhoneCheckResultTest : WithStand() {
    /**
     * Read through a getter, so every use takes the application of the current Robolectric
     * environment.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * Set in finishedRun and read again by the re-check test, which checks that the popup cleared
     * every automatic result it holds.
     */
    private lateinit var viewModel: FunctionCheckViewModel
    /**
     * The result activity opened from the intent the run's launch started; most tests click its
     * views.
     */
    private lateinit var result: Activity

    /**
     * A run as the check screens leave it (keys abnormal "2", vibrator normal "1", touch screen not done), then the
     * result screen as the run opens it.
     */
    @Before
    fun finishedRun() {
        // The box is marked running so submit goes through the box; the QR test switches it off,
        // and close switches it back on.
        Stand.up().setBoxRunning(true)
        // Keeps the three checks whose codes the report assertions later look up.
        viewModel = Screens.keepChecks("button", "TouchScreen", "Vibrator")
        // Each automatic result is replaced by copy. button becomes abnormal with "2", Vibrator
        // becomes normal with "1", and TouchScreen keeps its null value. This is why reports show
        // [2, 1, null] and the header counts one abnormal. The !! throws if the list has no value
        // yet.
        viewModel.updateFunctions(FunctionCheckType.FUNCTION_CHECK_TYPE_AUTO, viewModel.autoFunctions().value!!.map {
            when (it.code) {
                "button" -> it.copy(value = "2", state = FunctionCheckModelState.STATE_ABNORMAL)
                "Vibrator" -> it.copy(value = "1", state = FunctionCheckModelState.STATE_NORMAL)
                else -> it
            }
        })
        // launchFrom starts from the application context, so the started intent is read from the
        // application's shadow rather than from an activity's.
        PhoneCheckResultActivity.launchFrom(app)
        result = Screens.open(shadowOf(app).nextStartedActivity)
    }

    @After
    fun close() {
        // Closing every screen first stops activities of one test from taking clicks or results in
        // the next.
        Screens.closeAll()
        Stand.up().setBoxRunning(true)
    }

    /**
     * Returns a TextView's text as a String so it compares equal to getString results;
     * requireViewById throws if the id is absent.
     */
    private fun text(activity: Activity, id: Int) = activity.requireViewById<TextView>(id).text.toString()

    /**
     * Returns the resource id the ImageView's drawable was created from, so icons compare as ids
     * such as R.drawable.ic_success.
     */
    private fun image(activity: Activity, id: Int) =
        shadowOf(activity.requireViewById<ImageView>(id).drawable).createdFromResId

    /** Job 11 through job 9: submit reaches the box, its answer shows; re-post submits again; close leaves. */
    @Test
    fun submitShowsBoxAnswerAndRepostSubmitsAgain() {
        // One abnormal item (button) makes the header show the abnormal message formatted with
        // "1".
        assertEquals(result.getString(R.string.remind_check_result_abnormal, "1"), text(result, R.id.phone_check_result_remind))
        // Counted before the click, so the check below proves one submit adds exactly one report,
        // whatever earlier tests sent.
        val received = Stand.up().reports().size
        result.requireViewById<View>(R.id.phone_check_result_submit_report).performClick()
        // Kept as ask because receiveResult below matches the answer screen's result to this
        // started intent.
        val ask = Screens.started(result)
        val answer = Screens.open(ask)
        assertTrue(answer is ReportSubmitSuccessActivity)
        assertEquals(R.drawable.ic_success, image(answer, R.id.report_submit_success_img))
        val report = Stand.up().reports().last().getAsJsonObject("report")
        // Maps each appCodes entry's code to its value. An entry with no value key gives null
        // through the safe call, and that is how the unfinished TouchScreen appears.
        val codes = report.getAsJsonArray("appCodes").associate { it.asJsonObject["code"].asString to it.asJsonObject["value"]?.asString }
        assertEquals(listOf("2", "1", null), listOf(codes["button"], codes["Vibrator"], codes["TouchScreen"]))
        assertEquals(received + 1, Stand.up().reports().size)

        // Re-post finishes the answer screen; its result code and intent are then handed back to
        // the result screen by receiveResult, which makes the result screen submit again.
        answer.requireViewById<View>(R.id.report_submit_success_re_post).performClick()
        assertTrue(answer.isFinishing)
        shadowOf(result).receiveResult(ask, shadowOf(answer).resultCode, shadowOf(answer).resultIntent)
        val again = Screens.next(result)
        // Two more than before the test: the first submit and the re-post.
        assertEquals(received + 2, Stand.up().reports().size)
        // Close ends the second answer screen with RESULT_CANCELED rather than the result that
        // re-post returns.
        again.requireViewById<View>(R.id.report_submit_success_close).performClick()
        assertTrue(again.isFinishing)
        assertEquals(Activity.RESULT_CANCELED, shadowOf(again).resultCode)
    }

    /** The submit result screen's failure answers: 100 and 101 each with their own text. */
    @Test
    fun submitResultFailureVariants() {
        // Each pair is a failure code and its own sub-text resource. The screen is started
        // directly with the code instead of through a submit.
        for ((code, sub) in listOf(100 to R.string.remind_report_submit_fail_sub, 101 to R.string.remind_report_submit_fail_sub2)) {
            ReportSubmitSuccessActivity.start(result, code)
            val answer = Screens.next(result)
            assertEquals(answer.getString(R.string.remind_report_submit_fail), text(answer, R.id.report_submit_success_title))
            assertEquals(answer.getString(sub), text(answer, R.id.report_submit_success_remind))
            assertEquals(R.drawable.ic_error, image(answer, R.id.report_submit_success_img))
        }
    }

    /**
     * Reverses the QR screen's encoding: pixels, then ZXing QR text, then MIME Base64, then gzip,
     * then JSON text. PURE_BARCODE tells the reader the bitmap holds only the code, and the MIME
     * decoder skips line breaks in the text. ZXing throws if no code is found.
     */
    private fun decode(bitmap: Bitmap): String {
        // getPixels fills one ARGB int per pixel, row by row, with a stride equal to the width.
        val pixels = IntArray(bitmap.width * bitmap.height)
        bitmap.getPixels(pixels, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)
        val image = BinaryBitmap(HybridBinarizer(RGBLuminanceSource(bitmap.width, bitmap.height, pixels)))
        val text = QRCodeReader().decode(image, mapOf(DecodeHintType.PURE_BARCODE to true)).text
        return GZIPInputStream(ByteArrayInputStream(Base64.getMimeDecoder().decode(text))).reader().readText()
    }

    /** Job 10: with the box down, submit shows the QR of the finished items; tapping it previews the same bitmap. */
    @Test
    fun boxDownShowsQrOfFinishedItemsAndItsPreview() {
        // With the box down, submit shows a QR code instead of sending a report.
        Stand.up().setBoxRunning(false)
        result.requireViewById<View>(R.id.phone_check_result_submit_report).performClick()
        val qr = Screens.next(result)
        assertTrue(qr is ReportQrCodeActivity)
        assertEquals("${Build.BRAND} ${Build.MODEL}", text(qr, R.id.report_qr_code_model_name))
        val img = qr.requireViewById<ImageView>(R.id.report_qr_code_img)
        // The bitmap is set after the screen opens, so the test polls until the drawable is a
        // BitmapDrawable before reading it.
        Screens.waitFor("the QR code") { img.drawable is BitmapDrawable }
        val bitmap = (img.drawable as BitmapDrawable).bitmap
        val report = JsonParser.parseString(decode(bitmap)).asJsonObject
        val codes = report.getAsJsonArray("appCodes").associate { it.asJsonObject["code"].asString to it.asJsonObject["value"]?.asString }
        assertEquals(listOf("2", "1", null), listOf(codes["button"], codes["Vibrator"], codes["TouchScreen"]))
        // Besides the three kept checks, the QR report carries DeviceInfo.canPowerOn as "true".
        assertEquals("true", codes["DeviceInfo.canPowerOn"])

        img.performClick()
        val preview = Screens.next(qr)
        assertTrue(preview is ReportQrCodePreviewActivity)
        // assertSame requires the preview to show the very same Bitmap instance.
        assertSame(bitmap, (preview.requireViewById<ImageView>(R.id.report_qr_code_img).drawable as BitmapDrawable).bitmap)
    }

    /** The re-check popup clears the saved screen answer, resets the results and starts the run again. */
    @Test
    fun reCheckPopupResetsAndRestartsRun() {
        // Seeds the saved screen answer so that its removal can be observed below.
        SPUtils.getInstance().put("sp_display_check", "1")
        // Runs the toolbar's menu action directly; the popup it shows is then read through the
        // application's shadow.
        result.requireViewById<Toolbar>(R.id.phone_check_result_toolbar).menu.performIdentifierAction(R.id.action_phone_check, 0)
        shadowOf(app).latestPopupWindow.contentView.requireViewById<View>(R.id.popup_re_check).performClick()
        assertTrue(Screens.started(result).component!!.className == StandardPhoneCheckActivity::class.java.name)
        assertTrue(result.isFinishing)
        // Every automatic item must be back to a null value and STATE_DEFAULT, including the two
        // that finishedRun set.
        assertTrue(viewModel.autoFunctions().value!!.all { it.value == null && it.state == FunctionCheckModelState.STATE_DEFAULT })
        assertTrue(!SPUtils.getInstance().contains("sp_display_check"))
    }

    /** Get quotes: box up and no telephony -> quotes; neither box nor internet -> the no-internet toast. */
    @Test
    fun getQuotesGoesToQuotesOrToastsWithoutNetwork() {
        // PHONE_TYPE_NONE gives the device no telephony, the case the first half of the test
        // needs.
        shadowOf(app.getSystemService(TelephonyManager::class.java)).setPhoneType(TelephonyManager.PHONE_TYPE_NONE)
        result.requireViewById<View>(R.id.phone_check_result_get_quotes).performClick()
        assertEquals(GetQuotesActivity::class.java.name, Screens.started(result).component!!.className)

        // Stand.up in finally brings the Stand back even if the toast wait fails.
        Stand.down()
        try {
            result.requireViewById<View>(R.id.phone_check_result_get_quotes).performClick()
            // The toast appears after the click returns, so waitFor polls for it.
            Screens.waitFor("the no-internet toast") { ShadowToast.getTextOfLatestToast() == app.getString(R.string.common_no_internet) }
        } finally {
            Stand.up()
        }
    }
}
