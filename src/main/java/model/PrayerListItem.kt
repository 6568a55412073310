package model

/**
 * A row of the city list: a city (content) or a country header.
 */
interface PrayerListItem {
    val isContent: Boolean
}
