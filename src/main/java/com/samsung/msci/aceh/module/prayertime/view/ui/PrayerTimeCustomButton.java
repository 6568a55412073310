/*
 * Button that ignores the typeface it is given and always loads Roboto-Regular from assets. Style
 * 1 is faked as bold through paint flags. All text set on it is wrapped in a span with normal
 * style covering the whole string.
 */
package com.samsung.msci.aceh.module.prayertime.view.ui;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.TextView;

public class PrayerTimeCustomButton extends Button {

	public PrayerTimeCustomButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public PrayerTimeCustomButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public PrayerTimeCustomButton(Context context) {
		super(context);
		init();
	}

	private void init() {

	}

	@Override
	public void setTypeface(Typeface tf, int style) {
		// 1 is Typeface.BOLD. The regular font is kept and FAKE_BOLD_TEXT_FLAG is OR-ed into the
		// existing flags.
		if (style == 1) {
			Typeface boldTypeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/Roboto-Regular.ttf");
			super.setTypeface(boldTypeface, style);
			super.setPaintFlags(super.getPaintFlags() | Paint.SUBPIXEL_TEXT_FLAG | Paint.FAKE_BOLD_TEXT_FLAG);
		} else {

			Typeface regular = Typeface.createFromAsset(getContext().getAssets(), "fonts/Roboto-Regular.ttf");
			super.setTypeface(regular, style);
		}

	}

	@Override
	public void setText(CharSequence text, TextView.BufferType type) {
		// Null becomes an empty string, and the span covers the full length.
		Spannable span = new SpannableString(text == null ? "" : text);
		span.setSpan(new StyleSpan(Typeface.NORMAL), 0, span.length(), 0);
		super.setText(span, type);
	}

}
