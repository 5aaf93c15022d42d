package lib.app.web.core

import com.qualador.pjt.basewebview.jsbridge.BridgeWebView

/**
 * A toolbar menu entry of WebActivity: shown on the bar when isShowAlways, else in the overflow.
 */
class WebMenuItem(
    val title: CharSequence,
    val icon: String = "",
    val isShowAlways: Boolean = false,
    val onClick: (BridgeWebView, WebMenuItem) -> Unit
)
