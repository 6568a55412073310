/*
 * An ImageView subclass whose three constructors forward to ImageView. It holds a private
 * clickable flag that starts as true, and it exposes setCallback, which takes a ClickCallback.
 */
package com.samsung.msci.aceh.shared.ui.component.imageview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.samsung.msci.aceh.basecardadapter.ClickCallback;

public class ClickableImageView extends ImageView {

    private boolean clickable = true;

    public ClickableImageView(Context context) {
        super(context);
    }

    public ClickableImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ClickableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCallback(ClickCallback callback) {


    }
}
