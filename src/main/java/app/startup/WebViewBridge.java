package app.startup;

import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.sylavia.thyrocare.MainActivity;

/**
 * JavaScript bridge that lets the page request a retry.
 */
public final class WebViewBridge {

    public final MainActivity activity;
    public final WebView webView;
    public final FrameLayout container;

    public WebViewBridge(
        MainActivity activity,
        WebView webView,
        FrameLayout container
    ) {
        this.activity = activity;
        this.webView = webView;
        this.container = container;
    }

    /**
     * Called from page JavaScript; posts the retry work to the UI thread.
     */
    @JavascriptInterface
    public final void retryLoad() {
        // JavaScript-bridge calls arrive on a WebView background thread, and views must be touched
        // on the UI thread, so the work is posted there.
        activity.runOnUiThread(new TaskRunnable(activity, webView, container, 0));
    }

}
