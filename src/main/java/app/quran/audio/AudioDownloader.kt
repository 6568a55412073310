/*
 * Downloads a list of audio items over HTTP into local files on a background AsyncTask, and
 * reports start, progress, success and error through a DownloadCallback. start first checks
 * whether any item still lacks a preloaded asset; if none does, success is reported at once,
 * otherwise the single inner task runs on the thread pool. The task fetches the missing items one
 * by one and stops at the first failure, which cancels the task so that onPostExecute does not
 * report success. Each attempt also logs an analytics event tagged with the first item's surah.
 */
package app.quran.audio

import android.app.Activity
import android.content.Context
import android.os.AsyncTask
import android.util.Log
import app.analytics.AnalyticsLogger
import app.common.util.CommonUtility

import logging.Logger
import repository.SurahRepository
import com.samsung.msci.aceh.R
import com.samsung.msci.aceh.features.quran.data.model.AudioItem
import org.apache.http.client.ClientProtocolException
import org.apache.http.client.HttpClient
import org.apache.http.client.methods.HttpGet
import org.apache.http.impl.client.DefaultHttpClient
import org.apache.http.params.BasicHttpParams
import org.apache.http.params.HttpConnectionParams
import java.io.BufferedInputStream
import java.io.BufferedOutputStream
import java.io.FileNotFoundException
import java.io.IOException
import java.net.ConnectException
import java.net.MalformedURLException
import java.net.SocketTimeoutException

