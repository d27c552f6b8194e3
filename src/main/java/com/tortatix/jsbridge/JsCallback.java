package com.tortatix.jsbridge;

/**
 * Hands a result back to the web page that made the call.
 */
public interface JsCallback {
    void onCallback(String result);
}
