/*
 * Holds a widget's width and height in dp, with wide and square reference sizes used for scaling.
 */
package app.widget2

import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

data class WidgetDimensions(val width: Dp, val height: Dp) {
    companion object {
        val wideSize = WidgetDimensions(270.dp, 120.dp)
        val squareSize = WidgetDimensions(270.dp, 270.dp)
    }
}
