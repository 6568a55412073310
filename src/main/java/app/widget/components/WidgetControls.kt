/*
 * Glance composables for app widgets: a refresh button and a logo image. The refresh button passes
 * the widget type to RefreshActionCallback as a string action parameter. The caller decides
 * through isRefreshing whether the button shows its spinner or its icon, so the composable itself
 * holds no refresh state.
 */
package app.widget.components

import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.Dp
import androidx.glance.GlanceModifier
import androidx.glance.Image
import androidx.glance.ImageProvider
import androidx.glance.action.actionParametersOf
import androidx.glance.action.clickable
import androidx.glance.appwidget.CircularProgressIndicator
import androidx.glance.appwidget.action.actionRunCallback
import androidx.glance.layout.Alignment
import androidx.glance.layout.Box
import androidx.glance.layout.height
import androidx.glance.layout.size
import androidx.glance.layout.width
import androidx.glance.unit.ColorProvider
import com.samsung.msci.aceh.R
import com.samsung.msci.aceh.widget.helper.RefreshActionCallback
import com.samsung.msci.aceh.widget.state.WidgetType

/**
 * The refresh button: a tap runs RefreshActionCallback for this widget type; while a refresh runs
 * it shows a spinner instead of the icon.
 */
@Composable
fun RefreshButton(
    isRefreshing: Boolean,
    buttonSize: Dp,
    iconSize: Dp,
    widgetType: WidgetType = WidgetType.APP_WIDGET
) {
    // Every type other than KEYGUARD_WIDGET, including the default APP_WIDGET, is sent as
    // "app_widget" under widgetTypeKey.
    val typeName = if (widgetType == WidgetType.KEYGUARD_WIDGET) "keyguard_widget" else "app_widget"
    // The click sits on the Box of buttonSize, so the whole area stays tappable while the spinner
    // shows. The spinner or icon is centred in it at the smaller iconSize.
    Box(
        modifier = GlanceModifier.size(buttonSize)
            .clickable(actionRunCallback<RefreshActionCallback>(actionParametersOf(RefreshActionCallback.widgetTypeKey to typeName))),
        contentAlignment = Alignment.Center
    ) {
        if (isRefreshing) {
            // The spinner is drawn in white.
            CircularProgressIndicator(modifier = GlanceModifier.size(iconSize), color = ColorProvider(R.color.white))
        } else {
            Image(
                provider = ImageProvider(R.drawable.ic_refresh),
                contentDescription = "Refresh",
                modifier = GlanceModifier.size(iconSize)
            )
        }
    }
}

/** The app's logo at the top of a widget. */
@Composable
fun WidgetLogo(logoHeight: Dp, logoWidth: Dp) {
    // Height and width are set separately, so the caller fixes the logo's proportions.
    Image(
        provider = ImageProvider(R.drawable.ic_salaam),
        contentDescription = "Salaam",
        modifier = GlanceModifier.height(logoHeight).width(logoWidth)
    )
}
