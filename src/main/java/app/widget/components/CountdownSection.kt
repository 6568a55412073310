/*
 * Renders the prayer countdown block for a home-screen or lock-screen Glance widget and schedules
 * an alarm for when that countdown ends. The two public entry points only pick flags for
 * baseCountdownSection, which resolves preview mode, schedules the alarm, builds a RemoteViews
 * chronometer and passes everything down to columnContent. columnContent stacks an optional prayer
 * logo, a row holding the chronometer and an optional refresh button, a label naming the next
 * prayer, and a shortened location plus date line. In preview mode, no alarm is scheduled and the
 * chronometer is replaced by fixed text.
 */
package app.widget.components

import android.content.Context
import android.os.SystemClock
import android.util.Log
import android.widget.RemoteViews
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalInspectionMode
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.glance.GlanceModifier
import androidx.glance.Image
import androidx.glance.ImageProvider
import androidx.glance.LocalContext
import androidx.glance.appwidget.AndroidRemoteViews
import androidx.glance.layout.Alignment
import androidx.glance.layout.Column
import androidx.glance.layout.ColumnScope
import androidx.glance.layout.Row
import androidx.glance.layout.RowScope
import androidx.glance.layout.fillMaxHeight
import androidx.glance.layout.fillMaxWidth
import androidx.glance.layout.padding
import androidx.glance.layout.size
import androidx.glance.text.FontWeight
import androidx.glance.text.Text
import androidx.glance.text.TextAlign
import androidx.glance.text.TextStyle
import androidx.glance.unit.ColorProvider
import app.widget2.getPrayerIcon
import app.widget2.WidgetUISizes
import com.samsung.msci.aceh.R
import com.samsung.msci.aceh.features.prayertime.data.utils.AlarmUtility
import com.samsung.msci.aceh.widget.state.WidgetType
import model.WidgetData
import java.util.Date

/**
 * Home-screen variant: no logo, no refresh button, and sizes can override the default dimensions.
 */
@Composable
fun countdownAppSection(widgetData: WidgetData, sizes: WidgetUISizes? = null) {
    baseCountdownSection(
        widgetData = widgetData,
        sizes = sizes
    )
}


/**
 * Lock-screen variant: always shows the logo and uses default sizes, so each size falls back to
 * its hard-coded value.
 */
@Composable
fun countdownKeyguardSection(
    widgetData: WidgetData,
    isRefreshing: Boolean,
    showAppIcon: Boolean = true
) {
    baseCountdownSection(
        widgetData = widgetData,
        showLogo = true,
        showAppIcon = showAppIcon,
        isRefreshing = isRefreshing,
        isKeyguard = true,
    )
}


/**
 * Runs on every composition, so an alarm is scheduled and the RemoteViews are rebuilt each time
 * the widget is rendered outside preview.
 */
@Composable
private fun baseCountdownSection(
    widgetData: WidgetData,
    isPreview: Boolean = false,
    showAppIcon: Boolean = false,
    isRefreshing: Boolean = false,
    isKeyguard :Boolean = false,
    showLogo: Boolean = false,
    sizes: WidgetUISizes? = null,

) {

    val isInInspectionMode = LocalInspectionMode.current
    // Preview is forced when Compose inspection mode is active, even if no caller passed
    // isPreview.
    val actualIsPreviewMode = isPreview || isInInspectionMode
    val context = LocalContext.current

    if(isKeyguard) {
        Log.d(
            "widgetpreview",
            "🔄 CountdownSection called with isRefreshing: $isRefreshing, isPreviewMode: $isPreview, isInInspectionMode: $isInInspectionMode, actualPreviewMode: $actualIsPreviewMode"
        )
    }



    // Scheduling happens before the views are built; both steps read the same countdownMillis and
    // preview flag.
    scheduleCountdownAlarm(context, widgetData, actualIsPreviewMode)

    val views = createRemoteViews(context, widgetData, actualIsPreviewMode)

    // Bottom alignment pushes the whole stack to the lower edge of the available height.
    Column(
        modifier = GlanceModifier.fillMaxHeight(),
        verticalAlignment = Alignment.Bottom
    ) {
        columnContent(showLogo, widgetData, sizes, context, views, showAppIcon, isRefreshing)
    }
}


@Composable
private fun ColumnScope.columnContent(
    showLogo: Boolean,
    widgetData: WidgetData,
    sizes: WidgetUISizes?,
    context: Context,
    views: RemoteViews,
    showAppIcon: Boolean,
    isRefreshing: Boolean
) {
    if (showLogo) {
        // The logo follows the current prayer, not the upcoming one, and is 64.dp square unless
        // sizes says otherwise.
        Image(
            provider = ImageProvider(
                getPrayerIcon(widgetData.currentPrayer.prayerType)
            ),
            contentDescription = "",
            modifier = GlanceModifier.size(sizes?.logoHeight ?: 64.dp)
        )
    }

    // Centers the chronometer and the refresh button vertically against each other.
    androidx.glance.layout.Row(
        verticalAlignment = Alignment.CenterVertically
    ) {
        rowContent(views, showAppIcon, sizes, isRefreshing)
    }

    // Names the upcoming prayer, localized through the context, under the countdown.
    Text(
        text = "Menuju waktu ${widgetData.nextPrayer.getLocalizedName(context)}",
        modifier = GlanceModifier.fillMaxWidth(),
        style = TextStyle(
            color = ColorProvider(R.color.white),
            fontSize = (sizes?.countdownTextSize
                ?: 14f).sp,
            fontWeight = FontWeight.Medium,
            textAlign = TextAlign.Start
        )
    )
    locationDateInfo(widgetData, sizes)
}


