package com.qualador.pjt.basewebview.jsbridge;

import android.content.Context;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.webkit.WebView;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lib.app.web.core.bridge.BridgeCallback;
import lib.app.web.core.bridge.BridgeUtil;

/**
 * WebView speaking the WebViewJavascriptBridge.js protocol. Messages for the page wait in the
 * startup list until the hosting activity has injected the script and dispatched them.
 */
public class BridgeWebView extends WebView {

    /** Native handlers the page can call by name. */
    public interface BridgeHandler {
        void handle(String data, BridgeCallback responder);
    }

    /** Callbacks waiting for the page's answer, by function name or callback id. */
    private final Map<String, BridgeCallback> responseCallbacks = new HashMap<>();
    private final Map<String, BridgeHandler> messageHandlers = new HashMap<>();
    private List<Message> startupMessage = new ArrayList<>();

    public BridgeWebView(Context context) {
        super(context);
    }

    public BridgeWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BridgeWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public List<Message> getStartupMessage() {
        return startupMessage;
    }

    /** Null once the script is in the page, so later messages are dispatched at once. */
    public void setStartupMessage(List<Message> startupMessage) {
        this.startupMessage = startupMessage;
    }

    public void registerHandler(String handlerName, BridgeHandler handler) {
        messageHandlers.put(handlerName, handler);
    }

    /** Handles "yy://return/<function>/<data>" by answering the callback waiting on it. */
    public void handleReturnData(String url) {
        BridgeCallback callback = responseCallbacks.remove(BridgeUtil.getFunctionFromReturnUrl(url));
        if (callback != null) {
            callback.onCallBack(BridgeUtil.getDataFromReturnUrl(url));
        }
    }

    /** Sends a message to the page; only on the main thread, as WebView requires. */
    public void dispatchMessage(Message message) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            loadUrl(String.format(BridgeUtil.JS_HANDLE_MESSAGE_FROM_JAVA, JSONObject.quote(message.toJson())));
        }
    }

    private void queueMessage(Message message) {
        if (startupMessage != null) {
            startupMessage.add(message);
        } else {
            dispatchMessage(message);
        }
    }

    /**
     * Fetches the page's queued messages: answers to this view's calls go to their callbacks,
     * calls from the page go to the named handler, whose response is sent back under the
     * caller's callback id.
     */
    public void flushMessageQueue() {
        if (Thread.currentThread() != Looper.getMainLooper().getThread()) {
            return;
        }
        loadUrl(BridgeUtil.JS_FETCH_QUEUE_FROM_JAVA, data -> {
            List<Message> messages;
            try {
                messages = Message.toArrayList((String) data);
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
            for (Message m : messages) {
                if (!TextUtils.isEmpty(m.responseId)) {
                    BridgeCallback callback = responseCallbacks.remove(m.responseId);
                    if (callback != null) {
                        callback.onCallBack(m.responseData);
                    }
                    continue;
                }
                BridgeHandler handler = messageHandlers.get(m.handlerName);
                if (handler != null) {
                    final String callbackId = m.callbackId;
                    handler.handle(m.data, responseData -> {
                        if (!TextUtils.isEmpty(callbackId)) {
                            Message response = new Message();
                            response.responseId = callbackId;
                            response.responseData = responseData == null ? null : responseData.toString();
                            queueMessage(response);
                        }
                    });
                }
            }
        });
    }

    private void loadUrl(String jsUrl, BridgeCallback returnCallback) {
        loadUrl(jsUrl);
        responseCallbacks.put(BridgeUtil.parseFunctionName(jsUrl), returnCallback);
    }
}
