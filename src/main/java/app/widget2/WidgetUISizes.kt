/*
 * Holds the resolved sizes for one widget layout: Dp fields for dimensions and spacing, and plain
 * Float fields for text sizes.
 */
package app.widget2

import androidx.compose.ui.unit.Dp

data class WidgetUISizes(
    val logoHeight: Dp,
    val logoWidth: Dp,
    val logoTextSize: Float,
    val refreshButtonSize: Dp,
    val refreshIconSize: Dp,
    val prayerIconSize: Dp,
    val prayerTextSize: Float,
    val prayerItemPadding: Dp,
    val prayerItemCornerRadius: Dp,
    val countdownTextSize: Float,
    val locationTextSize: Float,
    val updateTextSize: Float,
    val widgetPadding: Dp,
    val contentPadding: Dp
)
