package com.samsung.msci.aceh.module.prayertime.view.ui;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.InputType;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

/**
 * A number picker whose selector wheel state is open to subclasses, so they can draw the wheel
 * their own way. The current value is shown in an input text in the middle; dragging up or down
 * turns the wheel (state 2, large) one value per row, and releasing it shows the input text again
 * (state 1, small). Values run from the minimum to the maximum, shown as numbers or as the
 * displayed values, and wrap around when the range is longer than the wheel.
 */
public class ExtendableNumberPicker extends LinearLayout {

	/**
	 * Told of every change of the value made by turning the wheel.
	 */
	public interface OnValueChangeListener {
		void onValueChange(ExtendableNumberPicker picker, int oldVal, int newVal);
	}

	protected static final int SELECTOR_WHEEL_ITEM_COUNT = 5;

	protected static final int SELECTOR_MIDDLE_ITEM_INDEX = SELECTOR_WHEEL_ITEM_COUNT / 2;

	protected static final int SELECTOR_WHEEL_STATE_NONE = 0;

	protected static final int SELECTOR_WHEEL_STATE_SMALL = 1;

	protected static final int SELECTOR_WHEEL_STATE_LARGE = 2;

	private static final int SELECTOR_WHEEL_BRIGHT_ALPHA = 255;

	private static final int SELECTOR_WHEEL_DIM_ALPHA = 60;

	private static final int SHOW_INPUT_CONTROLS_DURATION = 200;

	private static final int SELECTION_DIVIDER_COLOR = 0xFF33B5E5;

	protected int mSelectorWheelState;

	protected int mCurrentScrollOffset;

	protected int mInitialScrollOffset;

	protected int[] mSelectorIndices = new int[SELECTOR_WHEEL_ITEM_COUNT];

	protected int mSelectorElementHeight;

	protected int mSelectorTextGapHeight;

	protected final AnimatorSet mShowInputControlsAnimator;

	protected final EditText mInputText;

	protected final Paint mSelectorWheelPaint;

	protected final SparseArray<String> mSelectorIndexToStringCache = new SparseArray<String>();

	protected boolean mWrapSelectorWheel;

	protected Drawable mSelectionDivider;

	protected int mTextSize;

	protected int mSelectionDividerHeight;

	private int mMinValue;

	private int mMaxValue;

	private int mValue;

	private String[] mDisplayedValues;

	private OnValueChangeListener mOnValueChangeListener;

	private float mLastMotionY;

	public ExtendableNumberPicker(Context context) {
		this(context, null);
	}

