/*
 * Holds JavaScript snippets that read browser performance data and report it to a native object
 * the page sees as AndroidBridge, through calls such as onFCP, onCLS, onLCP, onFID and
 * onPerformanceMetrics. The page-load snippet instead returns its value as the result of the
 * expression.
 */
package com.api.webview.library.jsscripts

object JsScripts {
    /**
     * Gives milliseconds from navigation start to the end of the DOMContentLoaded handlers; for
     * example, timestamps of 1000 and 1850 yield 850.
     */
    const val SCRIPT_PAGE_LOAD = """(function() { return window.performance.timing.domContentLoadedEventEnd - window.performance.timing.navigationStart; })();"""

    /**
     * Reports the first-contentful-paint start time once, and each layout shift's own value
     * separately. Setting buffered to true also delivers entries recorded before the observer
     * existed.
     */
    const val SCRIPT_RENDER = """const observer = new PerformanceObserver((list) => {
    console.log('>>>>>', list.getEntries());
    for (const entry of list.getEntries()) {
        if (entry.entryType === 'paint' && entry.name === 'first-contentful-paint') {
            const paintTime = entry.startTime;
            window.AndroidBridge.onFCP(paintTime)
        }
        else if (entry.entryType === 'layout-shift') {
            const layoutShiftScore = entry.value;
            window.AndroidBridge.onCLS(layoutShiftScore)
        }
    }
});

observer.observe({ type: 'paint', buffered: true });
observer.observe({ type: 'layout-shift', buffered: true });"""

    /**
     * Each metric is an end time minus a start time from Navigation Timing. load is measured from
     * navigation start, so it comes out negative if this runs before the load event has finished.
     */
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

    /**
     * Only defines the two functions; polling every 100 ms for a global webVitals function begins
     * once waitForWebVitals is called.
     */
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

    /**
     * Keeps a running sum, so shifts of 0.05 and then 0.1 arriving in separate batches are
     * reported as 0.05 and then 0.15.
     */
    const val javascriptCodeCLS =
        "window.addEventListener('DOMContentLoaded', function() {" +
                "  let clsValue = 0;" +
                "  new PerformanceObserver((list) => {" +
                "    const cumulativeLayoutShift = list.getEntries();" +
                "    clsValue = cumulativeLayoutShift.reduce((sum, entry) => sum + entry.value, clsValue);" +
                "    window.AndroidBridge.onCLS(clsValue);" +
                "  }).observe({ type: 'layout-shift', buffered: true });" +
                "});"


    /**
     * Only the first entry counts; a startTime of 1200 and a processingStart of 1230 report a
     * delay of 30.
     */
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


    /**
     * Takes the latest entry and uses its renderTime, falling back to loadTime when renderTime is
     * 0.
     */
    const val javascriptCodeLCP =
        "window.addEventListener('load', function() {" +
                "  new PerformanceObserver((list) => {" +
                "    const largestContentfulPaint = list.getEntries().pop();" +
                "    if (largestContentfulPaint) {" +
                "      const lcpValue = largestContentfulPaint.renderTime || largestContentfulPaint.loadTime;" +
                "      window.AndroidBridge.onLCP(lcpValue);" +
                "    }" +
                "  }).observe({ type: 'largest-contentful-paint', buffered: true });" +
                "});"
}
