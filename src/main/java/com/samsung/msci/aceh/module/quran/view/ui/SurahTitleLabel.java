/*
 * A TextView that loads a Times font from the app assets in both constructors and applies it, so
 * every instance renders in that face without extra setup.
 */
package com.samsung.msci.aceh.module.quran.view.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class SurahTitleLabel extends TextView {
    public SurahTitleLabel(Context context) {
        super(context);
        init(context,null);
    }

    public SurahTitleLabel(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context,attrs);

    }

    private void init(Context context, AttributeSet attrs){
        // The asset is read again for each label created, because the typeface is not cached.
        Typeface tf = Typeface.createFromAsset(context.getAssets(), "font/Times__0.TTF");
        setTypeface(tf);
    }

    /**
     * Only delegates to the superclass and adds no behaviour.
     */
    @Override
    public void setTypeface(Typeface tf) {
        super.setTypeface(tf);
    }
}
