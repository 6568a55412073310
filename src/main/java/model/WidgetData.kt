package model

import com.samsung.msci.aceh.features.prayertime.data.model.PrayerTime

/**
 * What a prayer widget shows: the city, the date, the day's times, the current and next prayer
 * and the time left in milliseconds.
 */
data class WidgetData(
    val location: String,
    val date: String,
    val prayerTimes: List<PrayerTime>,
    val currentPrayer: PrayerTime,
    val nextPrayer: PrayerTime,
    val countdownMillis: Long
)
