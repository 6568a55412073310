/*
 * A TextView that turns on subpixel text positioning when constructed and sends every two-argument
 * setTypeface call to the bundled Roboto-Regular asset, ignoring the typeface passed in. Each
 * constructor calls applyDefaults after the superclass constructor, so the flag is added on top of
 * the flags the base setup left.
 */
package com.samsung.msci.aceh.features.prayertime.presentation.ui.component;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class CustomTextView extends TextView {

    public CustomTextView(Context context) {

        super(context);
        applyDefaults(context, null, 0);
    }

    public CustomTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyDefaults(context, attrs, 0);
    }

    public CustomTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyDefaults(context, attrs, defStyleAttr);
    }

    private void applyDefaults(Context context, AttributeSet attrs, int defStyleAttr) {

        // ORing keeps the existing paint flags instead of replacing them.
        setPaintFlags(getPaintFlags() | Paint.SUBPIXEL_TEXT_FLAG);



    }

    @Override
    public void setTypeface(Typeface tf, int style) {
        if (style == Typeface.BOLD) {
            // The mask isolates the screen size class from the other screenLayout bits. Only the
            // small class keeps the BOLD style; on other sizes a bold request gets the plain face.
            int size = getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
            if (size == Configuration.SCREENLAYOUT_SIZE_SMALL) {
            	
            	// Roboto regular is used for bold text on small screens
            	
                super.setTypeface(Typeface.createFromAsset(getContext().getAssets(), "fonts/Roboto-Regular.ttf"), Typeface.BOLD);
            } else {
                super.setTypeface(Typeface.createFromAsset(getContext().getAssets(), "fonts/Roboto-Regular.ttf"));
            }
        } else {
            super.setTypeface(Typeface.createFromAsset(getContext().getAssets(), "fonts/Roboto-Regular.ttf"));
        }
    }
}
