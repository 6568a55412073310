/*
 * A TextView that turns on subpixel text rendering when built and overrides the two-argument
 * setTypeface so that each call loads Roboto-Regular from the assets in place of the typeface
 * passed in. Only the style argument chooses a branch: bold on a small screen passes an explicit
 * NORMAL style, and every other case uses the one-argument setter.
 */
package com.samsung.msci.aceh.features.quran.presentation.ui.component.textView;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class CustomTextView extends TextView {

    public CustomTextView(Context context) {
        super(context);
        initTextFlags(context, null, 0);
    }

    public CustomTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initTextFlags(context, attrs, 0);
    }

    public CustomTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initTextFlags(context, attrs, defStyle);
    }

    private void initTextFlags(Context context, AttributeSet attrs, int defStyle) {
        // Enable subpixel text rendering
        setPaintFlags(getPaintFlags() | Paint.SUBPIXEL_TEXT_FLAG);
    }

    @Override
    public void setTypeface(Typeface tf, int style) {
        // The tf argument is never read. Each branch creates a new Typeface from the asset file on
        // every call.
        if (style == Typeface.BOLD) {
            // The mask keeps the low four bits of screenLayout, which hold the screen-size class
            // compared below.
            int screenSize = getResources().getConfiguration().screenLayout & 0x0000000f;
            if (screenSize == Configuration.SCREENLAYOUT_SIZE_SMALL) {
                // Small screen - use regular instead of bold
                super.setTypeface(Typeface.createFromAsset(getContext().getAssets(), "fonts/Roboto-Regular.ttf"), Typeface.NORMAL);
            } else {
                // Other screens - regular font without a style
                super.setTypeface(Typeface.createFromAsset(getContext().getAssets(), "fonts/Roboto-Regular.ttf"));
            }
        } else {
            // Non-bold style - regular font without a style
            super.setTypeface(Typeface.createFromAsset(getContext().getAssets(), "fonts/Roboto-Regular.ttf"));
        }
    }
}
