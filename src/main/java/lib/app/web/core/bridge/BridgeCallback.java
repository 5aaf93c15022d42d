package lib.app.web.core.bridge;

/**
 * Receives one answer over the JS bridge: a return value from the page, or a call made by it.
 */
public interface BridgeCallback {
    void onCallBack(Object data);
}
