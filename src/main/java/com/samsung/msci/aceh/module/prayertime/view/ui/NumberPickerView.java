/*
 * Compound control that inflates a layout holding a number text and minus and plus buttons, and
 * attaches the layout to itself. The value lives only as text in textNumber. getValue parses it
 * and setValue writes it. Each click first resets both buttons to normal, then steps the value by
 * one within [minValue, maxValue]. When the new value lands on a bound, that button is marked
 * selected and given the disabled background.
 */
package com.samsung.msci.aceh.module.prayertime.view.ui;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.samsung.msci.aceh.features.prayertime.presentation.ui.component.CustomTextView;
import com.samsung.msci.aceh.module.prayertime.R;

public class NumberPickerView extends LinearLayout implements View.OnClickListener
{
	private CustomTextView textNumber;

	private PrayerTimeCustomButton btMinus;

	private PrayerTimeCustomButton btPlus;
	
	/**
	 * Defaults allow -10 through 10. The setters below do not re-clamp the displayed value.
	 */
	private int minValue = -10;

	private int maxValue = 10;

	
	/**
	 * This is the only constructor, so instances need an AttributeSet, as when inflated from XML.
	 */
	public NumberPickerView(Context context, AttributeSet attrs) {
		super(context, attrs);

		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.layout_numberpicker, this);

		textNumber = (CustomTextView) view.findViewById(R.id.tv_prayertime_numberpicker);

		btMinus = (PrayerTimeCustomButton) view.findViewById(R.id.bt_prayertime_numberpicker_minus);
		btMinus.setOnClickListener(this);

		btPlus = (PrayerTimeCustomButton) view.findViewById(R.id.bt_prayertime_numberpicker_plus);
		btPlus.setOnClickListener(this);
	}

	public CustomTextView getTextNumber() {
		return textNumber;
	}

	public PrayerTimeCustomButton getBtMinus() {
		return btMinus;
	}

	public PrayerTimeCustomButton getBtPlus() {
		return btPlus;
	}

	/**
	 * Returns the input unchanged past the bound: "10" with max 10 stays "10". parseInt throws
	 * NumberFormatException for non-integer text.
	 */
	private String incrementNumberPicker(String value, int maxValue) {
		int val = (Integer.parseInt(value) + 1);
		if (val > maxValue)
			val = Integer.parseInt(value);
		return String.valueOf(val);
	}

	/**
	 * Example: "-9" with min -10 gives "-10", and a second click keeps "-10".
	 */
	private String decrementNumberPicker(String value, int minValue) {
		int val = (Integer.parseInt(value) - 1);
		if (val < minValue)
			val = Integer.parseInt(value);
		return String.valueOf(val);
	}

	@Override
	public void onClick(View v) {
		// Resetting both buttons on every click clears a bound state once the value moves away
		// from that bound.
		btMinus.setBackgroundResource(R.drawable.prayertime_button_numberpicker);
		btPlus.setBackgroundResource(R.drawable.prayertime_button_numberpicker);

		btMinus.setSelected(false);
		btPlus.setSelected(false);

		// setActivated exists only from Honeycomb on.
		if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
			btMinus.setActivated(false);
			btPlus.setActivated(false);
		}

		if (v.getId() == R.id.bt_prayertime_numberpicker_minus) {
			String val = decrementNumberPicker(textNumber.getText().toString(), getMinValue());
			textNumber.setText(val);

			// The disabled look is only visual. A further click runs again and keeps the value at
			// the bound.
			if (Integer.parseInt(val) == getMinValue()) {
				btMinus.setSelected(true);
				btMinus.setBackgroundResource(R.drawable.prayertime_button_numberpicker_disabled);
			}

		} else if (v.getId() == R.id.bt_prayertime_numberpicker_plus) {
			String val = incrementNumberPicker(textNumber.getText().toString(), getMaxValue());
			textNumber.setText(val);
			if (Integer.parseInt(val) == getMaxValue()) {
				btPlus.setSelected(true);
				btPlus.setBackgroundResource(R.drawable.prayertime_button_numberpicker_disabled);
			}
		}
	}
	

	public int getMinValue()
	{
		return minValue;
	}

	public void setMinValue(int minValue)
	{
		this.minValue = minValue;
	}

	public int getMaxValue()
	{
		return maxValue;
	}

	public void setMaxValue(int maxValue)
	{
		this.maxValue = maxValue;
	}

	// Values
	public void setValue(int value)
	{
		textNumber.setText(String.valueOf(value));
	}
	
	public int getValue()
	{
		// Throws NumberFormatException if the text is not a plain integer.
		return Integer.parseInt(textNumber.getText().toString());
	}

}
