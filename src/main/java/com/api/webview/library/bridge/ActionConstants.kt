/*
 * Holds the string keys that name actions sent to a listener's performAction along with a Bundle
 * or null; JsBridge sends the start-activity, permission-request and restart keys, so receivers
 * dispatch on these exact values.
 */
package com.api.webview.library.bridge

object ActionConstants {

    // Actions for bridge communication
    const val ACTION_START_ACTIVITY = "start_activity"
    const val ACTION_NO_INTERNET_CONNECTION = "no_internet_connection"
    const val ACTION_INTERNET_CONNECTION_RESUME = "internet_resume"
    const val ACTION_BACK_PRESSED = "back_pressed"
    const val ACTION_ON_PAGE_STARTED = "on_page_started"
    const val ACTION_ON_PAGE_FINISHED = "on_page_finished"
    const val ACTION_ON_ERROR = "on_error"
    const val ACTION_REQUEST_PERMISSION = "request_permission"
    const val ACTION_RESTART_APP = "restart_app"
    const val ACTION_CLOSE_ACTIVITY = "close_activity"
    const val ACTION_DOWNLOAD = "download"

}
