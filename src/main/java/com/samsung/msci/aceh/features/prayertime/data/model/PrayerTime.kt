/*
 * Models one prayer's time on one day as a Room row keyed by prayer type and date, and maps prayer
 * types to localized display names. Time values are epoch milliseconds: compareWithTime and
 * isCurrent measure a moment against time, and compareTo orders a PrayerTime against a plain
 * number through compareWithTime. The companion's getLocalizedName overloads all funnel into the
 * four-argument one, which picks a string resource per type. That method switches SYURUQ to the
 * sunrise text on request and DHUHR to the Friday text when PrayerTimeUtility.isFriday holds.
 */
package com.samsung.msci.aceh.features.prayertime.data.model

import android.content.Context
import androidx.annotation.NonNull
import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Ignore
import com.samsung.msci.aceh.R
import com.samsung.msci.aceh.features.prayertime.data.utils.PrayerTimeUtility
import org.json.JSONException
import org.json.JSONObject
import java.text.SimpleDateFormat
import java.util.Date

/**
 * The Prayer Times data class.
 */
@Entity(
    tableName = PrayerTime.TABLE_NAME,
    primaryKeys = [PrayerTime.PRAYER_TYPE, PrayerTime.DATE]
)
class PrayerTime : Comparable<Any?> {
    @NonNull
    @ColumnInfo(name = PRAYER_TYPE)
    val prayerType: PrayerType

    /**
     * Stored in the alarm column; both constructors start it at 0.
     */
    @ColumnInfo(name = ALARM)
    var offset: Int

    @NonNull
    @ColumnInfo(name = TIME)
    @JvmField
    var time: Long

    @NonNull
    @ColumnInfo(name = DATE)
    var date: Long

    @ColumnInfo(name = TIME_STRING)
    @JvmField
    var note: String?

    constructor(prayerType: PrayerType, time: Long) {
        // Room builds rows through this constructor because the other is marked @Ignore, then sets
        // date, offset and note from the row; date stays 0 until then.
        this.prayerType = prayerType
        this.note = null
        this.time = time
        offset = 0
        date = 0
    }

    @Ignore
    constructor(prayerType: PrayerType, time: Long, date: Long) {
        this.prayerType = prayerType
        this.time = time
        this.note = null
        offset = 0
        this.date = date
    }

    val id: Int
        get() = prayerType.id

    val label: String
        get() = prayerType.label

    /**
     * Returns 1 when thisTime is before time, 0 when it is up to five minutes after, and -1 later:
     * with time at 12:00, 12:03 gives diff 180000, below 300000, so 0.
     */
    fun compareWithTime(thisTime: Long): Int {
        val diff = thisTime - time
        return if (0 > diff) 1 else if (diff < 5 * 60 * 1000) 0 else -1
    }

    fun getLocalizedName(context: Context): String {
        return getLocalizedName(context, this.prayerType, false)
    }

    override fun compareTo(o: Any?): Int {
        // The argument must be a Number holding epoch milliseconds; any other type throws
        // ClassCastException.
        val other = (o as Number).toLong()
        return compareWithTime(other)
    }

    fun getLocalizedNameOrSunrise(context: Context, showSunrise: Boolean): String {
        return getLocalizedName(context, this.prayerType, showSunrise)
    }

    override fun equals(obj: Any?): Boolean {
        return obj is PrayerTime && this.id == obj.id
                && this.prayerType == obj.prayerType
    }

    override fun hashCode(): Int {
        return 16 * prayerType.label.hashCode() % Int.MAX_VALUE
    }

    override fun toString(): String {
        val date = Date(this.time)
        val displayFormat = SimpleDateFormat("HH:mm:ss:SSS")
        val formattedDate = displayFormat.format(date)
        return prayerType.label + ": " + formattedDate + " (" + this.time + ")"
    }

    val isCurrent: Boolean
        /**
         * Return if the current time lies within 30 minutes after this Prayer Time.
         *
         * @return flag
         */
        get() {
            // Also accepts up to one second before the prayer; 10 minutes after gives 600000,
            // which is within 1800000, so true.
            val currentTimeMillis = System.currentTimeMillis() - time
            return (currentTimeMillis > -1000) && (currentTimeMillis <= 30 * 60 * 1000)
        }

    @Throws(JSONException::class)
    fun toJson(): JSONObject {
        val json = JSONObject()

        json.put("prayerType", prayerType.label)
        json.put("time", time)
        json.put("date", date)

        return json
    }

    enum class PrayerType(val id: Int, val label: String) {
        FAJR(0, "FAJR"), SYURUQ(1, "SYURUQ"), DHUHR(2, "DHUHR"), ASR(3, "ASR"), MAGHRIB(4, "MAGHRIB"), ISHA(
            5,
            "ISHA"
        ),
        IMSAK(6, "IMSAK");
    }

    companion object {
        @JvmStatic
        fun findPrayerType(id: Int): PrayerType? {
            for (prayerType in PrayerType.entries) {
                if (prayerType.id == id) return prayerType
            }
            return null
        }

        fun getLocalizedName(
            context: Context,
            prayerType: PrayerType,
            timeMillis: Long
        ): String {
            return getLocalizedName(context, prayerType, timeMillis, false)
        }

        fun getLocalizedName(
            context: Context,
            prayerType: PrayerType,
            timeMillis: Long,
            showSunrise: Boolean
        ): String {
            when (prayerType) {
                PrayerType.FAJR -> return context.getString(R.string.fajr)
                PrayerType.SYURUQ -> {
                    if (showSunrise) return context.getString(R.string.sunrise)
                    else return context.getString(R.string.syuruq)
                }

                // a time of 0 means the day is unknown, so no Friday check
                PrayerType.DHUHR ->
                    return if (timeMillis != 0L && PrayerTimeUtility.isFriday(
                            context,
                            timeMillis
                        )
                    ) context.getString(
                        R.string.jumat_sholah
                    ) else context.getString(R.string.dhuhr)
                PrayerType.ASR -> return context.getString(R.string.asr)
                PrayerType.MAGHRIB -> return context.getString(R.string.magrib)
                PrayerType.ISHA -> return context.getString(R.string.isha)
                PrayerType.IMSAK -> return context.getString(R.string.imshak)
            }
            return ""
        }

        fun getLocalizedName(
            context: Context,
            prayerType: PrayerType,
            showSunrise: Boolean
        ): String {
            // Uses the current time, so DHUHR is named as the Friday prayer whenever today counts
            // as Friday.
            return getLocalizedName(context, prayerType, System.currentTimeMillis(), showSunrise)
        }

        const val TABLE_NAME: String = "prayer_time"

        const val PRAYER_TYPE: String = "prayer_type"
        const val TIME: String = "time"
        const val DATE: String = "date"
        const val ALARM: String = "alarm"
        const val TIME_STRING: String = "time_string"
    }
}
