package com.sylavia.thyrocare.bridge;

import android.content.Context;
import android.webkit.JavascriptInterface;

import com.api.webview.library.bridge.JsBridge;
import com.sylavia.thyrocare.MainActivity;

public class JavaScriptBridge extends JsBridge {
    MainActivity activity;
    public JavaScriptBridge(Context context, MainActivity activity) {
        super(context, null);
        this.activity = activity;
    }

    /**
     * Called by page script on the WebView's bridge thread, not the main thread.
     */
    @JavascriptInterface
    public void retryButtonClick() {
        activity.onRetryButtonClick();
    }

}