class AudioDownloader(
    private val urls: ArrayList<AudioItem>,
    private val activity: Activity,
    private var callback: DownloadCallback?
) {

    companion object {
        private val TAG = AudioDownloader::class.java.simpleName
        private fun isDownloaded(item: AudioItem, context: Context): Boolean {
            return item.checkPreloadedAsset(context) > 0L
        }
    }

    /**
     * Created once for each downloader, and an AsyncTask can be executed only once, so start must
     * not run twice on the same instance.
     */
    private val task: DownloadTask = DownloadTask(activity)

    /**
     * cancel(true) interrupts the worker, and both the copy loop and the item loop check
     * isCancelled, so the work stops at the next chunk or item.
     */
    fun cancel2() {
        task.cancel(true)
    }

    fun start() {
        // When every file is already present, onSuccess fires synchronously on the caller's thread
        // and onStart2 is never called.
        if (hasMissingFiles()) {
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
        } else {
            notifySuccess()
        }
    }

    /**
     * Returns true as soon as one item has no preloaded asset, meaning checkPreloadedAsset
     * returned 0 or less.
     */
    private fun hasMissingFiles(): Boolean {
        for (item in urls) {
            if (!isDownloaded(item, activity)) {
                return true
            }
        }
        return false
    }

    private fun notifySuccess() {
        if (callback != null) {
            callback!!.onSuccess(urls)
        }
    }

    private fun notifyFailure(message: String) {
        if (callback != null) {
            callback!!.onError(message)
        }
    }

    private fun reportProgress(vararg values: Int?) {
        // Only the first value is forwarded; it arrives through onProgressUpdate on the main
        // thread.
        val progress = values[0]
        if (progress != null && callback != null) {
            callback!!.onProgress(progress)
        }
    }

    private fun notifyStarted() {
        if (callback != null) {
            callback!!.onStart2()
        }
    }

    private inner class DownloadTask constructor(private val activity: Activity) :
        AsyncTask<String, Int, String?>() {

        /**
         * Holds the content length of the current response, truncated to Int. A response with
         * unknown length gives -1, which the size check below turns into a failure.
         */
        private var totalBytes: Int = 0

        private var bytesRead: Long = 0

        fun downloadFile(downloaded: AudioItem): String? {
            var errorMessage: String? = null
            var connection: BufferedOutputStream? = null
            var reader: BufferedInputStream? = null
            try {
                val httpParams = BasicHttpParams()
                // Both the connect timeout and the read timeout are 180000 ms, three minutes each.
                HttpConnectionParams.setConnectionTimeout(httpParams, 180000)
                HttpConnectionParams.setSoTimeout(httpParams, 180000)
                val httpClient: HttpClient = DefaultHttpClient(httpParams)
                val response = httpClient.execute(HttpGet(CommonUtility.serverUrl(activity, downloaded.getDownloadFrom()!!)))
                val statusCode = response.statusLine.statusCode
                // ClientProtocolException is an IOException, so a non-200 status ends up in the
                // IOException branch below and reports a connection error.
                if (statusCode != 200) {
                    httpClient.connectionManager.shutdown()
                    throw ClientProtocolException()
                }
                val entity = response.entity
                totalBytes = entity.contentLength.toInt()
                // A failure here cancels the task and ends this download
                if (totalBytes <= 0) {
                    failWith("Koneksi bermasalah")
                    return null
                }
                // Needs free internal space above the file size plus a reserve: to fetch 5,000,000
                // bytes, the device must have more than 5,000,000 + minInternalSpace bytes free.
                if (NetworkUtils.getInternalAvailableBytes(activity.applicationContext) <= totalBytes + NetworkUtils.minInternalSpace) {
                    failWith("Storage tidak cukup")
                    return null
                }
                val stream = entity.content
                reader = BufferedInputStream(stream)
                connection = BufferedOutputStream(
                    QuranUtils.openOutputStream(
                        downloaded.downloadFile
                    )
                )
                val data = ByteArray(4096)
                bytesRead = 0
                var bytes: Int

                while (true) {
                    bytes = reader.read(data)
                    // Checking isCancelled on every chunk lets cancel2 or failWith stop the copy
                    // within one 4096-byte read.
                    if (bytes < 0 || this.isCancelled) {
                        break
                    }
                    bytesRead += bytes.toLong()
                    connection.write(data, 0, bytes)
                    // The multiplication is done in Long before the division, which avoids
                    // overflow; 2048 of 8192 bytes gives 2048*100/8192 = 25.
                    val progress = (bytesRead * 100 / totalBytes).toInt()
                    this.publishProgress(progress)
                }
                connection.flush()
                // The analytics event always uses the first item's surah, whichever item was just
                // fetched.
                val surahId = urls[0].surahId

                val surah =
                    SurahRepository(activity.applicationContext).surahs.get(surahId - 1)
                AnalyticsLogger.logEventWithParameters(
                    "QURAN_DOWNLOAD_SOUND",
                    activity.applicationContext, mapOf(
                        "SURAH_ID" to surahId.toString(),
                        "SURAH" to surah.suraName,
                        "DOWNLOAD_RESULT" to "SUCCEED"
                    )
                )
                // Any non-null result tells doInBackground that this item succeeded; the text
                // itself is never read.
                return "true"
            } catch (e: MalformedURLException) {
                reportFailure(e)
                errorMessage = activity.getString(R.string.download_error_connection)
                return null
            } catch (e: ConnectException) {
                reportFailure(e)
                errorMessage = activity.getString(R.string.download_error_connection)
                return null
            } catch (e: FileNotFoundException) {
                reportFailure(e)
                errorMessage = activity.getString(R.string.download_error_server)
                if (QuranUtils.isStorageLow(activity)) {
                    errorMessage = activity.getString(R.string.quran_audio_download_error_write_file)
                }
                return null
            } catch (e: SocketTimeoutException) {
                reportFailure(e)
                errorMessage = activity.getString(R.string.download_error_connection)
                return null
            } catch (e: IOException) {
                reportFailure(e)
                errorMessage = activity.getString(R.string.download_error_connection)
                if (QuranUtils.isStorageLow(activity)) {
                    errorMessage = activity.getString(R.string.quran_audio_download_error_write_file)
                }
                return null
            } finally {
                // Only the catch branches set errorMessage, so the size and storage failures
                // above, which already called failWith, are not reported again here. failWith's
                // own cancel check would also drop a repeat.
                if (errorMessage != null) {
                    failWith(errorMessage)
                }
                if (connection != null) {
                    QuranUtils.flushAndClose(connection)
                }
                if (reader != null) {
                    QuranUtils.closeQuietly(reader)
                }
            }
        }

        /**
         * The uri arguments are ignored, and the items come from the outer list. Items already
         * present are skipped, and the loop ends at the first failed item, whose failWith call has
         * already cancelled the task.
         */
        override fun doInBackground(vararg uri: String): String? {
            Logger.debug("doInBackground()", this)
            var result: String? = null
            for (url in urls) {
                if (isCancelled) {
                    Log.d("DownloadFile", "isCancelled")
                    break
                }
                if (!isDownloaded(url, activity)) {
                    result = downloadFile(url)
                    if (result == null) {
                        break
                    }
                }
            }
            return result
        }

        override fun onPostExecute(result: String?) {
            Logger.debug("onPostExecute()", this)
            super.onPostExecute(result)
            // Success is reported only when the task was not cancelled, so a failed item, which
            // cancels the task through failWith, never also produces onSuccess.
            if (!isCancelled) {
                notifySuccess()
            }
        }

        override fun onProgressUpdate(vararg values: Int?) {
            super.onProgressUpdate(*values)
            reportProgress(*values)
        }

        /**
         * Logs only the analytics event. The message for the user is set by the calling catch
         * branch and is delivered through failWith in the finally block.
         */
        fun reportFailure(e: Exception) {
            val surahId = urls[0].surahId

            val surah = QuranUtils.getSurah(surahId, activity)
            AnalyticsLogger.logEventWithParameters(
                "QURAN_DOWNLOAD_SOUND",
                activity.applicationContext,
                mapOf(
                    "SURAH_ID" to surahId.toString(),
                    "SURAH" to surah.suraName,
                    "DOWNLOAD_RESULT" to "FAILED",
                    "FAILURE_CAUSE" to e::class.java.simpleName
                )
            )
        }

        /**
         * Cancels before notifying, so a repeat call on the same task, or any call after cancel2,
         * sends no further onError. It is called from doInBackground, so onError runs on the
         * worker thread, not on the main thread.
         */
        fun failWith(message: String) {
            if (!isCancelled) {
                cancel(true)
                notifyFailure(message)
            }
        }

        override fun onPreExecute() {
            Logger.debug("onPreExecute()", this)
            super.onPreExecute()
            // Runs on the main thread before doInBackground, so onStart2 comes before any progress
            // or error.
            notifyStarted()
        }
    }

    interface DownloadCallback {
        fun onStart2()
        fun onSuccess(list: ArrayList<AudioItem>)
        fun onProgress(progress: Int)
        fun onError(message: String)
    }
}
