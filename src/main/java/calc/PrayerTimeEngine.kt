package calc

import java.util.Calendar
import kotlin.math.abs
import kotlin.math.acos
import kotlin.math.asin
import kotlin.math.atan
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.floor
import kotlin.math.sin
import kotlin.math.tan

/**
 * The astronomy behind the prayer times: the sun's declination and the equation of time for the
 * day, then the hour at which the sun reaches each prayer's angle below (or above) the horizon,
 * in the local clock of the given time zone.
 *
 * computeTimes returns eight times in epoch milliseconds, placed on the calendar's own day:
 * 0 Fajr, 1 Sunrise, 2 Dhuhr, 3 Asr, 4 Sunset, 5 Maghrib, 6 Isha, 7 Imsak (ten minutes before
 * Fajr). The time zone must be the one the calendar is in, in hours (e.g. 7.0, 5.5, -3.0).
 */
open class PrayerTimeEngine {

    /** Fajr angle, Maghrib (angle or minutes after sunset), Isha (angle or minutes after Maghrib). */
    private class MethodParams(
        val fajrAngle: Double,
        val maghribValue: Double,
        val maghribIsMinutes: Boolean,
        val ishaValue: Double,
        val ishaIsMinutes: Boolean
    )

    // Calculation methods by the numbers the settings store: 0 Ithna Ashari (Jafari), 1 Karachi,
    // 2 ISNA, 3 Muslim World League, 4 Umm al-Qura (Makkah), 5 Egypt, 6 Tehran, 7 Kemenag
    // (Indonesia).
    private val methods = arrayOf(
        MethodParams(16.0, 4.0, false, 14.0, false),
        MethodParams(18.0, 0.0, true, 18.0, false),
        MethodParams(15.0, 0.0, true, 15.0, false),
        MethodParams(18.0, 0.0, true, 17.0, false),
        MethodParams(18.5, 0.0, true, 90.0, true),
        MethodParams(19.5, 0.0, true, 17.5, false),
        MethodParams(17.7, 4.5, false, 14.0, false),
        MethodParams(20.0, 0.0, true, 18.0, false)
    )

    private var calcMethod = 7
    // 0 Shafii (shadow equal to the object), 1 Hanafi (twice the object)
    private var asrJuristic = 0
    private var timeFormat = 0
    private var daylightSaving = 0
    private var adjustments = IntArray(7)
    // Fajr and Isha in places where twilight lasts all night: a share of the night given by the
    // angle (angle / 60 of the night).
    private val highLatitudeAngleBased = true

    private var latitude = 0.0
    private var longitude = 0.0
    private var julianDate = 0.0

    fun setCalcMethod(method: Int) {
        calcMethod = method
    }

    fun getCalcMethod(): Int = calcMethod

    fun setJuristicMethod(method: Int) {
        asrJuristic = method
    }

    fun getAsrMethod(): Int = asrJuristic

    fun setAsrMethod(method: Int) {
        asrJuristic = method
    }

    /** Minutes added to Fajr, Sunrise, Dhuhr, Asr, Sunset, Maghrib and Isha, in that order. */
    fun setAdjustments(minutes: IntArray) {
        adjustments = minutes.copyOf(7)
    }

    fun setTimeFormat(format: Int) {
        timeFormat = format
    }

    /** Hours the clock is put forward by daylight saving (0 for none). */
    fun setDaylightSaving(hours: Int) {
        daylightSaving = hours
    }

    fun computeTimes(date: Calendar, lat: Double, lng: Double, tz: Double): List<Double> {
        latitude = lat
        longitude = lng
        val year = date.get(Calendar.YEAR)
        val month = date.get(Calendar.MONTH) + 1
        val day = date.get(Calendar.DAY_OF_MONTH)
        julianDate = julian(year, month, day) - lng / (15.0 * 24.0)

        val params = methods.getOrElse(calcMethod) { methods[7] }
        // first guesses as portions of the day, refined once by computing at those moments
        val guess = doubleArrayOf(5.0, 6.0, 12.0, 13.0, 18.0, 18.0, 18.0).map { it / 24.0 }
        val times = DoubleArray(7)
        times[0] = sunAngleTime(params.fajrAngle, guess[0], true)
        times[1] = sunAngleTime(RISE_SET_ANGLE, guess[1], true)
        times[2] = midDay(guess[2])
        times[3] = asrTime(asrJuristic + 1.0, guess[3])
        times[4] = sunAngleTime(RISE_SET_ANGLE, guess[4], false)
        times[5] = if (params.maghribIsMinutes) 0.0 else sunAngleTime(params.maghribValue, guess[5], false)
        times[6] = if (params.ishaIsMinutes) 0.0 else sunAngleTime(params.ishaValue, guess[6], false)

        // to the local clock of the zone
        for (i in times.indices) {
            times[i] += tz + daylightSaving - lng / 15.0
        }
        if (highLatitudeAngleBased) {
            val night = timeDiff(times[4], times[1])
            times[0] = adjustHighLatitude(times[0], times[1], params.fajrAngle, night, true)
            if (!params.ishaIsMinutes) {
                times[6] = adjustHighLatitude(times[6], times[4], params.ishaValue, night, false)
            }
            if (!params.maghribIsMinutes) {
                times[5] = adjustHighLatitude(times[5], times[4], params.maghribValue, night, false)
            }
        }
        if (params.maghribIsMinutes) times[5] = times[4] + params.maghribValue / 60.0
        if (params.ishaIsMinutes) times[6] = times[5] + params.ishaValue / 60.0
        for (i in times.indices) {
            times[i] += adjustments[i] / 60.0
        }

        // hours on the calendar's day to epoch milliseconds
        val midnight = date.clone() as Calendar
        midnight.set(year, month - 1, day, 0, 0, 0)
        midnight.set(Calendar.MILLISECOND, 0)
        val start = midnight.timeInMillis.toDouble()
        val result = ArrayList<Double>(8)
        for (hours in times) {
            result.add(start + hours * 3600000.0)
        }
        result.add(result[0] - 10 * 60000.0)
        return result
    }

