/*
 * A LinearLayout subclass whose three constructors pass their arguments straight to LinearLayout
 * and add no layout or drawing behavior, so it arranges its children exactly as a plain
 * LinearLayout would.
 */
package com.samsung.msci.aceh.features.prayertime.presentation.ui.component;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

@SuppressLint("NewApi")
public class CollapsibleView extends LinearLayout {

    private boolean expanded = false;

    public CollapsibleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public CollapsibleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CollapsibleView(Context context) {
        super(context);
    }

}
