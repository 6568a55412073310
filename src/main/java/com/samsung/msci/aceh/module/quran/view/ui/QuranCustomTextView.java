/*
 * Text view that draws with Roboto Medium from app assets. On screens outside the small size
 * class, it adds an embossed look through a mask filter on its paint.
 */
package com.samsung.msci.aceh.module.quran.view.ui;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.EmbossMaskFilter;
import android.graphics.Typeface;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

public class QuranCustomTextView extends TextView {

    public QuranCustomTextView(Context context) {
        super(context);
        init(context, null);
    }

    public QuranCustomTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        final Typeface typeface = Typeface
                .createFromAsset(context.getAssets(), "fonts/Roboto-Medium.ttf");
        setTypeface(typeface);

        // Add embossed effect
        int scrCfg = getResources().getConfiguration().screenLayout;
        // Small screens skip the emboss; every other size class, including an undefined one, gets
        // it.
        if ((scrCfg & Configuration.SCREENLAYOUT_SIZE_MASK) != Configuration.SCREENLAYOUT_SIZE_SMALL) {
            EmbossMaskFilter emboss = new EmbossMaskFilter(new float[] {
                    0f, -1f, 0.5f
            }, 0.6f, 2f, 1f); /* light source, ambient, specular, blur */

            Integer sdk = Build.VERSION.SDK_INT;
            // From API 11 up, the view is switched to a software layer before the filter is set,
            // because hardware rendering does not apply mask filters. Below 11, no filter is set
            // at all.
            if (sdk >= 11) {
                setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                getPaint().setMaskFilter(emboss);
            }
        }
    }

    /**
     * Only forwards to TextView.
     */
    @Override
    public void setTypeface(Typeface tf) {
        super.setTypeface(tf);
    }
}
