/*
 * Maps each action string to one host effect on the activity: finishing it, downloading, starting
 * or restarting activities, asking for permissions, or pushing a CleverTap event. Both interface
 * methods route through send, whose Boolean says whether the action was known and its required
 * payload key present; dispatch drops that flag, while performAsyncTask turns it into a completed
 * or failed Deferred.
 */
package app.host

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.Toast
import androidx.core.app.ActivityCompat
import app.webview.HostEventListener
import com.api.webview.library.bridge.ActionConstants
import com.sylavia.thyrocare.FileDownloadManager
import com.sylavia.thyrocare.MainActivity
import com.sylavia.thyrocare.claverTap.CleverTapManager
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Deferred

/**
 * The host listener of the web container (kind 2: the activity's own listener). It acts on the
 * actions of ActionConstants that the container, its clients and the page bridge send.
 */
class EventSink(val activity: Activity, val kind: Int) : HostEventListener {

    override fun dispatch(payload: Bundle?, action: String) {
        send(payload, action)
    }

    override fun performAsyncTask(action: String, payload: Bundle?): Deferred<String> {
        val result = CompletableDeferred<String>()
        // send runs synchronously, so the Deferred is already complete when it is returned.
        if (send(payload, action)) {
            result.complete("true")
        } else {
            // A missing required payload key also lands here, with the same Unknown action
            // message, because send returns false in both cases.
            result.completeExceptionally(IllegalArgumentException("Unknown action: $action"))
        }
        return result
    }

    /** Returns whether the action is one the host knows. */
    fun send(payload: Bundle?, action: String): Boolean {
        // Fetched before the when, so it is looked up even for actions that push no event.
        val tracker = CleverTapManager.getInstance()
        when (action) {
            ActionConstants.ACTION_CLOSE_ACTIVITY -> activity.finish()
            // A null payload or a missing url makes send return false before any download starts.
            ActionConstants.ACTION_DOWNLOAD ->
                FileDownloadManager(activity).downloadFile(payload?.getString("url") ?: return false)
            ActionConstants.ACTION_START_ACTIVITY -> {
                val intent = Intent().setClassName(activity, payload?.getString("destination") ?: return false)
                // payload is non-null here, smart-cast after the elvis return above; a missing
                // params key puts a null extra.
                intent.putExtra("params", payload.getString("params"))
                activity.startActivity(intent)
            }
            ActionConstants.ACTION_REQUEST_PERMISSION -> {
                val permissions = payload?.getStringArray("permissions") ?: return false
                // The rationale, when present, is only shown as a long toast, and the request goes
                // out right after it without waiting.
                payload.getString("rationaleText")?.let {
                    Toast.makeText(activity, it, Toast.LENGTH_LONG).show()
                }
                ActivityCompat.requestPermissions(activity, permissions, PERMISSION_REQUEST_CODE)
            }
            ActionConstants.ACTION_RESTART_APP -> {
                // NEW_TASK with CLEAR_TASK starts MainActivity in a fresh task in place of the
                // current activities.
                val intent = Intent(activity, MainActivity::class.java)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                activity.startActivity(intent)
                activity.finish()
            }
            ActionConstants.ACTION_ON_PAGE_STARTED, ActionConstants.ACTION_ON_PAGE_FINISHED ->
                tracker.pushEvent(action, tracker.sendURL(payload?.getString("url") ?: ""))
            // A null payload becomes an empty Bundle, so getErrorPayload always receives a
            // non-null argument.
            ActionConstants.ACTION_ON_ERROR ->
                tracker.pushEvent(action, tracker.getErrorPayload(payload ?: Bundle()))
            ActionConstants.ACTION_NO_INTERNET_CONNECTION, ActionConstants.ACTION_INTERNET_CONNECTION_RESUME ->
                tracker.pushEvent(action, tracker.getCurrentTimestamp())
            else -> return false
        }
        return true
    }

    companion object {
        const val PERMISSION_REQUEST_CODE = 101
    }
}
