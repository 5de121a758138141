package app.webview

/**
 * What a WebXView reports to: the WebViewContainer that holds it.
 */
interface WebXViewListener