	public ExtendableNumberPicker(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ExtendableNumberPicker(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setOrientation(VERTICAL);
		setGravity(Gravity.CENTER);
		// The wheel is drawn by this view, on top of its child.
		setWillNotDraw(false);

		mInputText = new EditText(context);
		mInputText.setGravity(Gravity.CENTER);
		mInputText.setBackground(null);
		mInputText.setFocusable(false);
		mInputText.setRawInputType(InputType.TYPE_CLASS_NUMBER);
		addView(mInputText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		mTextSize = (int) mInputText.getTextSize();
		mSelectorWheelPaint = new Paint();
		mSelectorWheelPaint.setAntiAlias(true);
		mSelectorWheelPaint.setTextAlign(Paint.Align.CENTER);
		mSelectorWheelPaint.setTextSize(mTextSize);
		mSelectorWheelPaint.setTypeface(mInputText.getTypeface());
		mSelectorWheelPaint.setColor(mInputText.getTextColors().getDefaultColor());

		float density = getResources().getDisplayMetrics().density;
		mSelectionDivider = new ColorDrawable(SELECTION_DIVIDER_COLOR);
		mSelectionDividerHeight = (int) (2 * density + 0.5f);
		// Room for the whole wheel: every row twice the text height.
		setMinimumHeight(SELECTOR_WHEEL_ITEM_COUNT * mTextSize * 2);

		ObjectAnimator showInputText = ObjectAnimator.ofFloat(mInputText, View.ALPHA, 0, 1);
		mShowInputControlsAnimator = new AnimatorSet();
		mShowInputControlsAnimator.playTogether(showInputText);
		mShowInputControlsAnimator.setDuration(SHOW_INPUT_CONTROLS_DURATION);

		setSelectorWheelState(SELECTOR_WHEEL_STATE_SMALL);
		initializeSelectorWheelIndices();
		updateInputTextView();
	}

	public void setOnValueChangedListener(OnValueChangeListener onValueChangedListener) {
		mOnValueChangeListener = onValueChangedListener;
	}

	public int getValue() {
		return mValue;
	}

	public int getMinValue() {
		return mMinValue;
	}

	public int getMaxValue() {
		return mMaxValue;
	}

	/**
	 * A value outside the range is wrapped into it when the wheel wraps, else clamped to it.
	 */
	public void setValue(int value) {
		if (mWrapSelectorWheel) {
			value = getWrappedSelectorIndex(value);
		}
		value = Math.max(value, mMinValue);
		value = Math.min(value, mMaxValue);
		mValue = value;
		initializeSelectorWheelIndices();
		updateInputTextView();
		invalidate();
	}

	public void setMinValue(int minValue) {
		if (mMinValue == minValue) {
			return;
		}
		mMinValue = minValue;
		if (mMinValue > mValue) {
			mValue = mMinValue;
		}
		onRangeChanged();
	}

	public void setMaxValue(int maxValue) {
		if (mMaxValue == maxValue) {
			return;
		}
		mMaxValue = maxValue;
		if (mMaxValue < mValue) {
			mValue = mMaxValue;
		}
		onRangeChanged();
	}

	/**
	 * One value per number of the range, from the minimum on; null shows the numbers themselves.
	 */
	public void setDisplayedValues(String[] displayedValues) {
		mDisplayedValues = displayedValues;
		if (mDisplayedValues != null) {
			mInputText.setRawInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
		} else {
			mInputText.setRawInputType(InputType.TYPE_CLASS_NUMBER);
		}
		initializeSelectorWheelIndices();
		updateInputTextView();
		invalidate();
	}

	public String[] getDisplayedValues() {
		return mDisplayedValues;
	}

	public void setWrapSelectorWheel(boolean wrapSelectorWheel) {
		// Wrapping needs more values than rows, or a value would show twice.
		if (wrapSelectorWheel && (mMaxValue - mMinValue) < mSelectorIndices.length) {
			return;
		}
		mWrapSelectorWheel = wrapSelectorWheel;
	}

	private void onRangeChanged() {
		setWrapSelectorWheel(mMaxValue - mMinValue > mSelectorIndices.length);
		initializeSelectorWheelIndices();
		updateInputTextView();
		invalidate();
	}

	protected void setSelectorPaintAlpha(int paintAlpha) {
		mSelectorWheelPaint.setAlpha(paintAlpha);
		invalidate();
	}

	/**
	 * Small shows the input text (fading in) over a dim wheel; large hides it while the wheel
	 * turns.
	 */
	protected void setSelectorWheelState(int selectorWheelState) {
		mSelectorWheelState = selectorWheelState;
		if (selectorWheelState == SELECTOR_WHEEL_STATE_LARGE) {
			mShowInputControlsAnimator.cancel();
			mInputText.setVisibility(View.INVISIBLE);
			setSelectorPaintAlpha(SELECTOR_WHEEL_BRIGHT_ALPHA);
		} else if (selectorWheelState == SELECTOR_WHEEL_STATE_SMALL) {
			mInputText.setVisibility(View.VISIBLE);
			if (isAttachedToWindow()) {
				mShowInputControlsAnimator.start();
			}
			setSelectorPaintAlpha(SELECTOR_WHEEL_DIM_ALPHA);
		}
	}

	/**
	 * Maps a selector index outside the range back into it, e.g. max + 1 to min.
	 */
	protected int getWrappedSelectorIndex(int selectorIndex) {
		if (selectorIndex > mMaxValue) {
			return mMinValue + (selectorIndex - mMaxValue) % (mMaxValue - mMinValue) - 1;
		} else if (selectorIndex < mMinValue) {
			return mMaxValue - (mMinValue - selectorIndex) % (mMaxValue - mMinValue) + 1;
		}
		return selectorIndex;
	}

	/**
	 * Puts the text of a selector index in the cache: "" outside the range, else the displayed
	 * value or the number.
	 */
	protected void ensureCachedScrollSelectorValue(int selectorIndex) {
		String scrollSelectorValue = mSelectorIndexToStringCache.get(selectorIndex);
		if (scrollSelectorValue != null) {
			return;
		}
		if (selectorIndex < mMinValue || selectorIndex > mMaxValue) {
			scrollSelectorValue = "";
		} else if (mDisplayedValues != null) {
			scrollSelectorValue = mDisplayedValues[selectorIndex - mMinValue];
		} else {
			scrollSelectorValue = String.valueOf(selectorIndex);
		}
		mSelectorIndexToStringCache.put(selectorIndex, scrollSelectorValue);
	}

	private void initializeSelectorWheelIndices() {
		mSelectorIndexToStringCache.clear();
		int current = getValue();
		for (int i = 0; i < mSelectorIndices.length; i++) {
			int selectorIndex = current + (i - SELECTOR_MIDDLE_ITEM_INDEX);
			if (mWrapSelectorWheel) {
				selectorIndex = getWrappedSelectorIndex(selectorIndex);
			}
			mSelectorIndices[i] = selectorIndex;
			ensureCachedScrollSelectorValue(selectorIndex);
		}
	}

	private void updateInputTextView() {
		if (mDisplayedValues == null) {
			mInputText.setText(String.valueOf(mValue));
		} else if (mValue - mMinValue < mDisplayedValues.length) {
			mInputText.setText(mDisplayedValues[mValue - mMinValue]);
		}
	}

	private void changeCurrent(int current) {
		if (mValue == current) {
			return;
		}
		if (mWrapSelectorWheel) {
			current = getWrappedSelectorIndex(current);
		}
		int previous = mValue;
		setValue(current);
		if (mOnValueChangeListener != null && previous != mValue) {
			mOnValueChangeListener.onValueChange(this, previous, mValue);
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// The rows share the height evenly, and the middle row lines up with the input text.
		int totalTextHeight = mSelectorIndices.length * mTextSize;
		int totalTextGapHeight = (bottom - top) - totalTextHeight;
		int textGapCount = mSelectorIndices.length - 1;
		mSelectorTextGapHeight = (int) ((float) totalTextGapHeight / textGapCount + 0.5f);
		mSelectorElementHeight = mTextSize + mSelectorTextGapHeight;
		int editTextTextPosition = mInputText.getBaseline() + mInputText.getTop();
		mInitialScrollOffset = editTextTextPosition - (mSelectorElementHeight * SELECTOR_MIDDLE_ITEM_INDEX);
		mCurrentScrollOffset = mInitialScrollOffset;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		return isEnabled() && event.getActionMasked() == MotionEvent.ACTION_DOWN;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled()) {
			return false;
		}
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				mLastMotionY = event.getY();
				setSelectorWheelState(SELECTOR_WHEEL_STATE_LARGE);
				return true;
			case MotionEvent.ACTION_MOVE:
				float currentMoveY = event.getY();
				scrollWheelBy((int) (currentMoveY - mLastMotionY));
				mLastMotionY = currentMoveY;
				return true;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				mCurrentScrollOffset = mInitialScrollOffset;
				setSelectorWheelState(SELECTOR_WHEEL_STATE_SMALL);
				return true;
			default:
				return true;
		}
	}

	/**
	 * Moving down shows smaller values, moving up larger ones; one value per row passed. Without
	 * wrapping the wheel stops at either end.
	 */
	private void scrollWheelBy(int y) {
		int middle = mSelectorIndices[SELECTOR_MIDDLE_ITEM_INDEX];
		if (!mWrapSelectorWheel && ((y > 0 && middle <= mMinValue) || (y < 0 && middle >= mMaxValue))) {
			mCurrentScrollOffset = mInitialScrollOffset;
			invalidate();
			return;
		}
		mCurrentScrollOffset += y;
		while (mSelectorElementHeight > 0 && mCurrentScrollOffset - mInitialScrollOffset > mSelectorTextGapHeight) {
			mCurrentScrollOffset -= mSelectorElementHeight;
			changeCurrent(mSelectorIndices[SELECTOR_MIDDLE_ITEM_INDEX] - 1);
			if (!mWrapSelectorWheel && mValue <= mMinValue) {
				mCurrentScrollOffset = mInitialScrollOffset;
			}
		}
		while (mSelectorElementHeight > 0 && mCurrentScrollOffset - mInitialScrollOffset < -mSelectorTextGapHeight) {
			mCurrentScrollOffset += mSelectorElementHeight;
			changeCurrent(mSelectorIndices[SELECTOR_MIDDLE_ITEM_INDEX] + 1);
			if (!mWrapSelectorWheel && mValue >= mMaxValue) {
				mCurrentScrollOffset = mInitialScrollOffset;
			}
		}
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (mSelectorWheelState == SELECTOR_WHEEL_STATE_NONE) {
			return;
		}
		float x = (getRight() - getLeft()) / 2.0f;
		float y = mCurrentScrollOffset;
		for (int i = 0; i < mSelectorIndices.length; i++) {
			String scrollSelectorValue = mSelectorIndexToStringCache.get(mSelectorIndices[i]);
			// The middle row is the input text while that is shown.
			if (i != SELECTOR_MIDDLE_ITEM_INDEX || mInputText.getVisibility() != View.VISIBLE) {
				canvas.drawText(scrollSelectorValue, x, y, mSelectorWheelPaint);
			}
			y += mSelectorElementHeight;
		}
		if (mSelectionDivider != null) {
			int topOfTopDivider = (getHeight() - mSelectorElementHeight - mSelectionDividerHeight) / 2;
			mSelectionDivider.setBounds(0, topOfTopDivider, getRight(), topOfTopDivider + mSelectionDividerHeight);
			mSelectionDivider.draw(canvas);
			int topOfBottomDivider = topOfTopDivider + mSelectorElementHeight;
			mSelectionDivider.setBounds(0, topOfBottomDivider, getRight(), topOfBottomDivider + mSelectionDividerHeight);
			mSelectionDivider.draw(canvas);
		}
	}
}
