/*
 * Button that replaces every two-argument typeface request with a Roboto font loaded from app
 * assets. It also wraps all text in a spannable that carries a normal-style span. The bold branch
 * adds fake-bold and subpixel paint flags on top of the bold font file.
 */
package com.samsung.msci.aceh.module.quran.view.ui;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.TextView;

public class QuranCustomButton extends Button {
    public QuranCustomButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public QuranCustomButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public QuranCustomButton(Context context) {
        super(context);
        init();
    }

    private void init() {
    }

    /**
     * The tf argument is ignored, and the font is chosen from style alone. Any style other than
     * BOLD, italic included, gets the regular file, and the style value is still passed on to
     * TextView.
     */
    @Override
    public void setTypeface(Typeface tf, int style) {
        if (style == Typeface.BOLD) {
            super.setTypeface(Typeface.createFromAsset(this.getContext()
                    .getAssets(), "fonts/Roboto-Bold.ttf"), style);
            // Paint flags are only ever added here; the else branch does not clear them.
            super.setPaintFlags(super.getPaintFlags() | Paint.SUBPIXEL_TEXT_FLAG
                    | Paint.FAKE_BOLD_TEXT_FLAG);
        } else {
            super.setTypeface(Typeface.createFromAsset(this.getContext()
                    .getAssets(), "fonts/Roboto-Regular.ttf"), style);
        }
    }

    @Override
    public void setText(CharSequence text, TextView.BufferType type) {
        // Null text becomes an empty string before wrapping. The NORMAL span then covers the whole
        // text, for example 0 to 5 for a five-character label.
        SpannableString spannableString = new SpannableString(text == null ? "" : text);
        StyleSpan boldSpan = new StyleSpan(Typeface.NORMAL);
        spannableString.setSpan(boldSpan, 0, spannableString.length(), 0);
        super.setText(spannableString, type);
    }
}
