/*
 * A Button that wraps all set text in a normal style span and sends every two-argument setTypeface
 * call to the bundled Roboto-Regular asset, ignoring the typeface passed in. A bold request keeps
 * the BOLD style and also turns on the subpixel and fake-bold paint flags, ORed onto the flags
 * already set.
 */
package com.samsung.msci.aceh.features.prayertime.presentation.ui.component.button;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.widget.Button;

public class PrayerTimeCustomButton extends Button {

    public PrayerTimeCustomButton(Context context) {
        super(context);
        init();
    }

    public PrayerTimeCustomButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PrayerTimeCustomButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        // Null text becomes an empty string. The NORMAL span covers the whole length, so empty
        // text gets a zero-length span.
        SpannableString spanStr = new SpannableString(text == null ? "" : text);
        spanStr.setSpan(new StyleSpan(Typeface.NORMAL), 0, spanStr.length(), 0);
        super.setText(spanStr, type);
    }

    @Override
    public void setTypeface(Typeface tf, int style) {
        if (style == Typeface.BOLD) {
        	
        	// Roboto regular with subpixel and fake bold flags stands in for bold
        	
            super.setTypeface(Typeface.createFromAsset(getContext().getAssets(), "fonts/Roboto-Regular.ttf"), style);
            super.setPaintFlags(super.getPaintFlags() | Paint.SUBPIXEL_TEXT_FLAG | Paint.FAKE_BOLD_TEXT_FLAG);
        } else {
            super.setTypeface(Typeface.createFromAsset(getContext().getAssets(), "fonts/Roboto-Regular.ttf"), style);
        }
    }
}
