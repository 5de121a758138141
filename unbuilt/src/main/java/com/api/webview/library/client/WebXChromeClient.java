/*
 * Customises WebView chrome callbacks. JavaScript alerts go to a MessageHandler built from the
 * constructor's Context. When a page title arrives, a script is injected that reports paint and
 * layout-shift timings back through window.AndroidBridge. The file chooser and console messages
 * keep the default behaviour.
 */
package com.api.webview.library.client;

import android.content.Context;
import android.net.Uri;
import android.webkit.ConsoleMessage;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.api.webview.library.handlers.MessageHandler;

public class WebXChromeClient extends WebChromeClient {

    private final MessageHandler messageHandler;

    public WebXChromeClient(Context context){
        this.messageHandler = new MessageHandler(context);
    }

    public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
        // MessageHandler receives the JsResult, and the page's alert call stays blocked until that
        // result is confirmed or cancelled.
        messageHandler.showAlert(message, result);
        // Returning true tells the WebView that the alert is handled here, so no default dialog
        // appears.
        return true;
    }

    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
        return super.onShowFileChooser(webView, filePathCallback, fileChooserParams);
    }


    public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
        return super.onConsoleMessage(consoleMessage);
    }

    public void onProgressChanged(WebView view, int newProgress) {
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        // Runs each time a title is received. Buffered entries include timings recorded before
        // observing began. The first-contentful-paint start time goes to onFCP and each
        // layout-shift value goes to onCLS. The null callback discards the script's result.
        view.evaluateJavascript("const observer = new PerformanceObserver((list) => {\n" +
                "    console.log('>>>>>', list.getEntries());\n" +
                "    for (const entry of list.getEntries()) {\n" +
                "        if (entry.entryType === 'paint' && entry.name === 'first-contentful-paint') {\n" +
                "            const paintTime = entry.startTime;\n" +
                "            window.AndroidBridge.onFCP(paintTime)\n" +
                "        }\n" +
                "        else if (entry.entryType === 'layout-shift') {\n" +
                "            const layoutShiftScore = entry.value;\n" +
                "            window.AndroidBridge.onCLS(layoutShiftScore)\n" +
                "        }\n" +
                "    }\n" +
                "});\n" +
                "\n" +
                "observer.observe({ type: 'paint', buffered: true });\n" +
                "observer.observe({ type: 'layout-shift', buffered: true });", null);

    }
}
