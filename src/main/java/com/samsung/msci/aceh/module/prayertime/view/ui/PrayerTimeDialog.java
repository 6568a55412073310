/*
 * Titleless themed dialog built from dialog_prayertime that closes on an outside touch. The
 * constructor finds the message text, the title, three buttons and a checkbox, then gives all of
 * them one shared Roboto-Regular typeface. It also puts a rounded background on the window.
 * Callers fill texts and attach listeners through the getters. The setters only swap the stored
 * reference and do not change what the layout shows.
 */
package com.samsung.msci.aceh.module.prayertime.view.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.samsung.msci.aceh.module.prayertime.R;

public class PrayerTimeDialog extends Dialog {

	private TextView textViewDialog, title;

	private Button buttonA;

	private Button buttonB;

	private Button buttonC;

	private CheckBox checkBox;

	public PrayerTimeDialog(Context context) {
		super(context, R.style.CustomPrayerTimeDialogTheme);
		// Must come before setContentView, or the framework throws AndroidRuntimeException.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_prayertime);
		setCanceledOnTouchOutside(true);

		// The asset is loaded once and shared by the three buttons and the checkbox.
		Typeface regularTypeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/Roboto-Regular.ttf");

		textViewDialog = (TextView) findViewById(R.id.tv_prayertime_dialog);
		title = (TextView) findViewById(R.id.qibla_gps_status_title);

		buttonA = (Button) findViewById(R.id.bt_prayertime_a);
		buttonA.setTypeface(regularTypeface, Typeface.NORMAL);
		buttonB = (Button) findViewById(R.id.bt_prayertime_b);
		buttonB.setTypeface(regularTypeface, Typeface.NORMAL);
		buttonC = (Button) findViewById(R.id.bt_prayertime_c);
		buttonC.setTypeface(regularTypeface, Typeface.NORMAL);

		checkBox = (CheckBox) findViewById(R.id.cb_prayertime);
		checkBox.setTypeface(regularTypeface);

		// Replacing the window background lets the rounded drawable show instead of the theme's
		// background.
		Drawable d = context.getResources().getDrawable(R.drawable.rounded_bg_softgreen);

		getWindow().setBackgroundDrawable(d);
	}

	public TextView getTitleView() {
		return title;
	}

	public Button getButtonA() {
		return buttonA;
	}

	/**
	 * Replaces only the field. Later getButtonA calls return the new object, but the inflated
	 * button stays in the dialog.
	 */
	public void setButtonA(Button buttonA) {
		this.buttonA = buttonA;
	}

	public Button getButtonB() {
		return buttonB;
	}

	public void setButtonB(Button buttonB) {
		this.buttonB = buttonB;
	}

	public Button getButtonC() {
		return buttonC;
	}

	public void setButtonC(Button buttonC) {
		this.buttonC = buttonC;
	}

	public TextView getTextViewDialog() {
		return textViewDialog;
	}

	public void setTextViewDialog(TextView textViewDialog) {
		this.textViewDialog = textViewDialog;
	}

	public CheckBox getCheckBox() {
		return checkBox;
	}

	public void setCheckBox(CheckBox checkBox) {
		this.checkBox = checkBox;
	}
}
