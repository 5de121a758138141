/*
 * Defines the two entry points for host actions: a fire-and-forget dispatch and an async variant
 * that returns a Deferred result string.
 */
package app.webview

import android.os.Bundle
import kotlinx.coroutines.Deferred

/**
 * The host's side of the web container: the actions of ActionConstants, with their payloads.
 */
interface HostEventListener {
    fun dispatch(payload: Bundle?, action: String)

    /** Runs the action for runAsync and completes with its result for the page. */
    fun performAsyncTask(action: String, payload: Bundle?): Deferred<String>
}
