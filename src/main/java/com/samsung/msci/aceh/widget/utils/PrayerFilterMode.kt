package com.samsung.msci.aceh.widget.utils

/** Which prayer times a widget lists: all seven, or only the five obligatory prayers. */
enum class PrayerFilterMode {
    FULL,
    FIVE_PRAYERS_ONLY
}
