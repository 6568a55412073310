/*
 * Gathers what the widgets display. It reads the saved city, computes today's prayer times, picks
 * the current and next prayers under a filter mode, and packs them with a formatted date and the
 * remaining time into WidgetData. Both prayer lookups filter the list before calling
 * PrayerTimeUtility, and refreshWidgets asks both widget classes to redraw.
 */
@file:JvmName("WidgetUtils")

package app.widget2

import android.content.Context
import android.util.Log
import com.samsung.msci.aceh.features.prayertime.data.model.PrayerTime
import com.samsung.msci.aceh.features.prayertime.data.utils.PrayerTimeUtility
import com.samsung.msci.aceh.features.prayertime.data.utils.PrefsUtils
import com.samsung.msci.aceh.widget.AppWidget
import com.samsung.msci.aceh.widget.KeyguardWidget
import com.samsung.msci.aceh.widget.utils.PrayerFilterMode
import model.WidgetData
import java.util.Calendar
import java.util.Date

/**
 * Splitting on single spaces and dropping blank pieces collapses runs of spaces and trims the
 * ends, so "  NEW   TOWN " becomes "New Town"; an empty or blank input yields an empty string.
 */
fun formatTitleCase(input: String): String {
    return input.lowercase().split(" ")
        .filter { it.isNotBlank() }
        .joinToString(" ") { word ->
            word.replaceFirstChar { char -> char.uppercase() }
        }
}

fun filterPrayerTimes(prayerTimes: List<PrayerTime>, mode: PrayerFilterMode): List<PrayerTime> {
    return when (mode) {
        PrayerFilterMode.FULL -> prayerTimes
        // Keeps the list order and drops SYURUQ and IMSAK entries; FULL hands back the same list
        // instance.
        PrayerFilterMode.FIVE_PRAYERS_ONLY -> prayerTimes.filter {
            it.prayerType in listOf(
                PrayerTime.PrayerType.FAJR,
                PrayerTime.PrayerType.DHUHR,
                PrayerTime.PrayerType.ASR,
                PrayerTime.PrayerType.MAGHRIB,
                PrayerTime.PrayerType.ISHA
            )
        }
    }
}

fun formatDate(date: Date): String {
    val monthsIndonesian = arrayOf(
        "Jan", "Feb", "Mar", "Apr", "Mei", "Jun",
        "Jul", "Agu", "Sep", "Okt", "Nov", "Des"
    )

    val calendar = Calendar.getInstance()
    calendar.time = date

    val day = calendar.get(Calendar.DAY_OF_MONTH)
    // Calendar.MONTH is zero-based, matching the array index, so 5 August gives index 7 and "5
    // Agu". The day is not zero-padded, and the default time zone applies.
    val monthIndex = calendar.get(Calendar.MONTH)
    val month = monthsIndonesian[monthIndex]

    return "$day $month"
}

fun getNextPrayer(prayerTimes: List<PrayerTime>, context: Context, mode: PrayerFilterMode): PrayerTime {
    val filteredTimes = filterPrayerTimes(prayerTimes, mode)

    return PrayerTimeUtility.getClosestPrayerTime(
        ArrayList(filteredTimes),
        context
    )
}

fun getPrayerAtTime(prayerTimes: List<PrayerTime>, timestamp: Long, context: Context, mode: PrayerFilterMode): PrayerTime {
    val filteredTimes = filterPrayerTimes(prayerTimes, mode)

    return PrayerTimeUtility.findCurrentPrayerTime(
        ArrayList(filteredTimes),
        Date(timestamp),
        false,
        context
    )
}

/**
 * FULL mode lets SYURUQ and IMSAK be chosen as the current or next prayer.
 */
fun loadDefaultWidgetData(context: Context): WidgetData {
    return loadWidgetData(context, PrayerFilterMode.FULL)
}

fun loadWidgetData(context: Context, filterMode: PrayerFilterMode): WidgetData {
    val date = Calendar.getInstance()

    // A null preference falls back to the Indonesian not-found text, which is then title-cased
    // like any city name.
    val locationName = PrefsUtils.getString2(context, "last_city")
    val displayLocation = locationName ?: "Lokasi tidak ditemukan"

    Log.d("WidgetUtils", "Loading widget data - City: $displayLocation, FilterMode: $filterMode")

    // All later steps reuse this one prayer list and the single Calendar read above, so the date
    // string and the lookup time agree.
    val prayerTimes = PrayerTimeUtility.calculatePrayerTimes(context, date.time)

    // The current and next prayer are chosen from the filtered list, but WidgetData still receives
    // the full, unfiltered prayerTimes. The current prayer is the last one whose time has come
    // (getClosestPrayerTime), the next one the first still ahead (findCurrentPrayerTime).
    val nextPrayer = getPrayerAtTime(prayerTimes, date.timeInMillis, context, filterMode)
    val currentPrayer = getNextPrayer(prayerTimes, context, filterMode)
    // This uses a fresh clock read rather than date.
    val timeLeft = nextPrayer.time - System.currentTimeMillis()
    val date1 = formatDate(date.time)
    return WidgetData(
        formatTitleCase(displayLocation),
        date1,
        prayerTimes,
        currentPrayer,
        nextPrayer,
        timeLeft
    )
}

fun refreshWidgets(context: Context) {
    AppWidget.update(context)
    KeyguardWidget.update(context)
}
