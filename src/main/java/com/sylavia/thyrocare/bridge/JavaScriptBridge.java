/*
 * Lets page JavaScript trigger a retry: the single exposed method forwards to the MainActivity
 * that was passed in at construction.
 */
package com.sylavia.thyrocare.bridge;

import android.content.Context;
import android.webkit.JavascriptInterface;

import app.jsbridge.JsBridge;
import com.sylavia.thyrocare.MainActivity;

public class JavaScriptBridge extends JsBridge {
    public MainActivity activity;
    public JavaScriptBridge(Context context, MainActivity activity) {
        super(context, null);
        this.activity = activity;
    }

    /**
     * Page scripts call this on a WebView background thread, not the main thread.
     */
    @JavascriptInterface
    public void retryButtonClick() {
        activity.onRetryButtonClick();
    }

}
