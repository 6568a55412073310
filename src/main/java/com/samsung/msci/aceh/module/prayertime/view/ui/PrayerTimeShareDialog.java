/*
 * Titleless dialog built from dialog_share_prayertime with the default dialog theme, closing on an
 * outside touch. The constructor finds the text, three buttons, a checkbox, a share image, a
 * header image and a RelativeLayout. The buttons get Roboto-Medium in bold style, and the checkbox
 * gets the same font. The window background is a rounded drawable, and callers reach every view
 * through the getters. The setters only change the stored reference.
 */
package com.samsung.msci.aceh.module.prayertime.view.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.samsung.msci.aceh.module.prayertime.R;

public class PrayerTimeShareDialog extends Dialog {

	private TextView textViewDialog;

	private Button buttonA;

	private Button buttonB;

	private Button buttonC;

	private CheckBox checkBox;
	
	private ImageView ivShare;

	private RelativeLayout rlSharable;
	
	private ImageView iv_share_header;


	/**
	 * Returns the image view found by id in the constructor.
	 */
	public ImageView getIvShare() {
		return ivShare;
	}

	public void setIvShare(ImageView ivShare) {
		this.ivShare = ivShare;
	}

	public PrayerTimeShareDialog(Context context) {
		super(context);
		// Must run before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_share_prayertime);
		setCanceledOnTouchOutside(true);
		// Roboto-Medium is loaded here and shared by the buttons and the checkbox.
		Typeface regularTypeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/Roboto-Medium.ttf");
		textViewDialog = (TextView) findViewById(R.id.tv_prayertime_dialog);
		buttonA = (Button) findViewById(R.id.bt_prayertime_share_a);
		// TextView.setTypeface(tf, style) fakes bold when the given font lacks a bold face.
		buttonA.setTypeface(regularTypeface, Typeface.BOLD);
		buttonB = (Button) findViewById(R.id.bt_prayertime_share_b_dialog_share);
		buttonB.setTypeface(regularTypeface, Typeface.BOLD);
		// These ids match those in PrayerTimeDialog. If the share layout lacks one, findViewById
		// returns null and the following setTypeface call throws NullPointerException.
		buttonC = (Button) findViewById(R.id.bt_prayertime_c);
		buttonC.setTypeface(regularTypeface, Typeface.BOLD);
		checkBox = (CheckBox) findViewById(R.id.cb_prayertime);
		checkBox.setTypeface(regularTypeface);
		ivShare = (ImageView) findViewById(R.id.iv_prayertime_share);
		iv_share_header=(ImageView)findViewById(R.id.iv_share_header);
		rlSharable=(RelativeLayout)findViewById(R.id.rl_sharable);

		// Replacing the window background lets the rounded drawable show.
		Drawable d = context.getResources().getDrawable(R.drawable.rounded_bg_softgreen);

		getWindow().setBackgroundDrawable(d);

	}

	public Button getButtonA() {
		return buttonA;
	}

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

	/**
	 * Returns the RelativeLayout with id rl_sharable that was found in the constructor.
	 */
	public RelativeLayout getRlSharable() {
		return rlSharable;
	}

	public void setRlSharable(RelativeLayout rlSharable) {
		this.rlSharable = rlSharable;
	}

	public ImageView getIv_share_header() {
		return iv_share_header;
	}

	public void setIv_share_header(ImageView iv_share_header) {
		this.iv_share_header = iv_share_header;
	}

}
