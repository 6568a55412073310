/*
 * A TextView that loads the "font/Times__0.TTF" asset in each constructor and applies it through
 * setTypeface. That override only forwards to TextView, so a later call can still replace the
 * font.
 */
package com.samsung.msci.aceh.features.quran.presentation.ui.component.textView;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class QuranCustomLabel extends TextView {
    
    public QuranCustomLabel(Context context) {
        super(context);
        applyCustomFont(context, null);
    }
    
    public QuranCustomLabel(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyCustomFont(context, attrs);
    }
    
    private void applyCustomFont(Context context, AttributeSet attrs) {
        Typeface customFont = Typeface.createFromAsset(context.getAssets(), "font/Times__0.TTF");
        setTypeface(customFont);
    }
    
    @Override
    public void setTypeface(Typeface tf) {
        super.setTypeface(tf);
    }
}
