/*
 * Runs one of several suspending jobs chosen by kind, casting target to the type that job needs
 * and returning the job's result, or Unit where a job has none.
 */
package app.startup

import androidx.work.impl.workers.ConstraintTrackingWorker
import f3.DataSourceHolder
import k8.SourceFlow
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import app.flow.NoOpCollector

class DelayedTaskCoroutine(private val target: Any, private val kind: Int) : suspend (CoroutineScope) -> Any? {

    override suspend fun invoke(scope: CoroutineScope): Any? {
        when (this.kind) {
            0 -> {
                // The launch sequence touches views, so it is moved onto the main dispatcher; it
                // ignores the scope passed in as its receiver.
                withContext(Dispatchers.Main) {
                    MainStartupCoroutine(target, 0)(this)
                }

                return Unit
            }
            1 -> {
                val handle = this.target as DataSourceHolder
                return handle.source.load()
            }
            2 -> {
                val handle = this.target as ConstraintTrackingWorker
                return ConstraintTrackingWorker.c(handle)
            }
            3 -> {
                val flow = this.target as SourceFlow
                // Every value goes to NoOpCollector and is discarded, and this branch always
                // returns Unit.
                flow.collect(NoOpCollector.INSTANCE)
                return Unit
            }
            else -> {
                // Any kind other than 0 to 3 ends up here: after a 16 ms delay, the callback gets
                // the nanoTime read after that delay, and its result is returned.
                delay(16L)
                @Suppress("UNCHECKED_CAST")
                val frameCallback = this.target as Function1<Long, Any?>
                val timeNano = System.nanoTime()
                return frameCallback.invoke(timeNano)
            }
        }
    }
}
