/*
 * Builds and posts notifications for topic downloads on one high-importance channel. The progress
 * notification is ongoing, shows a bar out of 100 and carries a caller-supplied cancel action.
 * showNotification posts a dismissible status message whose text comes from getStatusDescription.
 * Tapping it opens HajjUmrahActivity, or the topic's HajjArticleDetailActivity on success. Status
 * notification ids and article request codes are the topic index plus 14780, so each topic has one
 * slot that later posts replace.
 */
package app.mivadex

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import android.util.Log
import com.samsung.msci.aceh.R
import com.samsung.msci.aceh.features.hajj_umroh.data.worker.HajjDownloadWorker
import com.samsung.msci.aceh.features.hajj_umroh.data.worker.HajjDownloadWorker.HajjDownloadStatus.CANCELLED
import com.samsung.msci.aceh.features.hajj_umroh.data.worker.HajjDownloadWorker.HajjDownloadStatus.FAILED
import com.samsung.msci.aceh.features.hajj_umroh.data.worker.HajjDownloadWorker.HajjDownloadStatus.STOPPED
import com.samsung.msci.aceh.features.hajj_umroh.data.worker.HajjDownloadWorker.HajjDownloadStatus.SUCCEEDED
import com.samsung.msci.aceh.features.hajj_umroh.presentation.hajjumrah.HajjArticleDetailActivity
import com.samsung.msci.aceh.features.hajj_umroh.presentation.hajjumrah.HajjUmrahActivity
import java.io.File
import androidx.core.app.NotificationCompat

