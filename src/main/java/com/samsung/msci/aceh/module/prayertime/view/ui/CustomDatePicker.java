package com.samsung.msci.aceh.module.prayertime.view.ui;

import android.content.Context;
import android.util.AttributeSet;

/**
 * One spinner of the date picker (day, month or year), drawn as a CustomNumberPicker.
 */
public class CustomDatePicker extends CustomNumberPicker {

	public CustomDatePicker(Context context) {
		super(context);
	}

	public CustomDatePicker(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CustomDatePicker(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
