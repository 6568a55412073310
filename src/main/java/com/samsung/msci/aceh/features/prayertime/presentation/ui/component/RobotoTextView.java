/*
 * A TextView that takes its typeface from RobotoTypefaces using an integer font code read from XML
 * attributes. Each constructor calls applyAttributes after the superclass constructor, so this
 * typeface replaces any typeface the base setup applied.
 */
package com.samsung.msci.aceh.features.prayertime.presentation.ui.component;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.TextView;

import f9.Styleable;

import v9.RobotoTypefaces;

public class RobotoTextView extends TextView {

    public RobotoTextView(Context context) {
        super(context);
        applyAttributes(context, null, 0);
    }

    public RobotoTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyAttributes(context, attrs, 0);
    }

    public RobotoTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyAttributes(context, attrs, defStyleAttr);
    }

    private void applyAttributes(Context context, AttributeSet attrs, int defStyleAttr) {
        // In layout-editor preview the base typeface stays and no attributes are read.
        if (isInEditMode()) {
            return;
        }
        int fontName = 0;
        if (attrs != null) {
            TypedArray attributes = context.obtainStyledAttributes(attrs, Styleable.RobotoTextView, defStyleAttr, 0);
            // Index 0 holds the font code. With no attrs or no value set, code 0 is used.
            fontName = attributes.getInt(0, 0);
            attributes.recycle();
        }
        setTypeface(RobotoTypefaces.obtainTypeface(context, fontName));
    }
}
