package lib.app.web.core.bridge;

import android.webkit.WebView;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * The native side of the WebViewJavascriptBridge.js protocol: the page signals "yy://" when its
 * queue has messages, and answers a fetch with "yy://return/<function>/<data>".
 */
public final class BridgeUtil {
    public static final String YY_RETURN_DATA = "yy://return/";
    public static final String JS_HANDLE_MESSAGE_FROM_JAVA = "javascript:WebViewJavascriptBridge._handleMessageFromNative(%s);";
    public static final String JS_FETCH_QUEUE_FROM_JAVA = "javascript:WebViewJavascriptBridge._fetchQueue();";

    private BridgeUtil() {
    }

    /** "yy://return/_fetchQueue/[...]" gives "_fetchQueue". */
    public static String getFunctionFromReturnUrl(String url) {
        String functionAndData = url.replace(YY_RETURN_DATA, "");
        int slash = functionAndData.indexOf('/');
        return slash < 0 ? functionAndData : functionAndData.substring(0, slash);
    }

    /** "yy://return/_fetchQueue/[...]" gives "[...]", or null when no data follows. */
    public static String getDataFromReturnUrl(String url) {
        String functionAndData = url.replace(YY_RETURN_DATA, "");
        int slash = functionAndData.indexOf('/');
        return slash < 0 ? null : functionAndData.substring(slash + 1);
    }

    /** "javascript:WebViewJavascriptBridge._fetchQueue();" gives "_fetchQueue". */
    public static String parseFunctionName(String jsUrl) {
        return jsUrl.replace("javascript:WebViewJavascriptBridge.", "").replaceAll("\\(.*\\);", "");
    }

    /**
     * Runs the asset file as script in the page. Lines starting with "//" are left out, since the
     * lines are joined into one.
     */
    public static void loadLocalJs(WebView view, String path) {
        if (view == null) {
            return;
        }
        StringBuilder js = new StringBuilder();
        try (InputStream in = view.getContext().getAssets().open(path);
             BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"))) {
            String line;
            while ((line = reader.readLine()) != null) {
                if (!line.trim().startsWith("//")) {
                    js.append(line).append('\n');
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        view.loadUrl("javascript:" + js);
    }
}
