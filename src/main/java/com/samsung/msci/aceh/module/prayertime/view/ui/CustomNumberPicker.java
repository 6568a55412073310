/*
 * Draws a custom number wheel on top of the state kept by ExtendableNumberPicker. Wheel state 0
 * draws nothing. State 2 builds a fresh five-slot window around the current value and draws it row
 * by row. While the show-input-controls animator runs, the rows shift down and the view takes
 * taller layout params once, with isHeightChanged guarding against repeats. When the animator is
 * idle, the params captured at first draw in mParams are put back and the two selection dividers
 * are drawn.
 */
package com.samsung.msci.aceh.module.prayertime.view.ui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.samsung.msci.aceh.module.prayertime.R;

/**
 * A view for selecting a number
 */
public class CustomNumberPicker extends ExtendableNumberPicker {

	/**
	 * Set once the taller params are applied during an animation run, so onDraw applies them only
	 * once; cleared on every idle draw.
	 */
	boolean isHeightChanged = false;
	/**
	 * The params captured the first time this instance is drawn; this instance restores them
	 * when the animation stops.
	 */
	ViewGroup.LayoutParams mParams;

	/**
	 * Only delegates to the superclass.
	 */
	@Override
	protected void setSelectorPaintAlpha(int paintAlpha) {
		super.setSelectorPaintAlpha(paintAlpha);
	}

	public CustomNumberPicker(Context context) {
		super(context);
	}

