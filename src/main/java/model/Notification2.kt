package model

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * One row of the Room table `notifications` (id, title, modified_at, url, is_read); modifiedAt is
 * epoch milliseconds.
 */
class Notification2(
    val id: Long,
    var title: String?,
    val modifiedAt: Long,
    var url: String?
) {
    var isRead: Boolean = false

    /** modifiedAt as the list shows it, e.g. "17 Agustus 2024" in the default locale. */
    val date: String
        get() = SimpleDateFormat("d MMMM yyyy", Locale.getDefault()).format(Date(modifiedAt))
}
