/*
 * A Button subclass that adds no behaviour. Its three constructors forward directly to the
 * matching Button constructors.
 */
package com.samsung.msci.aceh.shared.ui.component.button;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

public class MainCustomButton extends Button {

    public MainCustomButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public MainCustomButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MainCustomButton(Context context) {
        super(context);
    }
}
