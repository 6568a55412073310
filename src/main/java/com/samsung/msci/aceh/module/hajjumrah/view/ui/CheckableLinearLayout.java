/*
 * Adds a checked state to a LinearLayout and exposes it as state_checked in the drawable state, so
 * selector drawables switch along with it.
 */
package com.samsung.msci.aceh.module.hajjumrah.view.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.LinearLayout;

/**
 * LinearLayout that keeps a checked state and shows it through state_checked, so a selector
 * background can follow it.
 */
public class CheckableLinearLayout extends LinearLayout implements Checkable {

	private static final int[] CHECKED_STATE_SET = { android.R.attr.state_checked };
	private boolean checked;

	public CheckableLinearLayout(Context context) {
		super(context);
	}

	public CheckableLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CheckableLinearLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void setChecked(boolean checked) {
		// Refreshing only on a change avoids rebuilding the drawable state when the same value is
		// set again.
		if (this.checked != checked) {
			this.checked = checked;
			refreshDrawableState();
		}
	}

	@Override
	public boolean isChecked() {
		return checked;
	}

	@Override
	public void toggle() {
		setChecked(!checked);
	}

	@Override
	protected int[] onCreateDrawableState(int extraSpace) {
		// One extra slot is requested for state_checked, which mergeDrawableStates writes when the
		// view is checked; without it the merge has no room.
		final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
		if (isChecked()) {
			mergeDrawableStates(drawableState, CHECKED_STATE_SET);
		}
		return drawableState;
	}
}
