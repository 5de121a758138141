package app.startup

import a.LoadCallback
import android.content.Context
import android.database.Cursor
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Bundle
import android.view.View
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.Toast
import androidx.concurrent.futures.k_2
import androidx.concurrent.futures.n_2
import androidx.recyclerview.widget.c0_2
import androidx.work.impl.WorkDatabase
import com.clevertap.android.sdk.pushnotification.fcm.CTFirebaseMessagingReceiver
import com.google.android.gms.common.util.BiConsumer
import com.google.android.gms.tasks.TaskCompletionSource
import com.google.firebase.crashlytics.internal.common.Utils
import com.google.firebase.perf.session.PerfSession
import com.google.firebase.perf.session.SessionManager
import com.google.firebase.perf.transport.TransportManager
import com.google.firebase.perf.v1.ApplicationProcessState
import com.google.firebase.perf.v1.GaugeMetric
import com.google.firebase.perf.v1.NetworkRequestMetric
import com.google.firebase.perf.v1.TraceMetric
import com.google.firebase.remoteconfig.internal.ConfigContainer
import com.google.firebase.remoteconfig.internal.ConfigGetParameterHandler
import com.sylavia.thyrocare.MainActivity
import app.ui.core.ProcessorRef
import app.ui.core.StartExtras
import app.ui.core.WorkSpecQueries
import e5.AlertDialogHelper
import f4.TextUnit
import j3.SqlQuery
import java.util.ArrayList
import java.util.concurrent.Callable
import java.util.concurrent.ExecutionException
import java.util.concurrent.Executor
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.atomic.AtomicBoolean
import t8.WorkIds
import v2.FontMetadataLoader
import v2.MetadataLoadCallback
import v2.MetadataLoader
import v3.WorkLogger
import w3.CompletionListener
import w3.FontProviderLookup
import w3.WorkProcessor
import w3.WorkRuntime
import w3.WorkToken
import w3.WorkerHandle

/**
 * One Runnable serves many tasks. kind picks the handler, and the three fields are cast to that
 * handler's types, so a mismatched set throws ClassCastException. Any kind outside 0 to 12 runs
 * runFlowCapture.
 */
class TaskRunnable(private val capacity: Any?, private val factor: Any?, private val filler: Any?, private val kind: Int) : Runnable {

    /**
     * This constructor always uses kind 11.
     */
    constructor(isCancelled: AtomicBoolean, completer: k_2, block: () -> Any?) : this(isCancelled, completer, block, 11)

    override fun run() {
        when (this.kind) {
            0 -> runMain()
            1 -> runVideoCaptureFlow()
            2 -> runConnectivityHandler()
            3 -> runMonitoringAndroidLog()
            4 -> runMultiLoggingTrackerLog()
            5 -> runTraceLog()
            6 -> runHttpLog()
            7 -> runResetLog()
            8 -> runDeleteObserver()
            9 -> runProcessorHandler()
            10 -> runCaptureFlow()
            11 -> runNetworkWatcher()
            12 -> runQueueResult()
            else -> runFlowCapture()
        }
    }

