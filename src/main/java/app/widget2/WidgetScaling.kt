/*
 * Derives every text, icon, padding and corner size for a widget from its measured dimensions.
 * getWidgetSizes picks a fixed set of base sizes for the wide or square layout. It then asks
 * computeScaleFactor how the actual size compares with the matching reference in WidgetDimensions
 * and multiplies the base sizes by that factor.
 */
package app.widget2

import android.util.Log
import androidx.compose.ui.unit.dp

fun getWidgetSizes(widgetDimensions: WidgetDimensions, isWideLayout: Boolean): WidgetUISizes {
    val scaleFactor = computeScaleFactor(
        widgetDimensions,
        if (isWideLayout) WidgetDimensions.wideSize else WidgetDimensions.squareSize
    )

    val widgetUISizes = if (isWideLayout) {
        WidgetUISizes(
            logoHeight = 32.dp, logoWidth = 62.dp, logoTextSize = 16f,
            refreshButtonSize = 24.dp, refreshIconSize = 14.dp,
            prayerIconSize = 24.dp, prayerTextSize = 14f,
            prayerItemPadding = 6.dp, prayerItemCornerRadius = 150.dp,
            countdownTextSize = 14f, locationTextSize = 14f,
            updateTextSize = 12f, widgetPadding = 16.dp,
            contentPadding = 12.dp
        )
    } else {
        WidgetUISizes(
            logoHeight = 76.dp, logoWidth = 106.dp, logoTextSize = 24f,
            refreshButtonSize = 32.dp, refreshIconSize = 18.dp,
            prayerIconSize = 24.dp, prayerTextSize = 14f,
            prayerItemPadding = 8.dp, prayerItemCornerRadius = 8.dp,
            countdownTextSize = 16f, locationTextSize = 16f,
            updateTextSize = 14f, widgetPadding = 12.dp,
            contentPadding = 8.dp
        )
    }

    // logoWidth is left out of this copy, so it keeps its base value at any scale while every
    // other field is multiplied. For example, a wide widget at factor 0.8 gets prayerTextSize 14f
    // * 0.8 = 11.2f and widgetPadding 16.dp * 0.8 = 12.8.dp.
    return widgetUISizes.copy(
        logoHeight = widgetUISizes.logoHeight * scaleFactor,
        logoTextSize = widgetUISizes.logoTextSize * scaleFactor,
        refreshButtonSize = widgetUISizes.refreshButtonSize * scaleFactor,
        refreshIconSize = widgetUISizes.refreshIconSize * scaleFactor,
        prayerIconSize = widgetUISizes.prayerIconSize * scaleFactor,
        prayerTextSize = widgetUISizes.prayerTextSize * scaleFactor,
        prayerItemPadding = widgetUISizes.prayerItemPadding * scaleFactor,
        prayerItemCornerRadius = widgetUISizes.prayerItemCornerRadius * scaleFactor,
        countdownTextSize = widgetUISizes.countdownTextSize * scaleFactor,
        locationTextSize = widgetUISizes.locationTextSize * scaleFactor,
        updateTextSize = widgetUISizes.updateTextSize * scaleFactor,
        widgetPadding = widgetUISizes.widgetPadding * scaleFactor,
        contentPadding = widgetUISizes.contentPadding * scaleFactor
    )
}

// Never scales up; the result is clamped to the range 0.6..1.0.
fun computeScaleFactor(
    actualSize: WidgetDimensions,
    standardSize: WidgetDimensions
): Float {
    val widthScale = actualSize.width / standardSize.width
    val heightScale = actualSize.height / standardSize.height
    // The smaller ratio wins so content fits both axes. A 216x120 dp wide widget against 270x120
    // gives 0.8 and 1.0, so 0.8. A 135x120 widget gives 0.5, which the final clamp raises to 0.6.
    val rawScaleFactor = minOf(widthScale, heightScale, 1.0f)

    Log.d("WidgetScaling", "Actual: ${actualSize.width}x${actualSize.height}")
    Log.d("WidgetScaling", "Standard: ${standardSize.width}x${standardSize.height}")
    Log.d("WidgetScaling", "Width Ratio: $widthScale, Height Ratio: $heightScale")
    // This logs the value before clamping, so it can read below 0.6 when the returned factor is
    // 0.6.
    Log.d("WidgetScaling", "Final Scale Factor: $rawScaleFactor")

    return rawScaleFactor.coerceIn(0.6f, 1.0f)
}
