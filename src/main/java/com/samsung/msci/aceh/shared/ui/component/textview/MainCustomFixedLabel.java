/*
 * A TextView subclass with two constructors that forward to TextView. It adds no behaviour of its
 * own.
 */
package com.samsung.msci.aceh.shared.ui.component.textview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class MainCustomFixedLabel extends TextView {


    public MainCustomFixedLabel(Context context) {
        super(context);
    }

    public MainCustomFixedLabel(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

}
