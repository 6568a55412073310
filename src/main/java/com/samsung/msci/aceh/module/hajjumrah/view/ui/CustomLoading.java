package com.samsung.msci.aceh.module.hajjumrah.view.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * Indeterminate loading indicator of the first Hajj screen; shown and hidden through its
 * visibility.
 */
public class CustomLoading extends ProgressBar {

	public CustomLoading(Context context) {
		super(context);
		setIndeterminate(true);
	}

	public CustomLoading(Context context, AttributeSet attrs) {
		super(context, attrs);
		setIndeterminate(true);
	}
}
