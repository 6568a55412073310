/*
 * Text view that always draws with the Roboto Medium asset font, whatever typeface is requested,
 * and turns its text black when italic is asked for.
 */
package com.samsung.msci.aceh.module.quran.view.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class QuranCustomFixedLabel extends TextView {

    public QuranCustomFixedLabel(Context context) {
        super(context);
    }

    public QuranCustomFixedLabel(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setTypeface(Typeface tf, int style) {
        // Only ITALIC keeps the style and sets black text; bold or bold-italic fall to the else
        // branch and get the plain medium font with no style.
        if (style == Typeface.ITALIC) {
            super.setTypeface(Typeface.createFromAsset(this.getContext()
                    .getAssets(), "fonts/Roboto-Medium.ttf"), Typeface.ITALIC);
             super.setTextColor(Color.BLACK);
        } else {
            super.setTypeface(Typeface.createFromAsset(this.getContext()
                    .getAssets(), "fonts/Roboto-Medium.ttf"));
        }
    }
}