    private fun julian(year: Int, month: Int, day: Int): Double {
        var y = year
        var m = month
        if (m <= 2) {
            y -= 1
            m += 12
        }
        val a = floor(y / 100.0)
        val b = 2 - a + floor(a / 4.0)
        return floor(365.25 * (y + 4716)) + floor(30.6001 * (m + 1)) + day + b - 1524.5
    }

    /** Declination of the sun (degrees) and the equation of time (hours) at a Julian date. */
    private fun sunPosition(jd: Double): DoubleArray {
        val d = jd - 2451545.0
        val g = fixAngle(357.529 + 0.98560028 * d)
        val q = fixAngle(280.459 + 0.98564736 * d)
        val l = fixAngle(q + 1.915 * dsin(g) + 0.020 * dsin(2 * g))
        val e = 23.439 - 0.00000036 * d
        val ra = darctan2(dcos(e) * dsin(l), dcos(l)) / 15.0
        val eqt = q / 15.0 - fixHour(ra)
        val decl = darcsin(dsin(e) * dsin(l))
        return doubleArrayOf(decl, eqt)
    }

    private fun midDay(dayPortion: Double): Double {
        val eqt = sunPosition(julianDate + dayPortion)[1]
        return fixHour(12 - eqt)
    }

    /** The time the sun is `angle` degrees below the horizon, before (ccw) or after noon. */
    private fun sunAngleTime(angle: Double, dayPortion: Double, ccw: Boolean): Double {
        val decl = sunPosition(julianDate + dayPortion)[0]
        val noon = midDay(dayPortion)
        val t = darccos((-dsin(angle) - dsin(decl) * dsin(latitude)) / (dcos(decl) * dcos(latitude))) / 15.0
        return noon + if (ccw) -t else t
    }

    /** Asr: an object's shadow is `factor` times its length plus its shadow at noon. */
    private fun asrTime(factor: Double, dayPortion: Double): Double {
        val decl = sunPosition(julianDate + dayPortion)[0]
        val angle = -darccot(factor + dtan(abs(latitude - decl)))
        return sunAngleTime(angle, dayPortion, false)
    }

    private fun adjustHighLatitude(time: Double, base: Double, angle: Double, night: Double, ccw: Boolean): Double {
        val portion = angle / 60.0 * night
        val diff = if (ccw) timeDiff(time, base) else timeDiff(base, time)
        return if (time.isNaN() || diff > portion) base + (if (ccw) -portion else portion) else time
    }

    private fun timeDiff(from: Double, to: Double): Double = fixHour(to - from)

    private fun fixAngle(a: Double): Double = fix(a, 360.0)

    private fun fixHour(a: Double): Double = fix(a, 24.0)

    private fun fix(a: Double, b: Double): Double {
        val r = a - b * floor(a / b)
        return if (r < 0) r + b else r
    }

    private fun dsin(d: Double) = sin(Math.toRadians(d))
    private fun dcos(d: Double) = cos(Math.toRadians(d))
    private fun dtan(d: Double) = tan(Math.toRadians(d))
    private fun darcsin(x: Double) = Math.toDegrees(asin(x))
    private fun darccos(x: Double) = Math.toDegrees(acos(x))
    private fun darctan2(y: Double, x: Double) = Math.toDegrees(atan2(y, x))
    private fun darccot(x: Double) = Math.toDegrees(atan(1 / x))

    private companion object {
        const val RISE_SET_ANGLE = 0.833
    }
}
