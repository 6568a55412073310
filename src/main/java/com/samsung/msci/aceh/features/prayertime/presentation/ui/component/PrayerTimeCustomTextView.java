/*
 * A TextView that, when constructed, switches to the bundled Roboto Condensed font and, on every
 * screen size but small, draws its text embossed. The software layer is set on all sizes, since
 * mask filters such as emboss are not applied under hardware acceleration.
 */
package com.samsung.msci.aceh.features.prayertime.presentation.ui.component;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.EmbossMaskFilter;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

public class PrayerTimeCustomTextView extends TextView {

    public PrayerTimeCustomTextView(Context context) {
        super(context);
        applyStyle(context,null);
    }

    public PrayerTimeCustomTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyStyle(context,attrs);
    }

    private void applyStyle(Context context, AttributeSet attrs){
        this.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/RobotoCondensed-Regular.ttf"));
        // Light comes from direction (0, -1, 0.5), with ambient 0.6, specular 2 and blur radius 1.
        EmbossMaskFilter emboss = new EmbossMaskFilter(new float[]{0, -1,.5f}, 0.6f, 2, 1);
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        if ((getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) != Configuration.SCREENLAYOUT_SIZE_SMALL) {
            getPaint().setMaskFilter(emboss);
        }
    }

    @Override
    public void setTypeface(Typeface tf) {
        super.setTypeface(tf);
    }
}
