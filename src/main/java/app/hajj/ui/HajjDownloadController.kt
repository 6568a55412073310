/*
 * Starts, watches and cancels background downloads of topic archives, and passes their state to
 * the topic list adapter of the fragment. Each topic's work runs under the unique name
 * "get_hajj_topic_N". That name links startDownload, cancelTopic, observeAllWork and
 * updateDownloadProgress. observeAllWork attaches a LiveData observer per topic that is tied to
 * the activity's lifecycle. The companion functions turn each WorkInfo into adapter calls on the
 * UI thread: RUNNING and ENQUEUED become progress updates, and finished work resets the row to
 * IDLE.
 */
package app.hajj.ui

import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Handler
import android.os.Message
import android.util.Log
import android.widget.Toast
import androidx.fragment.app.FragmentActivity
import androidx.work.Configuration
import androidx.work.Constraints
import androidx.work.Data
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.OutOfQuotaPolicy
import androidx.work.WorkInfo
import androidx.work.WorkManager
import app.common.util.CommonUtility
import com.samsung.msci.aceh.R
import com.samsung.msci.aceh.features.hajj_umroh.data.model.HajjArticle
import com.samsung.msci.aceh.features.hajj_umroh.data.worker.HajjDownloadWorker
import com.samsung.msci.aceh.features.hajj_umroh.presentation.hajjumrah.HajjArticleDetailActivity
import com.samsung.msci.aceh.features.hajj_umroh.presentation.hajjumrah.HajjUmrahFragment
import java.util.concurrent.TimeUnit

class HajjDownloadController(private val mainHandler: Handler?, private val fragment: HajjUmrahFragment, private val activity: FragmentActivity) {
    /**
     * Read once from the fragment when the controller is built. It is null if the fragment had no
     * activity at that moment.
     */
    private val context: Context? = fragment.activity
    fun cancelTopic(topic: Int) {
        // The same format string is used in every method here, so topic 4 always maps to
        // "get_hajj_topic_4".
        val workName = String.format("get_hajj_topic_%s", topic)
        val adapter = fragment.topicList!!.adapter as HajjUmrahAdapter
        // The row is marked CANCELLING before the work is cancelled. This makes the row show its
        // indeterminate spinner, and updateProgress then ignores any further progress. The
        // observer later sets the row to IDLE once the work reaches a finished state.
        adapter.updateState(topic, HajjArticle.DownloadState.CANCELLING)
        WorkManager.getInstance(context!!).cancelUniqueWork(workName)
    }

    fun filterTopics(query: String?) {
        // Filtering is skipped when no adapter is attached yet.
        if (fragment.topicList!!.adapter != null) {
            (fragment.topicList!!.adapter as HajjUmrahAdapter)
                .getFilter()
                .filter(query)
        }
    }

    fun openDetail(topic: Int, topicName: String?) {
        activity.startActivity(Intent(activity, HajjArticleDetailActivity::class.java)
            .putExtra("extra_topic_index", topic)
            .putExtra("extra_topic_title", topicName))
    }

    fun notifySongsChanged() {
        // Two messages go to the handler in a fixed order: what=1 first, then what=0. If the
        // handler is null, neither is sent.
        val sourceMsg = Message()
        sourceMsg.what = 1
        mainHandler?.sendMessage(sourceMsg)
        val playlistMsg = Message()
        playlistMsg.what = 0
        mainHandler?.sendMessage(playlistMsg)
    }

    fun observeAllWork() {
        // No observers are attached until the adapter exists, because the loop bound comes from
        // its item count.
        if (fragment.topicList!!.adapter == null) return
        val adapter = fragment.topicList!!.adapter
        val topicCount = adapter!!.itemCount
        Log.d("HAJJ_DOWNLOAD", "topicCount: $topicCount")
        // Work names are built for indices 1 through the current item count. With 5 rows, the
        // observed names are get_hajj_topic_1 to get_hajj_topic_5.
        for (i in 1..topicCount) {
            val workName = String.format("get_hajj_topic_%s", i)
            Log.d("HAJJ_DOWNLOAD", "workName: $workName")
            if (context != null) {
                WorkManager.getInstance(context)
                    .getWorkInfosForUniqueWorkLiveData(workName)
                    .observe(
                        activity
                    ) { workInfos: List<WorkInfo>? ->
                        observeWork(
                            workName,
                            this,
                            context,
                            workInfos
                        )
                    }
            }
        }
    }

