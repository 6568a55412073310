/*
 * A RobotoTextView subclass, so its forwarding constructors apply the Roboto typeface. It holds a
 * private clickable flag that starts as true and exposes setCallback, which takes a ClickCallback.
 */
package com.samsung.msci.aceh.shared.ui.component.textview;

import android.content.Context;
import android.util.AttributeSet;

import com.samsung.msci.aceh.basecardadapter.ClickCallback;

public class ClickableTextView extends RobotoTextView {

    private boolean clickable = true;

    public ClickableTextView(Context context) {
        super(context);
    }

    public ClickableTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ClickableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCallback(ClickCallback callback) {


    }
}
