/*
 * Text view that loads a font from the app's font asset folder in both constructors. Because init
 * runs after super, this font replaces any typeface set through XML attributes.
 */
package com.samsung.msci.aceh.module.quran.view.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class QuranCustomLabel extends TextView {

    public QuranCustomLabel(Context context) {
        super(context);
        init(context, null);
    }

    public QuranCustomLabel(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    /**
     * attrs is accepted but not read, and the asset is loaded again for every new label.
     */
    private void init(Context context, AttributeSet attrs) {
        final Typeface typeface = Typeface.createFromAsset(context.getAssets(),
                "font/Times__0.TTF");
        setTypeface(typeface);
    }

    /**
     * Only forwards to TextView.
     */
    @Override
    public void setTypeface(Typeface tf) {
        super.setTypeface(tf);
    }
}
