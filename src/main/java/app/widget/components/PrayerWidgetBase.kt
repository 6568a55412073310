/*
 * Wraps any widget layout in a full-width clickable box that has a prayer-themed background image.
 * The click callback depends on whether the widget is on the home screen or the lock screen. The
 * caller's contentLayout is drawn over that background.
 */
package app.widget.components

import androidx.compose.runtime.Composable
import androidx.glance.GlanceModifier
import androidx.glance.Image
import androidx.glance.ImageProvider
import androidx.glance.action.clickable
import androidx.glance.appwidget.action.actionRunCallback
import androidx.glance.appwidget.appWidgetBackground
import androidx.glance.layout.Box
import androidx.glance.layout.ContentScale
import androidx.glance.layout.fillMaxSize
import androidx.glance.layout.fillMaxWidth
import app.widget2.getBackgroundResource
import com.samsung.msci.aceh.features.prayertime.data.model.PrayerTime
import com.samsung.msci.aceh.widget.helper.KeyguardWidgetClickActionCallback
import com.samsung.msci.aceh.widget.helper.WidgetClickActionCallback
import model.WidgetData

@Composable
fun prayerWidgetBase(
    widgetData: WidgetData,
    isAppWidget: Boolean = true,
    time: PrayerTime? = null,
    contentLayout: @Composable (WidgetData) -> Unit
) {
    // The home-screen and lock-screen cases differ only in which callback class runs on click.
    val modifier = if (isAppWidget) {
        GlanceModifier
            .fillMaxWidth()
            .clickable(actionRunCallback<WidgetClickActionCallback>())
    } else {
        GlanceModifier
            .fillMaxWidth()
            .clickable(actionRunCallback<KeyguardWidgetClickActionCallback>())
    }


        Box(modifier = modifier) {
            prayerIconContent(time, widgetData, contentLayout)
        }
}



@Composable
private fun prayerIconContent(
    time: PrayerTime?,
    widgetData: WidgetData,
    contentLayout: @Composable (WidgetData) -> Unit
) {
    // An explicit PrayerTime overrides the widget data's current prayer when choosing the
    // background.
    val currentPrayerType = time?.prayerType ?: widgetData.currentPrayer.prayerType

    // Drawn first and cropped to fill the box, so it sits behind the content; appWidgetBackground
    // marks it as the widget's background.
    Image(
        provider = ImageProvider(getBackgroundResource(currentPrayerType)),
        contentDescription = "",
        modifier = GlanceModifier.fillMaxSize().appWidgetBackground(),
        contentScale = ContentScale.Crop
    )

    // The content receives the same widgetData, whichever prayer chose the background.
    contentLayout(widgetData)
}