    private fun runMain() {
        val context = this.capacity as MainActivity
        val webView = this.factor as WebView
        val container = this.filler as FrameLayout

        val connectionManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val activeNetwork = connectionManager.activeNetwork
        val networkCapabilities = if (activeNetwork != null) {
            connectionManager.getNetworkCapabilities(activeNetwork)
        } else {
            null
        }
        // This uses the same rule as the launch check: only Wi-Fi, cellular or VPN count as
        // connected.
        val isConnected = networkCapabilities != null && (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
                || networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)
                || networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN))

        // On a successful retry the offline page is hidden and the container shown before content
        // is built. While still offline, the offline page stays and only a toast appears.
        if (isConnected) {
            webView.visibility = View.GONE
            container.visibility = View.VISIBLE
            MainActivity.setupWebViewComponent(context)
        } else {
            val it = "Still no internet"
            Toast.makeText(context, it, Toast.LENGTH_SHORT).show()
        }
    }

    private fun runVideoCaptureFlow() {
        val context = this.capacity as CTFirebaseMessagingReceiver
        val bundle = this.factor as Context
        val extras = this.filler as Bundle
        CTFirebaseMessagingReceiver.a(context, bundle, extras)
    }

    private fun runConnectivityHandler() {
        @Suppress("UNCHECKED_CAST")
        val call = this.capacity as Callable<Any?>
        val executor = this.factor as Executor
        @Suppress("UNCHECKED_CAST")
        val source = this.filler as TaskCompletionSource<Any?>
        Utils.e(call, executor, source)
    }

    private fun runMonitoringAndroidLog() {
        val context = this.capacity as SessionManager
        val connectivityManager = this.factor as Context
        val event = this.filler as PerfSession
        SessionManager.a(context, connectivityManager, event)
    }

    private fun runMultiLoggingTrackerLog() {
        val context = this.capacity as TransportManager
        val metric = this.factor as GaugeMetric
        val subId = this.filler as ApplicationProcessState
        TransportManager.f(context, metric, subId)
    }

    private fun runTraceLog() {
        val context = this.capacity as TransportManager
        val log = this.factor as TraceMetric
        val startType = this.filler as ApplicationProcessState
        TransportManager.c(context, log, startType)
    }

    private fun runHttpLog() {
        val context = this.capacity as TransportManager
        val log = this.factor as NetworkRequestMetric
        val events = this.filler as ApplicationProcessState
        TransportManager.d(context, log, events)
    }

    private fun runResetLog() {
        @Suppress("UNCHECKED_CAST")
        val context = this.capacity as BiConsumer<String, ConfigContainer>
        val text = this.factor as String
        val data = this.filler as ConfigContainer
        ConfigGetParameterHandler.a(context, text, data)
    }

    private fun runDeleteObserver() {
        val context = this.capacity as WorkDatabase
        val workName = this.factor as String
        val processor = this.filler as WorkRuntime

        val workSpecDao: WorkSpecQueries = context.u()
        var statement = SqlQuery.acquire(1, "SELECT id FROM workspec WHERE state NOT IN (2, 3, 5) AND id IN (SELECT work_spec_id FROM workname WHERE name=?)")
        statement.bindString(1, workName)
        var dataBase = workSpecDao.database
        dataBase.b()
        var result: Cursor = dataBase.m(statement)

        // The finally block closes the cursor and releases the statement even if reading throws.
        // All ids are collected first, so no cancel runs while the cursor is open, and an empty
        // result cancels nothing.
        val pendingIds = try {
            val ids = ArrayList<String>(result.count)
            while (result.moveToNext()) {
                ids.add(result.getString(0))
            }
            ids
        } finally {
            result.close()
            statement.release()
        }

        for (workSpecId in pendingIds) {
            TextUnit.cancel(processor, workSpecId)
        }
    }

    private fun runProcessorHandler() {
        val source = this.capacity as AlertDialogHelper
        val onDismiss = this.factor as LoadCallback
        val function = this.filler as ThreadPoolExecutor
        try {
            val fontProvider: c0_2? = FontProviderLookup.find(source.config)
            // A missing provider goes to the catch, so onDismiss.fail and the executor shutdown
            // happen for it as well.
            if (fontProvider == null) {
                throw RuntimeException("EmojiCompat font provider not available on this device.")
            }

            val impl = (fontProvider.b as FontMetadataLoader)
            // The executor is assigned under impl.lock before load is started.
            synchronized(impl.lock) {
                impl.executor = function
            }

            (fontProvider.b as MetadataLoader).load(MetadataLoadCallback(onDismiss, function))
        } catch (exception: Throwable) {
            // The executor is shut down only on failure. On success it stays running, because it
            // was handed to the load callback.
            onDismiss.fail(exception)
            function.shutdown()
        }
    }

    private fun runCaptureFlow() {
        val message = this.capacity as AtomicBoolean
        val items = this.factor as k_2
        val completer = this.filler as Function0<*>
        // Once the flag is set the block is never invoked. A throw from the block goes to items.b
        // instead of escaping the executor thread.
        if (!message.get()) {
            try {
                items.a(completer.invoke())
            } catch (exception: Throwable) {
                items.b(exception)
            }
        }
    }

    private fun runFlowCapture() {
        val context = this.capacity as ProcessorRef
        val observer = this.factor as WorkToken
        val graph = this.filler as StartExtras
        (context.processor as WorkProcessor).startWork(observer, graph)
    }

    private fun runQueueResult() {
        val f = this.capacity as WorkProcessor
        val handle = this.factor as n_2
        val callback = this.filler as WorkerHandle
        // If the future is interrupted or fails, reschedule stays true.
        var reschedule = true
        try {
            reschedule = handle.i.get() as Boolean
        } catch (ignored: InterruptedException) {
        } catch (ignored: ExecutionException) {
        }

        synchronized(f.lock) {
            val tag = WorkIds.generationIdOf(callback.spec)
            val observation = tag.workSpecId
            // The wrapper is removed only when it is still this callback, so a newer wrapper
            // registered under the same id survives.
            if (f.findWrapper(observation) == callback) {
                f.removeWrapper(observation)
            }

            val cb = WorkLogger.get()
            val name = WorkProcessor::class.java.simpleName
            val str = name + " " + observation + " executed; reschedule = " + reschedule
            cb.log(WorkProcessor.TAG, str)

            // Listeners are notified while f.lock is held.
            for (listener in f.listeners) {
                val item = listener as CompletionListener
                item.onComplete(tag, reschedule)
            }
        }
    }

    private fun runNetworkWatcher() {
        val initializer = this.capacity as AtomicBoolean
        val provider = this.factor as k_2
        val listener = this.filler as Function0<*>
        // This behaves the same as kind 10: it is skipped once the flag is set, and failures go to
        // provider.b.
        if (!initializer.get()) {
            try {
                provider.a(listener.invoke())
            } catch (exception: Throwable) {
                provider.b(exception)
            }
        }
    }
}
