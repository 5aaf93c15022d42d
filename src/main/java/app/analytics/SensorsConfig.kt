/*
 * Sets up and drives a Sensors Data analytics SDK through a companion-object singleton. init
 * stores the identifying strings in the companion's fields, picks the debug or prod endpoint and
 * builds SAConfigOptions. It then starts the SDK, registers those strings as super properties and
 * turns on auto tracking; resetSuperProperties reads the fields, so they must be assigned first.
 * trackViewClick removes a view from automatic click tracking and sends a "CustomDefined" event
 * instead, using getViewText for the label when no click name is given.
 */
package app.analytics

import android.app.Application
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.CheckedTextView
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.RatingBar
import android.widget.SeekBar
import android.widget.Spinner
import android.widget.TextView
import android.widget.ToggleButton
import com.sensorsdata.analytics.android.sdk.SAConfigOptions
import com.sensorsdata.analytics.android.sdk.SALog
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import com.sensorsdata.analytics.android.sdk.util.AopUtil
import org.json.JSONException
import org.json.JSONObject
import java.util.ArrayList

class SensorsConfig {
    companion object {
        /**
         * These fields stay empty until init assigns them, and resetSuperProperties sends whatever
         * they hold at that moment.
         */
        var userKey = ""
        var appName = ""
        var appChannel = ""
        var platform = ""
        var utmAhs = ""

        //自定义采集数据开关
        fun enableDataCollection() {
            SensorsDataAPI.sharedInstance().enableDataCollect()
        }

        //自动采集的事件注册
        fun enableAutoTrack() {
            try {
                // Four event types are listed. Any exception is printed and swallowed, so a
                // failure here does not stop init, which calls this as its last step.
                val eventTypeList: MutableList<SensorsDataAPI.AutoTrackEventType> = ArrayList()
                eventTypeList.add(SensorsDataAPI.AutoTrackEventType.APP_START)
                eventTypeList.add(SensorsDataAPI.AutoTrackEventType.APP_END)
                eventTypeList.add(SensorsDataAPI.AutoTrackEventType.APP_VIEW_SCREEN)
                eventTypeList.add(SensorsDataAPI.AutoTrackEventType.APP_CLICK)
                //开启自动采集某些事件或所有事件。
                SensorsDataAPI.sharedInstance().enableAutoTrack(eventTypeList)
            } catch (e: java.lang.Exception) {
                e.printStackTrace()
            }
        }

        /**
         * 判断是否是有效值
         */
        private fun isValidValue(value: String): Boolean {
            // Rejects "", whitespace-only text and the literal text "null". "0" or "false" pass.
            // trackViewClick uses this to drop empty parameters.
            return value.isNotBlank() && value != "null"
        }

        /**
         * 神策的初始化
         */
        @JvmOverloads
        fun init(
            application: Application,
            isDebug: Boolean,
            userKey: String,
            appName: String,
            utmAhs: String,
            appChannel: String = "official",
            platform: String = "android",
            enableLog: Boolean = true,
            enableJavaScriptBridge: Boolean = true,
            optionsConfigBlock:
            ((SAConfigOptions) -> Unit) = {}
        ) {
            // These assignments must come before resetSuperProperties below, because it builds the
            // super properties from these companion fields, not from the parameters.
            this.userKey = userKey
            this.appName = appName
            this.appChannel = appChannel
            this.platform = platform
            this.utmAhs = utmAhs
            // Only the isDebug flag chooses the endpoint. Both URLs come from the getters at the
            // end of the companion.
            val serverUrl = if (isDebug) {
                debugUrl
            } else {
                prodUrl
            }
            //初始化 SDK
            val options = SAConfigOptions(
                serverUrl
            )
            options.enableJavaScriptBridge(enableJavaScriptBridge)
            options.setFlushBulkSize(0)
            options.setFlushInterval(1)
            options.enableLog(enableLog)
            // The caller's block runs after the defaults set above and before the SDK starts.
            // Anything it sets on options overrides those defaults.
            optionsConfigBlock(options)
            SensorsDataAPI.startWithConfigOptions(application, options)
            // This uses sharedInstance, so it has to follow startWithConfigOptions.
            SensorsDataAPI.sharedInstance().trackFragmentAppViewScreen()
            //初始化公用参数
            resetSuperProperties()
            //初始化自动埋点
            enableAutoTrack()
        }

        private fun resetSuperProperties() {
            try {
                // Clearing first means a repeated init leaves only the current five values, not
                // leftovers from an earlier registration.
                SensorsDataAPI.sharedInstance().clearSuperProperties()
                val properties = JSONObject()
                properties.put("platform", platform)
                properties.put("user_key", userKey)
                properties.put("app_channel", appChannel)
                properties.put("app_name", appName)
                properties.put("utm_ahs", utmAhs)
                SensorsDataAPI.sharedInstance().registerSuperProperties(properties)
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }

        //公用事件
        fun trackViewClick(
            view: View,
            screenName: String,
            parameterNames: Array<Pair<String, String>>,
            clickName: String
        ) {
            // This keeps the SDK's automatic click tracking off this view, so the click is
            // reported only through the custom event built below.
            SensorsDataAPI.sharedInstance().ignoreView(view)
            try {
                val properties = JSONObject()
                properties.put("event_type", "click")
                // Pairs whose value fails isValidValue are skipped. If two pairs share a key, the
                // later one wins because put overwrites. A pair named "event_type" replaces
                // "click". A pair named "sensors_click_name" or "sensors_screen_name" is
                // overwritten by the puts that follow.
                for (parameterMap in parameterNames) {
                    if (isValidValue(parameterMap.second)) {
                        properties.put(parameterMap.first, parameterMap.second)
                    }
                }
                // A blank clickName, such as "" or "  ", makes the label come from the view
                // itself.
                if (clickName.isNotBlank()) {
                    properties.put("sensors_click_name", clickName)
                } else {
                    properties.put("sensors_click_name", getViewText(view))
                }
                properties.put("sensors_screen_name", screenName)
                val propExt = JSONObject()
                // The properties are stored as a string, not a nested object. For example:
                // {"$properties_ext":"{\"event_type\":\"click\",\"sensors_screen_name\":\"Home\"}"}.
                propExt.put("\$properties_ext", properties.toString())
                SensorsDataAutoTrackHelper.track("CustomDefined", propExt.toString())
            } catch (e: java.lang.Exception) {
                e.printStackTrace()
            }
        }

        /**
         * Each switch class is looked up by name. If a class is absent at runtime, its variable
         * stays null and that branch is skipped. The AndroidX SwitchCompat is preferred, and the
         * support-library one is used only when AndroidX is missing.
         */
        private fun getViewText(view: View): String {
            var text: CharSequence? = null
            var switchClass: Class<*>? = null
            try {
                switchClass = Class.forName("android.widget.Switch")
            } catch (e: java.lang.Exception) {
            }
            var switchCompatClass: Class<*>? = null
            try {
                switchCompatClass = Class.forName("androidx.appcompat.widget.SwitchCompat")
            } catch (e: java.lang.Exception) {
            }
            var fallbackSwitchCompatClass: Class<*>? = null
            try {
                fallbackSwitchCompatClass = Class.forName("android.support.v7.widget.SwitchCompat")
            } catch (e: java.lang.Exception) {
            }
            if (switchCompatClass == null) {
                switchCompatClass = fallbackSwitchCompatClass
            }
            // Order matters. CheckBox, Switch, RadioButton and ToggleButton are Buttons, and
            // Buttons are TextViews, so the specific checks must come first. Spinner is a
            // ViewGroup, so it must be tested before the generic ViewGroup branch.
            if (view is CheckBox) {
                text = view.text
            } else if (switchClass != null && switchClass.isInstance(view)) {
                text = AopUtil.getCompoundButtonText(view)
            } else if (switchCompatClass != null && switchCompatClass.isInstance(view)) {
                text = AopUtil.getCompoundButtonText(view)
            } else if (view is RadioButton) {
                text = view.text
            } else if (view is ToggleButton) {
                text = AopUtil.getCompoundButtonText(view)
            } else if (view is Button) {
                text = view.text
            } else if (view is CheckedTextView) {
                text = view.text
            } else if (view is TextView) {
                text = view.text
            } else if (view is ImageView) {
                if (!TextUtils.isEmpty(view.contentDescription)) {
                    text = view.contentDescription.toString()
                }
            } else if (view is RatingBar) {
                // Numeric widgets report their value as text. For example, a rating of 3.5 gives
                // "3.5" and a progress of 42 gives "42".
                text = view.rating.toString()
            } else if (view is SeekBar) {
                text = view.progress.toString()
            } else if (view is Spinner) {
                try {
                    val childText = AopUtil.traverseView(StringBuilder(), view)
                    text = childText
                    if (!TextUtils.isEmpty(text)) {
                        //去掉最后一个字符
                        text = childText.toString().substring(0, text!!.length - 1)
                    }
                } catch (e: java.lang.Exception) {
                    SALog.printStackTrace(e)
                }
            } else if (view is ViewGroup) {
                // A ViewGroup's own content description takes priority. The children are traversed
                // only when it is empty.
                text = view.contentDescription
                if (TextUtils.isEmpty(text)) {
                    try {
                        val childText = AopUtil.traverseView(StringBuilder(), view)
                        text = childText
                        if (!TextUtils.isEmpty(text)) {
                            //去掉最后一个字符
                            text = childText.toString().substring(0, text!!.length - 1)
                        }
                    } catch (e: java.lang.Exception) {
                        SALog.printStackTrace(e)
                    }
                }
            }
            // This is the final fallback for any branch that produced nothing. For example, a
            // Button with empty text, or an ImageView without a description, ends up with the
            // view's contentDescription, which may itself be null.
            if (TextUtils.isEmpty(text)) {
                text = view.contentDescription
            }
            // A null result becomes "", so the click name is never null.
            return text?.toString() ?: ""
        }

        //神策数据上报地址
        val debugUrl: String
            get() {
                return "https://bi-log.analytics.example/trace/log/debug"
            }

        val prodUrl: String
            get() {
                return "https://bi-log.analytics.example/trace/log/pjt"
            }
    }
}
