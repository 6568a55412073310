/*
 * ProgressDialog that swaps in its own layout when created and shows an optional message in that
 * layout's text view. getInstance goes through the private constructor with no message, so the
 * layout's text stays. The public constructor takes a theme and a message.
 */
package com.samsung.msci.aceh.module.prayertime.view.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;

import com.samsung.msci.aceh.features.prayertime.presentation.ui.component.CustomTextView;
import com.samsung.msci.aceh.module.prayertime.R;

public class PrayertimeCustomSpinnerProgress extends ProgressDialog {

	private CustomTextView tvSpinnerDialog;

	/**
	 * Kept until onCreate, because the text view exists only after setContentView.
	 */
	private String message;

	private PrayertimeCustomSpinnerProgress(Context context) {
		super(context);

	}

	/**
	 * Builds a new dialog on every call; nothing is cached.
	 */
	public static PrayertimeCustomSpinnerProgress getInstance(Context context) {
		return new PrayertimeCustomSpinnerProgress(context);
	}

	public PrayertimeCustomSpinnerProgress(Context context, int themeResId,
			CharSequence message) {
		super(context, themeResId);
		// Any CharSequence is stored as plain text; null keeps the layout's own text.
		this.message = message != null ? message.toString() : null;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs after super.onCreate so this layout replaces the ProgressDialog's own content.
		setContentView(R.layout.custom_spinner_progress_dialog_prayertime);
		tvSpinnerDialog = (CustomTextView) findViewById(R.id.tv_custom_spinner_progress_dialog);
		if (message != null)
			tvSpinnerDialog.setText(message);
	}
}
