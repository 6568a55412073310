/*
 * Turns the raw times array from computeTimes into an ordered list of PrayerTime objects, all
 * stamped with the requested day's date. Array positions map to fixed prayer types. Imsak is built
 * while handling position 0 and held until position 7, so it comes after Isha in the list.
 */
package com.samsung.msci.aceh.features.prayertime.data.utils

import calc.PrayerTimeEngine
import com.samsung.msci.aceh.features.prayertime.data.model.PrayerTime
import app.common.util.CommonUtility
import java.util.ArrayList
import java.util.Calendar

class PrayerTimeCalculator : PrayerTimeEngine() {
    fun buildPrayerTimes(date: Calendar, latitude: Double, longitude: Double, timeZone: Double) : ArrayList<PrayerTime>{
        val prayerTimes=ArrayList<PrayerTime>()
       // The toLong() values are used as milliseconds: 600000 is 10 × 60 × 1000, so a Fajr of
       // 18,000,000 gives an Imsak of 17,400,000.
       val times= computeTimes(date,latitude,longitude,timeZone)
        // Imsak is derived from Fajr (ten minutes earlier) and emitted at index 7
        var imsakTime: PrayerTime? = null
        for ((index, time) in times.withIndex()) {
            var prayerTime: PrayerTime? = null
            // Index 4 and any index past 7 fall into else and add nothing. If times has only seven
            // entries, index 7 never occurs, and Imsak is left out so only six prayers are
            // returned.
            when (index) {
                0 -> {
                    imsakTime = PrayerTime(PrayerTime.PrayerType.IMSAK, time.toLong()-600000L)
                    prayerTime = PrayerTime(PrayerTime.PrayerType.FAJR, times[index].toLong())
                }
                1 -> prayerTime = PrayerTime(PrayerTime.PrayerType.SYURUQ, times[index].toLong())
                2 -> prayerTime = PrayerTime(PrayerTime.PrayerType.DHUHR, times[index].toLong())
                3 -> prayerTime = PrayerTime(PrayerTime.PrayerType.ASR, times[index].toLong())
                5 -> prayerTime = PrayerTime(PrayerTime.PrayerType.MAGHRIB, times[index].toLong())
                6 -> prayerTime = PrayerTime(PrayerTime.PrayerType.ISHA, times[index].toLong())
                7 -> prayerTime = imsakTime
                else -> {}
            }
            // The safe call skips the null left by unmapped indexes, so only added entries get
            // date.startOfDay() from CommonUtility.
            prayerTime?.date = with(CommonUtility) { date.startOfDay() }
            prayerTime?.let { prayerTimes.add(it) }
        }
        return prayerTimes

    }
}
