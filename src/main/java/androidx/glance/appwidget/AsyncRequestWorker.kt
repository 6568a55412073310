/*
 * Queues WorkManager jobs that carry an AppWidgetRequest and, when a job runs, routes that request
 * to a handler chosen by which of its cases is set. The worker parses the request once, when it is
 * constructed, and doWork checks the cases in a fixed order, handling only the first one present.
 * Most cases load a receiver class by name through reflection. The companion's byte helpers turn
 * Bundles into Parcel bytes and back, so that parameters and extras can travel inside the request.
 */
package androidx.glance.appwidget

import android.content.Context
import android.os.Bundle
import android.os.Parcel
import androidx.core.os.bundleOf
import androidx.glance.appwidget.action.ActionCallbackBroadcastReceiver
import androidx.glance.appwidget.action.j_2
import androidx.work.Constraints
import androidx.work.CoroutineWorker
import androidx.work.Data
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import callback.CallbackParameters
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import proto.AppWidgetRequest
import java.util.concurrent.TimeUnit

/**
 * A worker that allows apps to post a Glance request.
 */
public class AsyncRequestWorker(context: Context, parameters: WorkerParameters) :
    CoroutineWorker(context, parameters) {

    companion object a_2 {
        private const val RequestInputDataKey = "request"

        fun f(context: Context, request: AppWidgetRequest) {
            val workManager = WorkManager.getInstance(context)
            workManager.enqueue(
                OneTimeWorkRequest.Builder(AsyncRequestWorker::class.java)
                    .setInputData(
                        Data.Builder()
                            .f(RequestInputDataKey, request.i())
                            .build()
                    ).build()
            )
            // The ExistingWorkPolicy.KEEP policy means repeated calls leave any pending job with
            // this name in place, so at most one long-delayed job is queued.
            e(workManager)
        }

        private fun e(workManager: WorkManager) {
            workManager.enqueueUniqueWork(
                "updateRequestWorkerKeepEnabled",
                ExistingWorkPolicy.KEEP,
                OneTimeWorkRequest.Builder(AsyncRequestWorker::class.java)
                    .setInitialDelay(
                        3650,
                        TimeUnit.DAYS// Long enough to be effectively forever
                    ).setConstraints(
                        Constraints.Builder()
                            .d(true)
                            .build()
                    ).build()
            )
        }

        /**
         * Uses the class's no-argument constructor and returns null if the object is not a
         * GlanceAppWidgetReceiver. A missing class or constructor throws instead.
         */
        private fun d(componentName: String): GlanceAppWidgetReceiver? =
            Class
                .forName(componentName)
                .getDeclaredConstructor()
                .newInstance() as? GlanceAppWidgetReceiver

        /**
         * Rebuilds the Bundle with c, then passes it to ActionCallbackBroadcastReceiver.a.b.
         */
        fun b(bs: ByteArray): CallbackParameters =
            ActionCallbackBroadcastReceiver.a.b(c(bs))

        // Restores a bundle from the bytes written by g.
        fun c(bs: ByteArray): Bundle {
            val parcel = Parcel.obtain()
            parcel.unmarshall(bs, 0, bs.size)
            // unmarshall leaves the read position at the end of the data. Without this rewind, the
            // Bundle would be read from the end and find nothing.
            parcel.setDataPosition(0)
            val bundle = Bundle.CREATOR.createFromParcel(parcel)
            parcel.recycle()
            return bundle
        }

        fun g(bundle: Bundle): ByteArray {
            // The result can only be read back through c, because both sides use the same Parcel
            // layout.
            val parcel = Parcel.obtain()
            bundle.writeToParcel(parcel, 0)
            val bs = parcel.marshall()
            parcel.recycle()
            return bs
        }

        fun h(parameters: CallbackParameters): ByteArray {
            // Keys are replaced by their names. For example, a key named "id" with value 5 ends up
            // as {"ActionCallbackBroadcastReceiver:parameters": {"id": 5}}. bundleOf throws for
            // value types a Bundle cannot hold.
            val pairs = parameters.toMap()
                .map { (key, value) -> key.name to value }
                .toTypedArray()
            return g(
                bundleOf(
                    "ActionCallbackBroadcastReceiver:parameters" to bundleOf(*pairs)
                )
            )
        }
    }

    private val u: CoroutineDispatcher = Dispatchers.c()

    /**
     * The request is parsed when the worker is built, so malformed input fails before doWork runs.
     */
    private val v = AppWidgetRequest.parseFrom(
        parameters.d().i(RequestInputDataKey)
    )

    /**
     * Overrides CoroutineWorker's default dispatcher, so doWork runs on u.
     */
    override val coroutineContext: CoroutineDispatcher
        get() = u

    /**
     * coroutineScope returns only after every child launched in it has finished, so the scope
     * passed to the receivers keeps their work within this job.
     */
    override suspend fun doWork(): Result = coroutineScope {
        if (v.hasUpdate()) {
            val update = v.update
            // A null receiver is skipped without any error.
            val receiver = a_2.d(update.receiverClassName)
            receiver?.h(
                this,
                applicationContext,
                update.appWidgetIdsList.toIntArray()
            )
        } else if (v.hasReconfigure()) {
            val reconfigure = v.reconfigure
            val receiver = a_2.d(reconfigure.receiverClassName)
            receiver?.e(
                this,
                applicationContext,
                reconfigure.appWidgetIdsList.toIntArray()
            )
        } else if (v.hasBroadcast()) {
            val broadcast = v.broadcast
            val receiver = a_2.d(broadcast.receiverClassName)
            receiver?.f(
                this,
                applicationContext,
                broadcast.appWidgetId,
                broadcast.action
            )
        } else if (v.hasExecuteAction()) {
            val executeAction = v.executeAction
            j_2.c.a(
                applicationContext,
                executeAction.actionClassName,
                l_2(executeAction.appWidgetId),
                a_2.b(
                    executeAction.parameters.toByteArray()
                )
            )
        } else if (v.hasManagerRequest()) {
            val appWidgetManager = GlanceAppWidgetManager(applicationContext)
            appWidgetManager.f()
        } else if (v.hasAction()) {
            val action = v.action
            val receiver = a_2.d(action.receiverClassName)
            receiver?.g(
                this,
                applicationContext,
                action.appWidgetId,
                a_2.c(
                    action.extras.toByteArray()
                )
            )
        }
        // Success is returned even when no case is set or the receiver was null; only thrown
        // exceptions cause the job to fail.
        Result.success()
    }
}
