/*
 * Runs as a WorkManager job that downloads one topic's zip archive over HTTP, unpacks it into the
 * app's files directory and checks the result. When a partial file exists, it resumes from that
 * file if the server answers with a range. doWork drives the whole path: it posts a foreground
 * notification and progress data, streams the body to disk, compares the file length with the
 * expected total, extracts the entries, and reports success through the notifier and an analytics
 * event. On failure it deletes the zip and the folder named by the topic index. Connection losses
 * and I/O errors other than out-of-space return retry and keep the partial file for the next
 * attempt. onStopped reports a cancellation or a stop reason and cleans up the same way.
 */
package com.samsung.msci.aceh.features.hajj_umroh.data.worker

import app.analytics.AnalyticsLogger
import android.content.Context
import android.content.pm.ServiceInfo
import android.os.Build
import android.util.Log
import androidx.work.Data
import androidx.work.ForegroundInfo
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.Worker
import androidx.work.WorkerParameters
import app.mivadex.HajjDownloadNotifier
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import app.common.util.CommonPrefs
import app.common.util.CommonUtility
import java.io.Closeable
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.nio.file.Files
import java.nio.file.Path
import java.util.Comparator
import java.util.concurrent.TimeUnit
import java.util.zip.ZipInputStream

class HajjDownloadWorker(context: Context, params: WorkerParameters) :
    Worker(context, params) {

    /**
     * Read at construction from the input data, and -1 when absent. The notifier helpers and
     * cleanup paths use this field, while doWork reads its own local copies.
     */
    private val topicIndex = inputData.getInt("topic_index", -1)

    private val topicName = inputData.getString("topic_name")

    /**
     * The 60-second read timeout applies to each socket read, so a stalled transfer surfaces as an
     * IOException and ends in retry.
     */
    private val client = OkHttpClient.Builder()
        .connectTimeout(60, TimeUnit.SECONDS)
        .readTimeout(60, TimeUnit.SECONDS)
        .build()

    init {
        Log.d("HAJJ_DOWNLOAD", "init $inputData")
    }

    private val appContext: Context = context.applicationContext

    /**
     * Shows the stopped notification with a WorkInfo stop-reason code. topic_name must be present
     * in the input, or the non-null assertion throws.
     */
    private fun reportFailure(reason: Int) {
        HajjDownloadNotifier.showStoppedNotification(appContext, reason , topicIndex, topicName!!)
    }

    private fun updateStatus(status: HajjDownloadStatus) {
        HajjDownloadNotifier.showNotificationWithoutProgress(appContext, status, topicIndex, topicName!!)
    }
    /**
     * Builds the foreground notification for the given percentage, with a pending intent that
     * cancels this work by its id. From Android Q onward, the data-sync foreground service type is
     * passed as well.
     */
    private fun createForegroundInfo(progress: Int, topicIndex: Int, topicName: String?): ForegroundInfo {
        val intent = WorkManager.getInstance(appContext).createCancelPendingIntent(id)
        val notification = HajjDownloadNotifier.buildProgressNotification(appContext, progress, topicIndex, topicName, intent)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return ForegroundInfo(HajjDownloadNotifier.getAlternateNotificationId(topicIndex), notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC)
        }
        return ForegroundInfo(HajjDownloadNotifier.getAlternateNotificationId(topicIndex), notification)
    }

    /**
     * Removes the zip first, then the folder named by the topic index. If that folder does not
     * exist, Files.walk throws an IOException, which is ignored.
     */
    private fun deleteTopicDir() {
        deleteZip()
        val dir = File(appContext.filesDir, topicIndex.toString())
        try {
            // deepest paths first so directories are empty when deleted
            Files.walk(dir.toPath()).use { stream ->
                stream
                    .sorted(Comparator.reverseOrder())
                    .forEach { pth: Path ->
                        deletePath(
                            pth
                        )
                    }
            }
        } catch (_: IOException) {
        }
    }
    private fun deletePath(pth: Path) {
        File(pth.toString()).delete()
    }

    private fun deleteZip() {
        val zipFile = File(appContext.filesDir, "$topicIndex.zip")
        zipFile.delete()
    }

    /**
     * doWork only sees isStopped and returns failure, so this method handles the notification and
     * cleanup. A user or app cancellation shows CANCELLED, and any other reason is passed through
     * as the stop code.
     */
    override fun onStopped() {
        super.onStopped()
        Log.d("HAJJ_DOWNLOAD", "onStopped: $stopReason")
        when(stopReason) {
            WorkInfo.STOP_REASON_USER, WorkInfo.STOP_REASON_CANCELLED_BY_APP ->
                updateStatus(HajjDownloadStatus.CANCELLED)
            else -> reportFailure(stopReason)
        }
        deleteTopicDir()
    }

    /**
     * Closes each non-null argument and ignores IOException, so one failed close does not skip the
     * rest.
     */
    private fun closeQuietly(vararg closeables: Closeable?) {
        for (closeable in closeables) {
            try {
                closeable?.close()
            } catch (_: IOException) {}
        }
    }

    enum class HajjDownloadStatus { SUCCEEDED, CANCELLED, FAILED, STOPPED}
    override fun doWork(): Result {
        Log.d("HAJJ_DOWNLOAD", "doWork $inputData")
        val fileUrl = inputData.getString("file_url")
        val topicIndex = inputData.getInt("topic_index", -1)
        val topicName = inputData.getString("topic_name")
        val filepath = inputData.getString("file_path")
        // Show initial notification
        setForegroundAsync(createForegroundInfo(0, topicIndex, topicName))
        // Posting zero progress at the start lets observers show the topic before any bytes
        // arrive.
        setProgressAsync(Data.Builder()
            .putInt("progress", 0)
            .putInt("topic_index", topicIndex)
            .putString("topic_name", topicName)
            .build())

        // This failure result carries the topic index and name, so observers can tell which topic
        // failed.
        val failure = Result.failure(
            Data.Builder()
                .putInt("topic_index", topicIndex)
                .putString("topic_name", topicName)
                .build()
        )
        // Without a URL or target path nothing can be downloaded, so the job fails at once and
        // clears any leftovers.
        if (fileUrl == null || filepath == null) {
            updateStatus(HajjDownloadStatus.FAILED)
            deleteTopicDir()
            return failure
        }

        val file = File(filepath)
        val preferences = CommonPrefs.getInstance()
        // A stored total of 0 counts as unknown, and the check below then never treats the file as
        // complete.
        val totalSize: Long = preferences.getLong2(appContext, "SP_QURAN_DB_FILE_TOTAL_BYTES")

        // Check if the file is already downloaded
        if (file.exists() && totalSize != 0.toLong() && totalSize == file.length()) {
            // The file length already matches the stored total, so the job returns without a
            // request, unzip or notification.
            return Result.success()
        }

        // Existing bytes become the Range start; for example, a 1000-byte partial file requests
        // bytes=1000-.
        var downloaded = if (file.exists()) file.length() else 0L
        val request = Request.Builder()
            .url(fileUrl)
            .addHeader("Range", "bytes=$downloaded-")
            .build()
        var fos: FileOutputStream? = null
        var fis: FileInputStream? = null
        var zis: ZipInputStream? = null
        var httpResponse: Response? = null
        try {
            val response: Response = client.newCall(request).execute()
            httpResponse = response
            val body = response.body
            if (body == null || !response.isSuccessful) {
                updateStatus(HajjDownloadStatus.FAILED)
                deleteTopicDir()
                return failure
            }

            val inputStream = body.byteStream()
            // Open file in append mode to resume download only when the server sent the range
            val append = downloaded > 0 && response.code == 206
            // A non-206 reply carries the whole file, so counting restarts and the stream opened
            // below truncates the old content.
            if (!append) downloaded = 0L
            fos = FileOutputStream(file, append)
            val contentLength = body.contentLength()
            // For example, 1000 bytes on disk plus a 206 body of 4000 gives 5000. An unknown body
            // length (-1) gives -1, which keeps progress at 0 and skips the length check.
            val totalLength = if (contentLength >= 0) downloaded + contentLength else -1L
            var bytesRead: Int
            val buffer = ByteArray(4096)

            while (inputStream.read(buffer).also { bytesRead = it } != -1
            ) {
                // Losing connectivity mid-transfer returns retry with the partial file kept, so
                // the next run resumes from its length.
                if (!CommonUtility.hasInternetConnection(applicationContext)) {
                    return Result.retry()
                }
                // cancelled
                if (isStopped) {
                    // Cleanup and the notification for a stop are left to onStopped.
                    return failure
                }
                fos.write(buffer, 0, bytesRead)
                // For example, 2500 downloaded of a totalLength of 5000 gives 50. Progress and the
                // notification are posted after every buffer read, each of up to 4096 bytes.
                downloaded += bytesRead.toLong()

                // Update progress and notification
                val progress = if (totalLength > 0) (downloaded * 100 / totalLength).toInt() else 0
                // Store progress in WorkManager
                setProgressAsync(
                    Data.Builder()
                    .putInt("progress", progress)
                    .putInt("topic_index", topicIndex)
                    .putString("topic_name", topicName)
                    .build())
                setForegroundAsync(createForegroundInfo(progress, topicIndex, topicName))
            }
            // A shorter file means the body ended early, and a retry resumes it. A longer file
            // cannot be fixed by resuming, so it fails and is deleted.
            if (totalLength >= 0 && file.length() != totalLength) {
                if (file.length() > totalLength) {
                    Log.e("HAJJ_DOWNLOAD", "failed: ")
                    updateStatus(HajjDownloadStatus.FAILED)
                    deleteTopicDir()
                    return failure
                }
                return Result.retry()
            }

            fis = FileInputStream(file)
            zis = ZipInputStream(fis)

            // unzip inside the loop
            val filesDirPath = appContext.filesDir.canonicalPath + File.separator
            var entry = zis.nextEntry
            while (entry != null) {
                // cancelled
                if (isStopped) {
                    Log.e("HAJJ_DOWNLOAD", "failed to unzip: worker already stopped.")
                    return failure
                }

                // Entry names can hold ".." segments, and taking the canonical path resolves them
                // before the prefix check.
                val newFile = File(appContext.filesDir, entry.name)
                // reject entries that would be written outside the files directory
                if (!newFile.canonicalPath.startsWith(filesDirPath)) {
                    Log.e("HAJJ_DOWNLOAD", "failed: invalid zip entry: ${entry.name}")
                    updateStatus(HajjDownloadStatus.FAILED)
                    deleteTopicDir()
                    return failure
                }
                if (entry.isDirectory) {
                    // A directory that cannot be created ends the download as failed; an
                    // existing one is kept.
                    if (!newFile.isDirectory && !newFile.mkdirs()) {
                        Log.e("HAJJ_DOWNLOAD", "failed to make dir: $newFile")
                        updateStatus(HajjDownloadStatus.FAILED)
                        deleteTopicDir()
                        return failure
                    }
                } else {
                    // Parent folders are created here because a file entry can arrive without a
                    // preceding directory entry.
                    newFile.parentFile?.mkdirs()
                    // Copies the current entry until the ZipInputStream reports its end, reusing
                    // the download buffer.
                    FileOutputStream(newFile).use { fileOutput ->
                        while (zis.read(buffer).also { bytesRead = it } > 0) {
                            fileOutput.write(buffer, 0, bytesRead)
                        }
                    }
                }
                entry = zis.nextEntry
            }
            zis.close()
            closeQuietly(fis, fos, zis)

            // validate downloaded files
            if (!HajjDownloadNotifier.hasDownloadedImages(appContext, topicIndex)) {
                Log.e("HAJJ_DOWNLOAD", "failed: downloaded file is not valid.")
                updateStatus(HajjDownloadStatus.FAILED)
                deleteTopicDir()
                return failure
            }

            updateStatus(HajjDownloadStatus.SUCCEEDED)
            // On success only the zip is removed, and the extracted topic folder stays in place.
            deleteZip()

            // logging
            AnalyticsLogger.logEventWithParameters(
                "HAJJ_DOWNLOAD_COMPLETE",
                appContext,
                mapOf(Pair("article_name", topicName?:""))
            )

            // The output data repeats the topic index and name for observers of the finished work.
            return Result.success(
                Data.Builder()
                    .putInt("topic_index", topicIndex)
                    .putString("topic_name", topicName)
                    .build()
            )
        } catch (e: IOException) {
            // Out-of-space errors are recognised by their message text and fail with the storage
            // stop reason, because retrying would not help. Any other I/O error, including
            // timeouts and dropped connections, retries with the partial file kept.
            val msg = e.message
            if (msg != null && (msg.contains("ENOSPC") || msg.contains("No space"))) {
                reportFailure(WorkInfo.STOP_REASON_CONSTRAINT_STORAGE_NOT_LOW)
                deleteTopicDir()
                return failure
            } else {
                return Result.retry()
            }
        } catch (e: Exception) {
            // Any non-I/O exception ends as FAILED, with the topic folder and zip deleted.
            Log.e("HAJJ_DOWNLOAD", "failed: $e")
            updateStatus(HajjDownloadStatus.FAILED)
            deleteTopicDir()
            return failure
        }
        finally {
            // This runs on every return path, including retries, so the response and streams are
            // released even when the partial file is kept.
            closeQuietly(fis, fos, zis, httpResponse)
        }
    }
}