	public CustomNumberPicker(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CustomNumberPicker(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Returns before canvas.save(), so there is nothing to restore on this path.
		if (mSelectorWheelState == 0) {
			return;
		}
		// Captured on the first drawn frame only, so the later setLayoutParams calls never
		// overwrite the params that the idle branch restores.
		if (mParams == null)
			mParams=  getLayoutParams();
		
		float x = (getRight() - getLeft()) / 2.0f;
		float y = mCurrentScrollOffset;

		// draw the selector wheel
		int[] selectorIndices = mSelectorIndices;
		// in wheel state 1 one row is clipped off at the top and at the bottom
		boolean clipEdges = mSelectorWheelState == 1;
		// restoreToCount at the end undoes the clip below whichever branch runs.
		int restoreCount = canvas.save();
		if (clipEdges) {
			Rect clipBounds = canvas.getClipBounds();
			// For example, clip bounds 0..300 with an element height of 60 become 60..240.
			clipBounds.inset(0, mSelectorElementHeight);
			canvas.clipRect(clipBounds);
		}

		// The cast throws ClassCastException if the parent is not a LinearLayout.
		android.widget.LinearLayout parent = (LinearLayout) getParent();

		if (mShowInputControlsAnimator.isRunning()) {
			y += dpToPx(35);
			if (!isHeightChanged && mInputText.getVisibility() != View.VISIBLE) {
				// New height is the measured height plus twice the input text height, with a
				// negative top margin.
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(getWidth(), getMeasuredHeight() + mInputText.getHeight() * 2);
				params.topMargin = -dpToPx(5);
				parent.setPadding(0, 0, dpToPx(10), 0);
				setLayoutParams(params);
				parent.bringToFront();
				isHeightChanged = true;
			}
		} else {
			((android.widget.LinearLayout.LayoutParams) getLayoutParams()).setMargins(0, 0, 0, 0);
			parent.setPadding(0, dpToPx(30), dpToPx(10), 0);
			this.setLayoutParams(mParams);
			isHeightChanged = false;
		}
		mInputText.setEnabled(false);
		mInputText.setHighlightColor(getContext().getResources().getColor(android.R.color.transparent));
		// Only wheel state 2 draws any numbers.
		if (mSelectorWheelState == 2) {
			Paint paint = new Paint();
			paint.setColor(getContext().getResources().getColor(R.color.dark_blue));
			// drawPaint fills the whole clip with this translucent colour, and it runs once for
			// each drawn row.
			paint.setAlpha(50);

			mSelectorWheelPaint.setColor(Color.WHITE);
			mSelectorWheelPaint.setAlpha(255);
			mSelectorWheelPaint.setStyle(Paint.Style.FILL);

			// Index 2 is the middle of the five slots, so that slot holds the current value.
			int midPoint = 2;

			// Placeholders only; initializeSelectorWheelIndices overwrites every slot.
			selectorIndices = new int[] { Integer.MIN_VALUE, Integer.MIN_VALUE, Integer.MIN_VALUE, Integer.MIN_VALUE,
					Integer.MIN_VALUE };

			selectorIndices = initializeSelectorWheelIndices(selectorIndices, midPoint);
			for (int i = 0; i < selectorIndices.length; i++) {
				int selectorIndex = selectorIndices[i];
				String scrollSelectorValue = mSelectorIndexToStringCache.get(selectorIndex);
				// While the input text is visible, the middle row is skipped so the text field
				// shows the current value instead.
				if(i==2 && mInputText.getVisibility() == View.VISIBLE) 
				{
					// Do Nothing  
				} else {
					canvas.drawPaint(paint);
					canvas.drawText(scrollSelectorValue, x, y, mSelectorWheelPaint);
				}
				// y advances for skipped rows too, so the row spacing stays fixed.
				y += mSelectorElementHeight;
			}
		}

		if (mSelectionDivider != null && !mShowInputControlsAnimator.isRunning()) {

			// Example: 5 rows, mTextSize 40, view height 400. Total is 200, spare space is 200
			// over 4 gaps, and padding is (int)(50 + 0.5) = 50.
			int totalRowValueHeight = selectorIndices.length * mTextSize;
			int distributedVerticalSpace = getBottom() - getTop() - totalRowValueHeight;
			int distributedVerticalSpaceItemCount = selectorIndices.length - 1;
			int totalVerticalRowPadding = (int) ((float) distributedVerticalSpace
					/ (float) distributedVerticalSpaceItemCount + 0.5f);

			int bottomOfTopSelectionDivider = (getHeight() - mTextSize - totalVerticalRowPadding - mSelectionDividerHeight) / 2
					- dpToPx(5);
			int topOfBottomSelectionDivider = bottomOfTopSelectionDivider + mSelectionDividerHeight;

			mSelectionDivider.setBounds(
					0,
					bottomOfTopSelectionDivider,
					getRight(),
					bottomOfTopSelectionDivider + mSelectionDividerHeight);
			mSelectionDivider.draw(canvas);

			topOfBottomSelectionDivider = topOfBottomSelectionDivider + mTextSize + totalVerticalRowPadding + dpToPx(8);
			mSelectionDivider.setBounds(
					0,
					topOfBottomSelectionDivider,
					getRight(),
					topOfBottomSelectionDivider + mSelectionDividerHeight);
			mSelectionDivider.draw(canvas);
		}

		canvas.restoreToCount(restoreCount);
	}

	/**
	 * Fills the passed array in place and returns it. The string cache is cleared first, so
	 * afterwards it holds only these values. Example: value 7 with midPoint 2 gives 5, 6, 7, 8, 9,
	 * and indices are wrapped only when mWrapSelectorWheel is set.
	 */
	private int[] initializeSelectorWheelIndices(int[] mSelectorIndices2, int midPoint) {
		mSelectorIndexToStringCache.clear();
		int[] selectorIndices = mSelectorIndices2;
		int current = getValue();
		for (int i = 0; i < selectorIndices.length; i++) {
			int selectorIndex = current + (i - midPoint);
			if (mWrapSelectorWheel) {
				selectorIndex = getWrappedSelectorIndex(selectorIndex);
			}
			selectorIndices[i] = selectorIndex;
			ensureCachedScrollSelectorValue(selectorIndices[i]);
		}
		mInputText.setHighlightColor(getContext().getResources().getColor(android.R.color.transparent));
		return selectorIndices;
	}

	/**
	 * Rounds half up. For example, 35 dp at density 1.5 gives 52.5 + 0.5, which is 53 px.
	 */
	private int dpToPx(int dp) {
		Resources r = getContext().getResources();

		int px = (int) (dp * r.getDisplayMetrics().density + 0.5);
		return px;
	}
}
