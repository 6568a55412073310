/*
 * Builds a Glance layout for a 4x4 prayer-time widget. Content4x4 loads the default widget data,
 * logs the widget's size, the screen density and the composition details, then hands the data to
 * prayerWidgetBase. Inside its content lambda, a row splits into a left column holding the logo
 * and the countdown section and a right column holding the prayer list. PrayerTimesListExpand
 * draws one PrayerItemExpand per prayer and highlights the entry whose time matches the current
 * prayer's time.
 */
package app.widget

import android.util.Log
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.glance.GlanceModifier
import androidx.glance.Image
import androidx.glance.ImageProvider
import androidx.glance.LocalContext
import androidx.glance.LocalSize
import androidx.glance.appwidget.cornerRadius
import androidx.glance.background
import androidx.glance.layout.Alignment
import androidx.glance.layout.Box
import androidx.glance.layout.Column
import androidx.glance.layout.Row
import androidx.glance.layout.fillMaxHeight
import androidx.glance.layout.fillMaxSize
import androidx.glance.layout.fillMaxWidth
import androidx.glance.layout.padding
import androidx.glance.layout.size
import androidx.glance.text.FontWeight
import androidx.glance.text.Text
import androidx.glance.text.TextStyle
import androidx.glance.unit.ColorProvider
import com.samsung.msci.aceh.R
import com.samsung.msci.aceh.features.prayertime.data.model.PrayerTime
import app.widget.components.countdownKeyguardSection
import app.widget.components.prayerWidgetBase
import app.widget.components.WidgetLogo
import app.widget2.loadDefaultWidgetData
import app.widget2.getPrayerBackgroundColor
import app.widget2.getPrayerIcon
import app.widget2.getPrayerName

@Composable
fun Content4x4(currentRefreshingState: Boolean) {
    val context = LocalContext.current
    val size = LocalSize.current
    // The data is reloaded on every composition, so the location and hash logged below describe
    // this load only.
    val widgetData = loadDefaultWidgetData(context)
    // The timestamp is only logged, so log lines from separate compositions can be told apart.
    val timestamp = System.currentTimeMillis()

    Log.d("WidgetSize", "=== 4x4 Widget Size Info ===")
    Log.d("WidgetSize", "Widget Width: ${size.width.value} dp")
    Log.d("WidgetSize", "Widget Height: ${size.height.value} dp")
    Log.d("WidgetSize", "Widget Size: $size")

    // These values are raw device figures: densityDpi is dots per inch and the screen sizes are in
    // pixels, unlike the dp widget sizes logged above.
    val displayMetrics = context.resources.displayMetrics
    val density = displayMetrics.densityDpi
    Log.d("WidgetSize", "Device Density: $density dpi")
    Log.d("WidgetSize", "Device Width: ${displayMetrics.widthPixels} px")
    Log.d("WidgetSize", "Device Height: ${displayMetrics.heightPixels} px")

    // Add comprehensive logging when Content4x4 is composed
    Log.d(
        "widgetpreview",
        "=== CONTENT4X4 COMPOSED ==="
    )
    Log.d("widgetpreview", "timestamp: $timestamp")
    Log.d("widgetpreview", "currentRefreshingState: $currentRefreshingState")
    Log.d("widgetpreview", "widgetData.city: ${widgetData.location}")
    Log.d("widgetpreview", "widgetData.hashCode: ${widgetData.hashCode()}")
    Log.d("widgetpreview", "Thread: ${Thread.currentThread().name}")

    // Everything inside the lambda reads the data that prayerWidgetBase passes back, not the local
    // widgetData.
    prayerWidgetBase(
        widgetData = widgetData,
        isAppWidget = false
    ) { data ->
        Row(
            modifier = GlanceModifier.fillMaxSize()
                .padding(horizontal = 12.dp, vertical = 8.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // This column and the prayer list both use defaultWeight, so they split the row's
            // width, after its horizontal padding, into equal halves.
            Column(
                modifier = GlanceModifier.defaultWeight()
                    .fillMaxHeight()
                    .padding(vertical = 12.dp),
                verticalAlignment = Alignment.Top,
                horizontalAlignment = Alignment.Start,
            )
            {
                WidgetLogo(48.dp, 128.dp)
                Row(
                    horizontalAlignment = Alignment.Start,
                    verticalAlignment = Alignment.Top
                ) {
                    // The countdown's refreshing state comes straight from this composable's
                    // parameter.
                    countdownKeyguardSection(widgetData = data, isRefreshing = currentRefreshingState)
                }
            }

            PrayerTimesListExpand(data.prayerTimes, data.currentPrayer, modifier = GlanceModifier.defaultWeight().fillMaxHeight())
        }
    }
}

@Composable
fun PrayerItemExpand(
    prayerTime: PrayerTime,
    isCurrentPrayer: Boolean = false,
) {
    // The background colour and the bold weight of both texts follow isCurrentPrayer, so only the
    // current prayer's row stands out.
    Row(
        modifier = GlanceModifier.fillMaxWidth()
            .background(getPrayerBackgroundColor(isCurrentPrayer))
            .cornerRadius(8.dp)
            .padding(horizontal = 6.dp, vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The weighted inner row takes up the spare width, which pushes the note text to the right
        // edge.
        Row(
            modifier = GlanceModifier.defaultWeight(),
            horizontalAlignment = Alignment.Start,
            verticalAlignment = Alignment.CenterVertically,
        ){
            Image(
                provider = ImageProvider(getPrayerIcon(prayerTime.prayerType)),
                contentDescription = "",
                modifier = GlanceModifier.size(24.dp),
            )
            Text(
                getPrayerName(prayerTime.prayerType),
                modifier = GlanceModifier.padding(start = 6.dp),
                style = TextStyle(
                    color = ColorProvider(R.color.white),
                    fontSize = 14.sp,
                    fontWeight = if (isCurrentPrayer) FontWeight.Bold else FontWeight.Normal
                )
            )
        }
        // A null note becomes an empty string, leaving the right side of the row blank.
        Text(
            text = prayerTime.note ?: "",
            style = TextStyle(
                color = ColorProvider(R.color.white),
                fontSize = 14.sp,
                fontWeight = if (isCurrentPrayer) FontWeight.Bold else FontWeight.Normal
            )
        )
    }
}

@Composable
fun PrayerTimesListExpand(prayerTimes: List<PrayerTime>, currentPrayTime: PrayerTime, modifier: GlanceModifier = GlanceModifier) {
    Box(modifier = modifier) {
        // Vertical centring keeps a short list in the middle of the column when its rows do not
        // fill the height.
        Column (
            modifier = GlanceModifier.fillMaxSize().padding(vertical = 8.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // A row is marked current when its time equals currentPrayTime.time. If two entries
            // share that time, both are highlighted, and if none match, no row is bold. For
            // example, with Asr at 15:10 and currentPrayTime at 15:10, only the Asr row gets the
            // highlight colour.
            prayerTimes.forEach { time ->
                PrayerItemExpand(
                    prayerTime = time,
                    isCurrentPrayer = (time.time == currentPrayTime.time)
                )
            }
        }
    }
}
