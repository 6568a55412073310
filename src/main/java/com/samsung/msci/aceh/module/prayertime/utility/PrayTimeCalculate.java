/*
 * Turns the raw times from PrayerTimeEngine into typed PrayerTime entries for one day and place.
 * getListPrayerTime truncates each engine value to a long, maps engine positions to prayer types
 * and adds an Imsak entry derived from Fajr; the deprecated variant only delegates to it.
 */
package com.samsung.msci.aceh.module.prayertime.utility;

import com.samsung.msci.aceh.module.prayertime.model.PrayerTime;

import java.util.ArrayList;
import java.util.Calendar;

import calc.PrayerTimeEngine;

public class PrayTimeCalculate extends PrayerTimeEngine {

    public ArrayList<PrayerTime> getListPrayerTime(Calendar calendar, double latitude, double longitude, double gmtDiff) {
        ArrayList<PrayerTime> prayerTimes = new ArrayList<>();
        ArrayList<Long> prayerTime = new ArrayList<>();
        // longValue truncates any fractional part of each engine value.
        for (Double time : this.computeTimes(calendar, latitude, longitude, gmtDiff)) prayerTime.add(time.longValue());
        // Imsak is derived from Fajr (10 minutes earlier) and appended at index 7
        PrayerTime imsakTime = null;
        for (int i = 0; i < prayerTime.size(); i++) {
            PrayerTime currentTime = null;
            // Position 4 and any position beyond 7 have no case, so they produce no entry. The
            // result order is Fajr, Syuruq, Dhuhr, Asr, Maghrib, Isha, then Imsak.
            switch (i) {
                case 0:
                    // Subtracts 600000, ten minutes in milliseconds: a Fajr value of 18000000
                    // gives an Imsak of 17400000.
                    imsakTime = new PrayerTime(PrayerTime.PrayerType.IMSAK, prayerTime.get(i) - 10 * 60 * 1000);
                    currentTime = new PrayerTime(PrayerTime.PrayerType.FAJR, prayerTime.get(i));
                    break;
                case 1:
                    currentTime = new PrayerTime(PrayerTime.PrayerType.SYURUQ, prayerTime.get(i));
                    break;
                case 2:
                    currentTime = new PrayerTime(PrayerTime.PrayerType.DHUHR, prayerTime.get(i));
                    break;
                case 3:
                    currentTime = new PrayerTime(PrayerTime.PrayerType.ASR, prayerTime.get(i));
                    break;
                case 5:
                    currentTime = new PrayerTime(PrayerTime.PrayerType.MAGHRIB, prayerTime.get(i));
                    break;
                case 6:
                    currentTime = new PrayerTime(PrayerTime.PrayerType.ISHA, prayerTime.get(i));
                    break;
                case 7:
                    // Imsak is added only if the engine returns at least eight values; with fewer,
                    // it is computed but left out.
                    currentTime = imsakTime;
                    break;
            }

            if (currentTime != null) {
                prayerTimes.add(currentTime);
            }

        }

        return prayerTimes;
    }

    @Deprecated
    public ArrayList<PrayerTime> getListPrayerTime_(Calendar calendar, double latitude, double longitude, double gmtDiff) {
        return getListPrayerTime(calendar, latitude, longitude, gmtDiff);
    }

}
