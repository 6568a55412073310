/*
 * Wrapper that shows a non-cancelable AlertDialog built from the custom_spinner_progress_dialog
 * layout with a message, and keeps a single dialog per wrapper for the given activity.
 */
package com.samsung.msci.aceh.module.quran.view.ui;

import android.app.Activity;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.samsung.msci.aceh.module.quran.R;
import com.samsung.msci.aceh.features.quran.presentation.ui.component.textView.CustomTextView;

public class QuranCustomSpinnerProgressDialog {
	private AlertDialog dialog;
    Activity parent;
	
	public QuranCustomSpinnerProgressDialog(Activity parent) {
		this.parent = parent;
	}

	public void showDialog(String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(parent);
		View v = View.inflate(parent, R.layout.custom_spinner_progress_dialog, null);
		CustomTextView set_dialog = (CustomTextView) v.findViewById(R.id.tv_custom_spinner_progress_dialog);
		set_dialog.setText(message);
		builder.setView(v);
		builder.setCancelable(false);
		// Any dialog already showing is dismissed before the new one replaces the field, so
		// repeated calls leave only the latest dialog on screen.
		dismissDialog();
		dialog = builder.create();
		dialog.show();
    }
	
	public void dismissDialog() {
		if(dialog!=null) {
			dialog.dismiss();
		}
	}

	/**
	 * False before the first showDialog and after the dialog is dismissed.
	 */
	public boolean isShowing() {
		return ((dialog!=null) && (dialog.isShowing()));
	}
}
