/*
 * Renders a 4x2 Glance home-screen widget with a header, a countdown section on the left and a
 * list of the five daily prayers on the right. Content4x2 loads the prayer data twice: once
 * filtered to the five prayers and once in full mode, where only the full set's current prayer is
 * used. It then derives one WidgetUISizes value from the widget's measured size and passes it to
 * every child, so all paddings, icons and text sizes scale together. PrayerTimesList filters the
 * prayers again and draws a PrayerItemCompact for each one, highlighting the item whose time
 * matches the current prayer.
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
import androidx.glance.layout.Spacer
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
import com.samsung.msci.aceh.widget.utils.PrayerFilterMode

import app.widget.components.countdownAppSection
import app.widget.components.prayerWidgetBase
import app.widget.components.RefreshButton
import app.widget.components.WidgetLogo
import app.widget2.getPrayerBackgroundColor
import app.widget2.getPrayerIcon
import app.widget2.getPrayerName
import app.widget2.WidgetDimensions
import app.widget2.getWidgetSizes
import app.widget2.WidgetUISizes
import app.widget2.filterPrayerTimes
import app.widget2.loadWidgetData

// 4x2 specific layout menggunakan WidgetUISizes backend
@Composable
fun Content4x2(isDarkTheme: Boolean) {
    val context = LocalContext.current
    // LocalSize is the size, in dp, that Glance is currently rendering the widget at; it feeds
    // both the logs below and the size scaling.
    val widgetSize = LocalSize.current // Ambil ukuran widget
    
    // Log widget size untuk 4x2
    android.util.Log.d("WidgetSize", "=== 4x2 Widget Size Info ===")
    // These lines only write diagnostic values to logcat under the WidgetSize tag on every
    // composition; the layout does not depend on them.
    android.util.Log.d("WidgetSize", "Widget Width: ${widgetSize.width.value} dp")
    android.util.Log.d("WidgetSize", "Widget Height: ${widgetSize.height.value} dp")
    android.util.Log.d("WidgetSize", "Widget Size: $widgetSize")
    android.util.Log.d("WidgetSize", "Device Density: ${context.resources.displayMetrics.densityDpi} dpi")
    android.util.Log.d("WidgetSize", "Device Width: ${context.resources.displayMetrics.widthPixels} px")
    android.util.Log.d("WidgetSize", "Device Height: ${context.resources.displayMetrics.heightPixels} px")
    
    // Load widget data
    val widgetDataNow = loadWidgetData(context, filterMode = PrayerFilterMode.FIVE_PRAYERS_ONLY)
    // The two loads differ only in filter mode. widgetDataNow (five prayers only) is handed to
    // prayerWidgetBase, while fullData is read only for currentPrayer, so the prayer passed as
    // time is chosen from the unfiltered set.
    val fullData = loadWidgetData(context, filterMode = PrayerFilterMode.FULL)


    // Dapatkan sizes dari backend scaling
    val currentSizeForScaling = WidgetDimensions(
        width = widgetSize.width,
        height = widgetSize.height
    )
    // Every padding, icon and text size below is read from scaledSizes, so a change of widget size
    // moves through this single call.
    val scaledSizes = getWidgetSizes(currentSizeForScaling, true)

    // The lambda's data parameter, not widgetDataNow directly, is what the countdown section and
    // the prayer list read their prayers and current prayer from.
    prayerWidgetBase(
        widgetData = widgetDataNow,
        time = fullData.currentPrayer
    ) { data ->
        // Layout untuk 4x2: horizontal dengan list prayer times selalu tampil
        Row(
            modifier = GlanceModifier
                .fillMaxSize()
                .padding(horizontal = scaledSizes.widgetPadding, vertical = scaledSizes.contentPadding),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Prayer Time Section (Left Side)
            Column(
                modifier = GlanceModifier
                    .defaultWeight()
                    .fillMaxHeight()
                    .padding(end = scaledSizes.contentPadding),
                verticalAlignment = Alignment.Top,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {

                // Header row: the logo sits at the start, and the weighted Spacer pushes the label
                // and refresh button to the far end.
                Row(
                    modifier = GlanceModifier
                        .fillMaxWidth(),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {

                    // Title
                    WidgetLogo(
                        logoHeight = scaledSizes.logoHeight,
                        logoWidth = scaledSizes.logoWidth
                    )

                    // In a Row, defaultWeight takes all the width left after the unweighted
                    // children, which right-aligns the items that follow.
                    Spacer(modifier = GlanceModifier.defaultWeight())

                    Text(
                        text = "Update",
                        style = TextStyle(
                            color = ColorProvider(R.color.white_50),
                            fontSize = scaledSizes.updateTextSize.sp,
                            fontWeight = FontWeight.Normal
                        ),
                        modifier = GlanceModifier.padding(end = 4.dp)
                    )

                    // The button and its icon get separate sizes from scaledSizes, so the icon can
                    // be smaller than its tap target.
                    RefreshButton(
                        isDarkTheme,
                        buttonSize = scaledSizes.refreshButtonSize,
                        iconSize = scaledSizes.refreshIconSize
                    )
                }

                // PrayerCountdown sections
                countdownAppSection(widgetData = data, sizes = scaledSizes)
            }

            // Prayer Times List Section (Right Side) - Selalu Tampil untuk 4x2
            PrayerTimesList(
                prayerTimes = data.prayerTimes,
                currentPrayTime = data.currentPrayer,
                modifier = GlanceModifier.defaultWeight().fillMaxHeight(),
                scaledSizes = scaledSizes
            )
        }
    }
}

// Compact prayer item untuk 4x2 widget - with current prayer highlight
@Composable
fun PrayerItemCompact(
    prayerTime: PrayerTime,
    isCurrent: Boolean = false,
    scaledSizes: WidgetUISizes
) {
    // Background color for current prayer
    val backgroundColor = getPrayerBackgroundColor(isCurrent)

    // The background comes from getPrayerBackgroundColor(isCurrent) and fills the whole row width,
    // so the highlight marks the full line, with the scaled corner radius and the same padding on
    // all sides.
    Row(
        modifier = GlanceModifier
            .fillMaxWidth()
            .background(backgroundColor)
            .cornerRadius(scaledSizes.prayerItemCornerRadius)
            .padding(scaledSizes.prayerItemPadding, scaledSizes.prayerItemPadding),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Prayer name - center aligned
        Row(
            modifier = GlanceModifier.defaultWeight(),
            verticalAlignment = Alignment.CenterVertically,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Image(
                provider = ImageProvider(getPrayerIcon(prayerTime.prayerType)),
                contentDescription = "",
                modifier = GlanceModifier.size(scaledSizes.prayerIconSize)
            )

            // Both this name and the time text on the right turn bold only when isCurrent is true.
            // The right-hand text shows prayerTime.note rather than time and falls back to an
            // empty string when note is null.
            Text(
                text = getPrayerName(prayerTime.prayerType),
                style = TextStyle(
                    color = ColorProvider(R.color.white),
                    fontSize = scaledSizes.prayerTextSize.sp,
                    fontWeight = if (isCurrent) FontWeight.Bold else FontWeight.Normal
                ),
                modifier = GlanceModifier.padding(start = 8.dp)
            )
        }
        
        // Time
        Text(
            text = prayerTime.note ?: "",
            style = TextStyle(
                color = ColorProvider(R.color.white),
                fontSize = scaledSizes.prayerTextSize.sp,
                fontWeight = if (isCurrent) FontWeight.Bold else FontWeight.Normal
            )
        )
    }
}

// Prayer times list component untuk 4x2 - menampilkan 5 prayer time sekaligus
@Composable
fun PrayerTimesList(
    prayerTimes: List<PrayerTime>,
    currentPrayTime: PrayerTime,
    scaledSizes: WidgetUISizes,
    modifier: GlanceModifier = GlanceModifier,
    ) {
    // The list is filtered here even though the caller may already pass filtered data, so only
    // five-prayer entries are drawn whatever list arrives.
    val fivePrayerTimes = filterPrayerTimes(prayerTimes, PrayerFilterMode.FIVE_PRAYERS_ONLY)

    Box(modifier = modifier) {
        
        Column(
            modifier = GlanceModifier
                .fillMaxSize()
                .padding(start = scaledSizes.contentPadding),
            verticalAlignment = Alignment.Top,
            horizontalAlignment = Alignment.Start
        ) {

            fivePrayerTimes.forEachIndexed { index, prayerTime ->
                Log.d("PrayerTimeNow","${prayerTime.time} dan ${currentPrayTime.time}")

                // The highlight compares time values with ==, not object identity. If two entries
                // share the current prayer's time, both are highlighted, and if none matches, no
                // item is.
                PrayerItemCompact(
                    prayerTime = prayerTime,
                    isCurrent = prayerTime.time == currentPrayTime.time,
                    scaledSizes = scaledSizes,
                )

                // Spacers go only between items. With five prayers, indices 0–3 each add one and
                // index 4 adds none, so four equal weighted gaps split the leftover height, with
                // the first item at the top and the last at the bottom. A single item gets no
                // spacer.
                if (index < fivePrayerTimes.size - 1) {
                    Spacer(GlanceModifier.defaultWeight())

                }
            }

        }

    }
}