@Composable
private fun RowScope.rowContent(
    views: RemoteViews,
    showAppIcon: Boolean,
    sizes: WidgetUISizes?,
    isRefreshing : Boolean
) {
    // defaultWeight lets the chronometer take the width left over after the refresh button; end
    // padding is only added when that button is shown.
    AndroidRemoteViews(
        remoteViews = views, modifier = GlanceModifier
            .defaultWeight()
            .padding(
                start = 0.dp, top = 0.dp, end = if (showAppIcon)
                    sizes?.contentPadding
                        ?: 8.dp
                else
                    0.dp,
                bottom = 0.dp
            )
    )

    // The refresh button is always tagged as a keyguard widget, because only the lock-screen
    // variant can enable it.
    if (showAppIcon) {
        RefreshButton(
            isRefreshing = isRefreshing,
            buttonSize = sizes?.refreshButtonSize ?: 32.dp,
            iconSize = sizes?.refreshIconSize ?: 18.dp,
            widgetType = WidgetType.KEYGUARD_WIDGET
        )
    }
}

@Composable
private fun locationDateInfo(widgetData: WidgetData, sizes: WidgetUISizes? = null) {
    val location = widgetData.location
    val trimmedLocation = trimRegionPrefixes(location)
    // Caps the location at 12 characters, for example "Banda Aceh Utara" (16) becomes "Banda Aceh
    // U...".
    val displayText = if (trimmedLocation.length > 12) {
        trimmedLocation.take(12) + "..."
    } else {
        trimmedLocation
    }

    Row(modifier = GlanceModifier.fillMaxWidth()) {
        locationDateRowContent(displayText, widgetData, sizes)
    }
}



@Composable
private fun RowScope.locationDateRowContent(
    location: String,
    widgetData: WidgetData,
    sizes: WidgetUISizes?
) {
    // defaultWeight lets this text fill the row and sit at its start edge.
    Text(
        text = "$location • ${widgetData.date}", modifier = GlanceModifier.defaultWeight(), style = TextStyle(
            color = ColorProvider(R.color.white_50),
            fontSize = (sizes?.locationTextSize ?: 14f).sp,
            fontWeight = FontWeight.Normal,
            textAlign = TextAlign.Start
        )
    )
}


/**
 * Chooses between two layouts: a fixed sample text for previews, or a live chronometer.
 */
private fun createRemoteViews(
    context: Context,
    widgetData: WidgetData,
    isPreviewMode: Boolean
): RemoteViews {
    val views: RemoteViews
    if (isPreviewMode) {
        Log.d("widgetpreview", "📱 Using static countdown for preview mode")
        views = RemoteViews(context.packageName, R.layout.widget_chronometer_static)
        views.setTextViewText(R.id.countdown_text, "59:30")
    } else {
        Log.d("widgetpreview", "⏰ Using running chronometer for normal mode")
        views = RemoteViews(context.packageName, R.layout.widget_chronometer)
        // The base is the elapsed-realtime moment the countdown reaches zero, for example now plus
        // 90000 ms; the chronometer is started so it ticks on its own between widget updates.
        views.setChronometer(
            R.id.chronometer,
            SystemClock.elapsedRealtime() + widgetData.countdownMillis,
            "%s",
            true
        )
    }
    return views
}

private fun scheduleCountdownAlarm(
    context: Context,
    widgetData: WidgetData,
    isPreviewMode: Boolean
) {
    // Zero or negative countdowns schedule nothing, as do previews.
    if (!isPreviewMode && widgetData.countdownMillis > 0) {
        // Uses wall-clock time because the alarm utility receives an absolute epoch time, unlike
        // the chronometer's elapsed-realtime base.
        val alarmTime = System.currentTimeMillis() + widgetData.countdownMillis
        AlarmUtility.setWidgetCountdownAlarm(context, alarmTime)

        Log.d("CountdownSection", "Scheduled widget countdown alarm for: ${Date(alarmTime)}")
    }
}


// Strips leading administrative region words from the location name.
private fun trimRegionPrefixes(location: String): String {
    val prefixesToRemove = listOf("Kecamatan", "Kota", "Kelurahan")
    var result = location.trim()
    // Prefixes are checked in list order and each strips at most once, so "Kecamatan Kota Baru"
    // becomes "Kota Baru" and then "Baru".
    for (prefix in prefixesToRemove) {
        // The trailing space keeps names such as "Kotabaru" from being cut.
        if (result.startsWith("$prefix ", ignoreCase = true)) {
            result = result.removePrefix(prefix).trim()
        }
    }
    return result
}
