/*
 * Verse text view that uses a font from the app's font asset folder and embosses the text on
 * screens outside the small size class. The emboss matches QuranCustomTextView, but here the
 * filter is applied at any API level; only the software layer switch depends on API 11.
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

public class QuranCustomTextViewVerse extends TextView {

    public QuranCustomTextViewVerse(Context context) {
        super(context);
        init(context, null);
    }

    public QuranCustomTextViewVerse(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        final Typeface typeface = Typeface
                .createFromAsset(context.getAssets(), "font/Times__0.TTF");
        setTypeface(typeface);

        int scrCfg = getResources().getConfiguration().screenLayout;
        // Only the size bits of screenLayout are compared: a normal or large screen gets the
        // emboss, a small one keeps plain text.
        if ((scrCfg & Configuration.SCREENLAYOUT_SIZE_MASK) != Configuration.SCREENLAYOUT_SIZE_SMALL) {
            // Light direction (0, -1, 0.5), ambient 0.6, specular 2 and blur radius 1, the same
            // values QuranCustomTextView uses.
            EmbossMaskFilter emboss = new EmbossMaskFilter(new float[] {
                    0f, -1f, 0.5f
            }, 0.6f, 2f, 1f);

            Integer sdk = Build.VERSION.SDK_INT;
            // The software layer is set from API 11 up; below that, the filter goes onto the paint
            // with no layer change.
            if (sdk >= 11) {
                setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            }
            getPaint().setMaskFilter(emboss);
        }
    }

    @Override
    public void setTypeface(Typeface tf) {
        super.setTypeface(tf);
    }
}
