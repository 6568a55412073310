package widgetstate

import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import com.samsung.msci.aceh.widget.state.WidgetType

/**
 * The Glance state key of the "refreshing" flag, one per widget type: written by the refresh
 * button and PrayerTimeUtility's widget refresh, read by the widget's content.
 */
object WidgetRefreshKeys {
    @JvmStatic
    fun refreshingKey(widgetType: WidgetType): Preferences.Key<Boolean> =
        booleanPreferencesKey("is_refreshing_" + widgetType.name.lowercase())
}