object HajjDownloadNotifier {
    /**
     * Channels exist only from API 26. Creating one whose id already exists keeps the existing
     * channel, so running this before every post just ensures the id is registered.
     */
    private fun createNotificationChannel(context: Context) {
        val lNotificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel(
                "HAJJ_DOWNLOAD_NOTIFICATION_CHANNEL_ID",
                context.getString(R.string.hajj_download_notification_channel_name),
                NotificationManager.IMPORTANCE_HIGH
            )
            lNotificationManager.createNotificationChannel(channel)
        }
    }

    /**
     * The fixed request code makes all topics share one PendingIntent. SINGLE_TOP with CLEAR_TOP
     * brings an existing activity instance forward instead of stacking a new one.
     */
    private fun createMainIntent(context: Context): PendingIntent {
        val intent = Intent(context, HajjUmrahActivity::class.java)
        intent.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_CLEAR_TOP

        val pendingIntent = PendingIntent.getActivity(
            context,
            1477, // Request code
            intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
        return pendingIntent
    }

    /**
     * The request code differs per topic (index 3 gives 14783). Without that, FLAG_UPDATE_CURRENT
     * would overwrite another topic's extras in its already posted intent.
     */
    private fun createArticleIntent(context: Context, topicIndex: Int, topicTitle: String): PendingIntent {
        val intent = Intent(context, HajjArticleDetailActivity::class.java)
        // putExtra returns the same Intent, so the flags set at the end of the chain land on
        // intent.
        intent.putExtra("extra_topic_index", topicIndex).putExtra("extra_topic_title",topicTitle).flags = Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_CLEAR_TOP

        val pendingIntent = PendingIntent.getActivity(
            context,
            getNotificationId(topicIndex), // Request code
            intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
        return pendingIntent
    }

    @JvmStatic
    fun buildProgressNotification(
        context: Context,
        progress: Int,
        notificationId: Int,
        topicName: String?,
        intent: PendingIntent
    ): Notification {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createNotificationChannel(context)
        }

        // Ongoing blocks swipe dismissal, and only-alert-once keeps repeated progress rebuilds
        // silent. Progress is out of 100, so 45 draws a bar 45% full, and the value is not clamped
        // here.
        val notification = NotificationCompat.Builder(context, "HAJJ_DOWNLOAD_NOTIFICATION_CHANNEL_ID")
            .setContentTitle(context.getString(R.string.download_quran_notification_title))
            .setTicker(context.getString(R.string.download_quran_notification_title))
            .setContentText(
                context.getString(
                    R.string.hajj_download_progress_notification_description,
                    topicName
                )
            )
            .setSmallIcon(R.drawable.ic_salaam)
            .setColor(context.getColor(R.color.softgreen)).setOngoing(true)
            .setProgress(100, progress, false)
            .addAction(
                android.R.drawable.ic_delete,
                context.getString(R.string.cancel),
                intent
            )
            .setOnlyAlertOnce(true).build()

        val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // This builds the notification without posting it, but it does remove whatever is posted
        // under notificationId + 14780 (for example, 2 removes 14782).
        notificationManager.cancel(getNotificationId(notificationId))

        return notification
    }

    /**
     * Any status not matched below keeps the in-progress text.
     */
    @JvmStatic
    fun getStatusDescription(context: Context, status: HajjDownloadWorker.HajjDownloadStatus, reasonCode: Int,topicName: String): String {
        var descriptionText = context.getString(R.string.hajj_download_progress_notification_description, topicName)
        if (status == SUCCEEDED) {
            descriptionText = context.getString(R.string.hajj_download_succeeded_notification_description, topicName)
        } else if (status == FAILED) {
            descriptionText = context.getString(R.string.hajj_download_failed_notification_description, topicName)
        } else if (status == CANCELLED) {
            descriptionText = context.getString(R.string.hajj_download_canceled_notification_description, topicName)
        } else if (status == STOPPED) {
            val reasonText: String
            // Any other code, including the -1 passed by showNotificationWithoutProgress, gives an
            // empty reason, so the stopped text still receives both format arguments.
            reasonText = when (reasonCode) {
                7 -> {
                    // Not sufficient network available
                    context.getString(R.string.hajj_download_stopped_network_unavailable_reason)
                }

                9 -> {
                    // Storage too low
                    context.getString(R.string.hajj_download_stopped_storage_too_low_reason)
                }

                else -> {
                    ""
                }
            }

            descriptionText = context.getString(R.string.hajj_download_stopped_notification_description, topicName, reasonText)
        }
        return descriptionText
    }

    /**
     * Sits 10 below getNotificationId, so the two ranges stay apart only for ids below 10. For
     * example, 10 gives 14780, the same as getNotificationId(0).
     */
    @JvmStatic
    fun getAlternateNotificationId(id: Int): Int = id + 14770

    @JvmStatic
    fun getNotificationId(id: Int): Int = id + 14780

    /**
     * Returns false when filesDir/<topicId> is missing, is not a directory, is empty, or cannot be
     * listed. Otherwise it judges only the first entry listFiles returns, whose order is not
     * defined.
     */
    @JvmStatic
    fun hasDownloadedImages(context: Context, topicId: Int): Boolean {
        val topicDirectory = File(context.filesDir, "$topicId")
        if(topicDirectory.exists() && topicDirectory.isDirectory){
            if(topicDirectory.listFiles() != null && topicDirectory.listFiles()!!.size > 0){
                val fileToTest = topicDirectory.listFiles()!![0]
                return isImageFile(fileToTest.name)
            }
        }
        return false
    }

    /**
     * The suffix match is case-sensitive, so "a.JPG" is not counted.
     */
    private fun isImageFile(fileName: String): Boolean {
        return fileName.endsWith(".jpg") ||
                fileName.endsWith(".jpeg") ||
                fileName.endsWith(".png") ||
                fileName.endsWith(".webp")
    }

    @JvmStatic
    fun showStoppedNotification(
        context: Context,
        reasonCode: Int,
        topicIndex: Int,
        topicName: String
    ) {
        showNotification(context, STOPPED, reasonCode, topicIndex, topicName)
    }

    @JvmStatic
    fun showNotification(
        context: Context,
        status: HajjDownloadWorker.HajjDownloadStatus,
        reasonCode: Int,
        topicIndex: Int,
        topicName: String
    ) {
        Log.d("HAJJ_DOWNLOAD", "showNotification: $topicIndex $topicName : $status")
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createNotificationChannel(context)
        }

        val description = getStatusDescription(context, status, reasonCode, topicName)

        var contentIntent = createMainIntent(context)
        if(status == SUCCEEDED){
            //Open the topic based on Topic Id
            contentIntent = createArticleIntent(context, topicIndex, topicName)
        }
        val builder: NotificationCompat.Builder = NotificationCompat.Builder(
            context,
            "HAJJ_DOWNLOAD_NOTIFICATION_CHANNEL_ID"
        )
            .setContentTitle(context.getString(R.string.download_quran_notification_title))
            .setContentText(description)
            .setContentIntent(contentIntent)
            .setSmallIcon(R.drawable.ic_salaam)
            .setColor(context.getColor(R.color.softgreen))
            .setAutoCancel(true)


        val notification = builder.build()
        val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Posting under the topic's slot replaces that topic's earlier status notification, and
        // auto-cancel removes it once tapped.
        notificationManager.notify(getNotificationId(topicIndex), notification)
    }

    /**
     * Passes -1 as the reason code, so a STOPPED status here shows no reason.
     */
    @JvmStatic
    fun showNotificationWithoutProgress(
        context: Context,
        status: HajjDownloadWorker.HajjDownloadStatus,
        topicIndex: Int,
        topicName: String
    ) {
        showNotification(context, status, -1, topicIndex, topicName)
    }
}
