package com.samsung.msci.aceh.widget.state;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

/**
 * Which surface a widget is shown on.
 */
public enum WidgetType {
    /**
     * Regular app widget, outside the lock screen.
     */
    APP_WIDGET,

    /**
     * Widget placed on the lock screen (keyguard).
     */
    KEYGUARD_WIDGET;

    /** Kotlin enum entries backing list. */
    private static final EnumEntries<WidgetType> ENTRIES = EnumEntriesKt.enumEntries(values());
}