    fun startDownload(topic: Int, topicName: String?) {
        // With no connection, a toast is shown and nothing is enqueued.
        if (!CommonUtility.hasInternetConnection(context)) {
            Toast.makeText(context, context!!.getString(R.string.no_connection), Toast.LENGTH_SHORT)
                .show()
            return
        }
        if (context != null) {
            Log.d(
                "HAJJ",
                "available storage: " + CommonUtility.getAvailableStorage(
                    context
                ) + " bytes"
            )
            // Downloads are refused when CommonUtility reports fewer than 5,000,000 available
            // bytes.
            if (CommonUtility.getAvailableStorage(context) < 5000000L) {
                Toast.makeText(
                    context,
                    context.getString(R.string.hajj_download_stopped_storage_too_low_reason),
                    Toast.LENGTH_SHORT
                ).show()
                return
            }
        }
        val requireContext = context!!
        val baseUrl = "https://cdn.example/3.0/hajj/%s.zip"
        val endpoints = arrayOf(topic)
        // The topic number is formatted into the template, and the result is passed through
        // CommonUtility.serverUrl to get the final URL.
        val url = CommonUtility.serverUrl(requireContext, String.format(baseUrl, *endpoints))
        val data = Data.Builder()
            .putString("file_url", url)
            .putInt("topic_index", topic)
            .putString("topic_name", topicName)
            .putString("file_path", requireContext.filesDir.toString() + "/" + topic + ".zip")
            .build()
        val workRequestBuilder: OneTimeWorkRequest.Builder =
            OneTimeWorkRequest.Builder(HajjDownloadWorker::class.java)
        // The only network rule is a connected network, and a low battery does not block the work.
        workRequestBuilder.setInputData(data)
            .setInitialDelay(0, TimeUnit.MILLISECONDS)
            .addTag("get_hajj_topic_tag")
            .setConstraints(
                Constraints.Builder()
                    .setRequiredNetworkType(NetworkType.CONNECTED)
                    .setRequiresBatteryNotLow(false)
                    .build()
            )
        // On Android 12 and later the work asks to be expedited. If the expedited quota is used
        // up, it falls back to a normal request.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            workRequestBuilder.setExpedited(OutOfQuotaPolicy.RUN_AS_NON_EXPEDITED_WORK_REQUEST)
        }
        val work = workRequestBuilder.build()
        val workName = String.format("get_hajj_topic_%s", topic)
        Log.d("HAJJ_DOWNLOAD", "enqueue $workName, $work")
        try {
            // With KEEP, a second tap while the topic's work is still pending or running leaves
            // the existing work in place and drops the new request.
            WorkManager.getInstance(requireContext).enqueueUniqueWork(
                workName, ExistingWorkPolicy.KEEP, work
            )
        } catch (e: IllegalStateException) {
            // WorkManager was not initialized yet: initialize it and retry
            WorkManager.initialize(requireContext, Configuration.Builder().build())
            WorkManager.getInstance(requireContext).enqueueUniqueWork(
                workName, ExistingWorkPolicy.KEEP, work
            )
        }
    }

    fun updateDownloadProgress(topic: Int, progress: Int) {
        val workName = String.format("get_hajj_topic_%s", topic)
        // This checks only whether the returned future is cancelled. If it is, the progress value
        // is dropped.
        val workInfos = WorkManager.getInstance(context!!).getWorkInfosForUniqueWork(workName)
            .isCancelled
        if (workInfos) return
        val adapter = fragment.topicList!!.adapter as HajjUmrahAdapter
        adapter.updateProgress(topic, progress)
    }

    companion object {
        private fun observeWork(
            workName: String,
            controller: HajjDownloadController,
            context: Context,
            workInfos: List<WorkInfo>?
        ) {
            // Only the first WorkInfo under the unique name is looked at.
            if (workInfos != null && !workInfos.isEmpty()) {
                val workInfo = workInfos[0]
                if (workInfo != null) {
                    // The topic index is the last part of the work name
                    val parts = workName.split("_".toRegex()).dropLastWhile { it.isEmpty() }
                        .toTypedArray()
                    val topic = parts[parts.size - 1].toInt()
                    // While running, the worker's progress data supplies the topic and percent.
                    // They default to -1 and 0 when the keys are absent.
                    if (workInfo.state == WorkInfo.State.RUNNING) {
                        val progressTopic = workInfo.progress.getInt("topic_index", -1)
                        val progress = workInfo.progress.getInt("progress", 0)
                        controller.activity.runOnUiThread {
                            updateProgressOnUi(
                                progressTopic,
                                controller,
                                topic,
                                progress
                            )
                        }
                    } else if (workInfo.state.isFinished) {
                        // pruneWork removes the records of all finished work, not only this
                        // topic's.
                        WorkManager.getInstance(context).pruneWork()
                        val outputTopic = workInfo.outputData.getInt("topic_index", -1)
                        controller.activity.runOnUiThread {
                            updateDoneOnUi(
                                outputTopic,
                                controller,
                                topic
                            )
                        }
                    } else if (workInfo.state == WorkInfo.State.ENQUEUED) {
                        // Queued work is shown as progress 0. Through updateProgress, this also
                        // switches the row to DOWNLOADING.
                        controller.activity.runOnUiThread { updateQueuedOnUi(controller, topic) }
                    }
                }
            }
        }

        private fun updateProgressOnUi(
            progressTopic: Int,
            controller: HajjDownloadController,
            topic: Int,
            progress: Int
        ) {
            // A topic of -1 means the worker did not report one. For example, progressTopic -1
            // with name topic 3 updates topic 3.
            val updatedTopic = if (progressTopic == -1) topic else progressTopic
            controller.updateDownloadProgress(updatedTopic, progress)
        }

        private fun updateDoneOnUi(outputTopic: Int, controller: HajjDownloadController, topic: Int) {
            // The same -1 fallback applies to the output data before the row is reset to IDLE.
            val updatedTopic = if (outputTopic == -1) topic else outputTopic
            val adapter = controller.fragment.topicList!!.adapter as HajjUmrahAdapter
            adapter.updateState(updatedTopic, HajjArticle.DownloadState.IDLE)
        }

        private fun updateQueuedOnUi(controller: HajjDownloadController, topic: Int) {
            controller.updateDownloadProgress(topic, 0)
        }
    }
}
