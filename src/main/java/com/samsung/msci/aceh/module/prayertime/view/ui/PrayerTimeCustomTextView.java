/*
 * TextView that uses RobotoCondensed-Regular from assets and an emboss mask filter. Above API 11
 * it switches to a software layer, since hardware-accelerated drawing does not render mask
 * filters. The filter is skipped when the screen size class is small.
 */
package com.samsung.msci.aceh.module.prayertime.view.ui;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.EmbossMaskFilter;
import android.graphics.Typeface;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.TextView;

public class PrayerTimeCustomTextView extends TextView {

	public PrayerTimeCustomTextView(Context context) {
		super(context);
		init(context, null);
	}

	public PrayerTimeCustomTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	private void init(Context context, AttributeSet attrs) {
		Typeface mFont = Typeface.createFromAsset(context.getAssets(), "fonts/RobotoCondensed-Regular.ttf");
		setTypeface(mFont);
		// Light direction (0, -1, 0.5), ambient 0.6, specular 2, blur radius 1.
		EmbossMaskFilter filter = new EmbossMaskFilter(new float[] { 0f, -1f, 0.5f }, 0.6f, 2, 1.0f);

		if (Build.VERSION.SDK_INT > 11) {
			setLayerType(LAYER_TYPE_SOFTWARE, null);
		}

		// no emboss effect on small screens
		if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) != Configuration.SCREENLAYOUT_SIZE_SMALL) {
			getPaint().setMaskFilter(filter);
		}
	}
	
	/**
	 * Only delegates to the superclass.
	 */
	@Override
	public void setTypeface(Typeface tf) {
		super.setTypeface(tf);
	}
}
