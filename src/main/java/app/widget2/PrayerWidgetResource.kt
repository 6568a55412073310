/*
 * Maps each PrayerTime.PrayerType to the resources a widget shows for it: a localized name, an
 * icon drawable and a background drawable, plus a row color that depends only on highlighting.
 * Each mapping is a `when` over the enum with no else branch, so a new PrayerType stops
 * compilation here until every function has a case for it. Only the name lookup reads the Glance
 * context, and its DHUHR label also depends on the device clock at composition time.
 */
package app.widget2

import androidx.compose.runtime.Composable
import androidx.glance.LocalContext
import androidx.glance.unit.ColorProvider
import com.samsung.msci.aceh.R
import com.samsung.msci.aceh.features.prayertime.data.model.PrayerTime
import com.samsung.msci.aceh.features.prayertime.data.model.PrayerTime.PrayerType.*
import com.samsung.msci.aceh.features.prayertime.data.utils.PrayerTimeUtility
import java.util.Calendar

@Composable
fun getPrayerName(type: PrayerTime.PrayerType) = LocalContext.current.run {
    getString(
        when (type) {
            FAJR -> R.string.fajr
            SYURUQ -> R.string.syuruq
            // On Fridays the noon prayer is shown as the Friday prayer
            DHUHR -> if (PrayerTimeUtility.isFriday(
                    LocalContext.current,
                    Calendar.getInstance().timeInMillis
                )
            ) R.string.jumat_sholah else R.string.dhuhr

            ASR -> R.string.asr
            MAGHRIB -> R.string.maghrib
            ISHA -> R.string.isha
            IMSAK -> R.string.imsak
        }
    )
}

@Composable
fun getPrayerIcon(prayerType: PrayerTime.PrayerType) = when (prayerType) {
    FAJR -> R.drawable.ic_fajr
    SYURUQ -> R.drawable.ic_syuruq
    DHUHR -> R.drawable.ic_dhuhr
    ASR -> R.drawable.ic_asr
    MAGHRIB -> R.drawable.ic_maghrib
    ISHA -> R.drawable.ic_isha
    IMSAK -> R.drawable.ic_imsyak
}

@Composable
fun getBackgroundResource(prayerType: PrayerTime.PrayerType) = when (prayerType) {
    FAJR -> R.drawable.bg_subuh
    SYURUQ -> R.drawable.bg_syuruq
    DHUHR -> R.drawable.bg_zuhur
    ASR -> R.drawable.bg_asar
    MAGHRIB -> R.drawable.bg_maghrib
    ISHA -> R.drawable.bg_isya
    IMSAK -> R.drawable.bg_imsak
}

/**
 * A highlighted row gets the white_10 color resource; any other row is transparent, so the widget
 * background shows through.
 */
@Composable
fun getPrayerBackgroundColor(isHighlighted: Boolean): ColorProvider {
    return when {
         isHighlighted -> ColorProvider(R.color.white_10)
         else -> ColorProvider(android.R.color.transparent)
    }
}
