package com.api.webview.library.jsscripts

object JsScripts {
    const val SCRIPT_PAGE_LOAD = """(function() { return window.performance.timing.domContentLoadedEventEnd - window.performance.timing.navigationStart; })();"""

    const val SCRIPT_RENDER = """const observer = new PerformanceObserver((list) => {
    console.log('>>>>>', list.getEntries());
    for (const entry of list.getEntries()) {
        if (entry.entryType === 'first-paint' && entry.name === 'first-contentful-paint') {
            const paintTime = entry.startTime;
            window.AndroidBridge.onFCP(paintTime)
        }
        else if (entry.entryType === 'layout-shift') {
            const layoutShiftScore = entry.value;
            window.AndroidBridge.onCLS(layoutShiftScore)
        }
    }
});

observer.observe({ type: 'first-paint', buffered: true });
observer.observe({ type: 'layout-shift', buffered: true });"""

    const val SCRIPT_WINDOW_PERF =
        "if (window.performance) {" +
                "   var timing = window.performance.timing;" +
                "   var metrics = {" +
                "       dns: timing.domainLookupEnd - timing.domainLookupStart," +
                "       connect: timing.connectEnd - timing.connectStart," +
                "       response: timing.responseEnd - timing.responseStart," +
                "       dom: timing.domContentLoadedEventEnd - timing.domLoading," +
                "       load: timing.loadEventEnd - timing.navigationStart," +
                "   };" +
                "   window.AndroidBridge.onPerformanceMetrics(JSON.stringify(metrics));" +
                "}"

    const val SCRIPT_WEB_VITALS = """// Wait for the Web Vitals library to load
function waitForWebVitals() {
    if (typeof webVitals === 'function') {
        // Measure FID, FCP, LCP, and TBT
        webVitals(getMetrics);
    } else {
        // If the library hasn't loaded yet, wait and check again
        setTimeout(waitForWebVitals, 100);
    }
}

// Callback to receive the metrics
function getMetrics({ fid, fcp, lcp, tbt }) {
    // Pass the metrics to your Android app using JavaScript interface or evaluateJavascript
    AndroidBridge.receiveMetrics(fid, fcp, lcp, tbt);
}"""

    const val javascriptCodeCLS =
        "window.addEventListener('DOMContentLoaded', function() {" +
                "  const cumulativeLayoutShift = window.performance.getEntriesByName('layout-shift', 'measure');" +
                "  if (cumulativeLayoutShift) {" +
                "    const clsValue = cumulativeLayoutShift.reduce((sum, entry) => sum + entry.value, 0);" +
                "    window.AndroidBridge.onCLS(clsValue);" +
                "  }" +
                "});"


    const val javascriptCodeFID =
        "const fidCallback = (entries) => {" +
                "   const firstInputEntry = entries[0];" +
                "   const fid = firstInputEntry.processingStart - firstInputEntry.startTime;" +
                "   AndroidBridge.onFID(fid);" +
                "};" +
                "const fidObserver = new PerformanceObserver((list) => {" +
                "   fidCallback(list.getEntries());" +
                "});" +
                "fidObserver.observe({ type: 'first-input', buffered: true });"


    const val javascriptCodeLCP =
        "window.addEventListener('load', function() {" +
                "  const largestContentfulPaint = window.performance.getEntriesByName('largest-contentful-paint')[0];" +
                "  if (largestContentfulPaint) {" +
                "    const lcpValue = largestContentfulPaint.renderTime || largestContentfulPaint.loadTime;" +
                "    window.AndroidBridge.onLCP(lcpValue);" +
                "  }" +
                "});"
}
