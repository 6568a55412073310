/*
 * Implements a vertical number picker: an EditText shows the current value, with an increment
 * button above it and a decrement button below it, and the value stays between minValue and
 * maxValue. When displayedValues is set, value minValue + i is shown as entry i and typed text is
 * auto-completed against those entries; otherwise plain digits are shown and typed. A tap steps
 * the value once. A long press posts a RepeatRunnable that steps again every repeatDelay
 * milliseconds until a touch up or cancel, or detachment, calls cancelPending. onMeasure caps the
 * size to the styled maximums and raises it to the minimums, and onLayout centres the input
 * between the two buttons.
 */
package com.samsung.msci.aceh.features.prayertime.presentation.ui.component.datePicker;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Build;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.NumberKeyListener;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.samsung.msci.aceh.R;


import java.util.Arrays;

public class CustomDatePicker extends LinearLayout {

    protected static final char[] DIGITS = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9'};

    protected final ImageButton incrementButton;
    protected final ImageButton decrementButton;
    protected final EditText editText;

    protected final int minHeight;
    protected final int maxHeight;
    protected final int minWidth;
    protected int maxWidth;
    protected final boolean unboundedWidth;

    /**
     * When non-null, entry i is the text for value minValue + i; updateEditText indexes it with
     * value - minValue, so it must hold at least maxValue - minValue + 1 entries whenever the
     * value or bounds change.
     */
    protected String[] displayedValues;
    protected int minValue;
    protected int maxValue;
    private RepeatRunnable repeatRunnable;
    private SelectionRunnable selectionRunnable;
    /**
     * Milliseconds between repeated steps while a button is long-pressed.
     */
    protected long repeatDelay = 300;
    /**
     * When true, changeValue maps out-of-range steps through wrapValue; otherwise setValue's own
     * rollover to the opposite bound applies.
     */
    protected boolean wrapSelector;
    protected final int textSize;
    /**
     * Starts at 0, so the constructor's updateEditText shows "0" until a value or range is set.
     */
    protected int value;

    public CustomDatePicker(Context context) {
        this(context, null);
    }

    public CustomDatePicker(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.numberPickerStyle);
    }

    public CustomDatePicker(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs);
        // The styled attributes are read by index; -1 is the default for each dimension so that an
        // absent attribute disables the matching bound.
        TypedArray attributesArray = context.obtainStyledAttributes(
                attrs, R.styleable.NumberPicker, R.attr.numberPickerStyle, 0);
        minHeight = attributesArray.getDimensionPixelSize(5, -1);
        maxHeight = attributesArray.getDimensionPixelSize(3, -1);
        // The TypedArray is recycled before throwing so it is released even when construction
        // fails.
        if (minHeight != -1 && maxHeight != -1 &&
                minHeight > maxHeight) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                attributesArray.recycle();
            } else {
                attributesArray.recycle();
            }
            throw new IllegalArgumentException("minHeight > maxHeight");
        }
        minWidth = attributesArray.getDimensionPixelSize(4, -1);
        maxWidth = attributesArray.getDimensionPixelSize(2, -1);
        if (minWidth != -1 && maxWidth != -1 &&
                minWidth > maxWidth) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                attributesArray.recycle();
            } else {
                attributesArray.recycle();
            }
            throw new IllegalArgumentException("minWidth > maxWidth");
        }

        // True only when the maximum width is Integer.MAX_VALUE.
        unboundedWidth = maxWidth == Integer.MAX_VALUE;

        setWillNotDraw(false);

        LayoutInflater inflater = (LayoutInflater)
                getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating attaches the buttons and input as children of this view, so the findViewById
        // lookups below depend on this layout's ids.
        inflater.inflate(R.layout.number_picker, this, true);

        OnClickListener onClickListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodManager inputMethodManager =
                        (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                // Hides the keyboard only when it is serving this input, so tapping a button ends
                // typing before the value steps.
                if (inputMethodManager != null && inputMethodManager.isActive(editText)) {
                    inputMethodManager.hideSoftInputFromWindow(getWindowToken(), 0);
                }
                stepValue(R.id.np_increment == v.getId());
            }
        };

        OnLongClickListener onLongClickListener = new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                startRepeat(R.id.np_increment == v.getId());
                // Returning true consumes the long press, so releasing the button does not also
                // trigger onClick and add a second step.
                return true;
            }
        };

        incrementButton = findViewById(R.id.np_increment);
        incrementButton.setOnClickListener(onClickListener);
        incrementButton.setOnLongClickListener(onLongClickListener);
        decrementButton = findViewById(R.id.np_decrement);
        decrementButton.setOnClickListener(onClickListener);
        decrementButton.setOnLongClickListener(onLongClickListener);

        editText = findViewById(R.id.np_numberpicker_input);
        Typeface typeface = Typeface.createFromAsset(getContext().getAssets(),"fonts/RobotoCondensed-Regular.ttf");
        editText.setTypeface(typeface);
        // Every edit to the input passes through ValueKeyListener, which rejects or auto-completes
        // text as described there.
        editText.setFilters(new InputFilter[] { new ValueKeyListener() });
        editText.setRawInputType(InputType.TYPE_CLASS_NUMBER);
        editText.setImeOptions(EditorInfo.IME_ACTION_DONE);
        textSize = (int) editText.getTextSize();
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(textSize);
        paint.setTypeface(editText.getTypeface());
        int textColor = editText.getTextColors().getColorForState(ENABLED_STATE_SET, Color.WHITE);
        paint.setColor(textColor);
        updateEditText();

        // A negative result means no orientation attribute was given, so the layout keeps its
        // current orientation.
        int orientation = attributesArray.getInt(0, -1);

        if (orientation >= 0) {
            setOrientation(orientation);
        }
        setMinimumWidth(minWidth);
        int fadingEdgeLength = attributesArray.getDimensionPixelSize(1, 0);
        setFadingEdgeLength(fadingEdgeLength);
        setVerticalFadingEdgeEnabled(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            attributesArray.recycle();
        } else {
            attributesArray.recycle();
        }
    }

    protected void changeValue(int value) {
        // The comparison uses the unwrapped value, so a request equal to the current value never
        // reaches onValueChanged.
        if (this.value == value) {
            return;
        }
        if (wrapSelector) {
            value = wrapValue(value);
        }
        // The previous value is captured before setValue, because setValue overwrites this.value
        // and may roll it over to the other bound.
        int previous = this.value;
        setValue(value);
        onValueChanged(previous, this.value);
    }

    protected void stepValue(boolean increment) {
        if (increment) {
            changeValue(value + 1);
        } else {
            changeValue(value - 1);
        }
    }

    /**
     * Maps typed text to a value: a number parsed directly, or the index of the first displayed
     * value starting with the text, ignoring case. Example: entries {"Jan","Feb"} with minValue 1
     * and "fe" give 1 + 1 = 2; text that matches nothing and is not a number gives minValue.
     */
    protected int parseValue(String valueString) {
        if (displayedValues == null) {
            try {
                return Integer.parseInt(valueString);
            } catch (NumberFormatException nfe) {
            }
        } else {
            for (int i = 0; i < displayedValues.length; i++) {
                // Don't force the user to type in jan when ja will do
                valueString = valueString.toLowerCase();
                if (displayedValues[i].toLowerCase().startsWith(valueString)) {
                    return minValue + i;
                }
            }
            try {
                return Integer.parseInt(valueString);
            } catch (NumberFormatException nfe) {
            }
        }
        return minValue;
    }

    /**
     * Wraps with the range length taken as maxValue - minValue. Example with minValue 1 and
     * maxValue 12: 13 gives 1 + 1 % 11 - 1 = 1, 14 gives 2, and 0 gives 12 - 1 % 11 + 1 = 12.
     */
    protected int wrapValue(int value) {
        if (value > maxValue) {
            value = minValue + (value - maxValue) % (maxValue - minValue) - 1;
        } else if (value < minValue) {
            value = maxValue - (minValue - value) % (maxValue - minValue) + 1;
        }
        return value;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Masking drops the pointer index bits so multi-touch up events still match ACTION_UP.
        final int action = event.getAction() & MotionEvent.ACTION_MASK;
        switch (action) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Lifting or cancelling a touch stops any long-press repetition and any queued
                // selection; the event is still dispatched normally afterwards.
                cancelPending();
                break;
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    public void sendAccessibilityEvent(int eventType) {
    }

    @Override
    public void draw(Canvas canvas) {
        // dispatchDraw is overridden to do nothing, so super.draw paints only this view, and the
        // visible children are drawn explicitly in the loop below.
        super.draw(canvas);
        long drawingTime = getDrawingTime();
        for (int i = 0, count = getChildCount(); i < count; i++) {
            if (getChildAt(i).isShown()) {
                drawChild(canvas, getChildAt(i), drawingTime);
            }
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
    }

    /**
     * Turns a parent spec into an EXACTLY spec capped by maxValue; -1 leaves it unchanged.
     * Example: AT_MOST 500 with a maximum of 300 becomes EXACTLY 300, and UNSPECIFIED becomes
     * EXACTLY 300.
     */
    protected int resolveMeasureSpec(int measureSpec, int maxValue) {
        if (maxValue == -1) {
            return measureSpec;
        }
        int size = MeasureSpec.getSize(measureSpec);
        int resolvedSize;
        switch (MeasureSpec.getMode(measureSpec)) {
            case MeasureSpec.EXACTLY:
                resolvedSize = size;
                break;
            case MeasureSpec.AT_MOST:
                resolvedSize = Math.min(size, maxValue);
                break;
            case MeasureSpec.UNSPECIFIED:
                resolvedSize = maxValue;
                break;
            default:
                throw new IllegalArgumentException("Unknown measure mode: "
                        + MeasureSpec.getMode(measureSpec));
        }
        return MeasureSpec.makeMeasureSpec(resolvedSize, MeasureSpec.EXACTLY);
    }

    /**
     * With a minimum set, the larger of the minimum and the measured size is fitted to the
     * original parent spec through View.resolveSize; without one, the measured size is kept.
     */
    protected int resolveSize(int minSize, int measuredSize, int measureSpec) {
        if (minSize != -1) {
            return View.resolveSize(Math.max(minSize, measuredSize), measureSpec);
        }
        return measuredSize;
    }

    /**
     * Empty hooks: onValueChanged runs after changeValue stores a new value, and onDisplayChanged
     * runs after the displayed values or a bound change.
     */
    protected void onValueChanged(int oldValue, int newValue) {
    }

    protected void onDisplayChanged() { }

    public interface OnValueChangedListener {
    }

    /**
     * A single SelectionRunnable is reused, and any queued run is removed first, so only the
     * latest selection is applied. Posting delays it until the input filter has returned and the
     * text has actually changed.
     */
    protected void postSelection(int start, int end) {
        SelectionRunnable selectionRunnable = this.selectionRunnable;
        if (selectionRunnable == null) {
            this.selectionRunnable = new SelectionRunnable();
        } else {
            removeCallbacks(selectionRunnable);
        }
        this.selectionRunnable.start = start;
        this.selectionRunnable.end = end;
        post(this.selectionRunnable);
    }

    class SelectionRunnable implements Runnable {
        private int start;
        private int end;
        @Override
        public void run() {
            editText.setSelection(start, end);
        }
    }


    public void setOnValueChangedListener(OnValueChangedListener onValueChangedListener) {
    }

    public int getValue() {
        return value;
    }

    /**
     * Out-of-range values roll over to the opposite bound, so stepping below minValue lands on
     * maxValue and above maxValue lands on minValue, even when wrapSelector is false. This method
     * does not call onValueChanged.
     */
    public void setValue(int value) {
        if (this.value == value) {
            return;
        }
        if (value < minValue) {
            value = maxValue;
        }
        if (value > maxValue) {
            value = minValue;
        }
        this.value = value;
        updateEditText();
        invalidate();
    }

    /**
     * Arrays.equals treats two null arrays as equal, so clearing an already-clear array does
     * nothing. The keyboard switches to text without suggestions for named values, and back to
     * numeric otherwise.
     */
    public void setDisplayedValues(String[] displayedValues) {
        if (Arrays.equals(this.displayedValues, displayedValues)) {
            return;
        }
        this.displayedValues = displayedValues;
        if (displayedValues != null) {
            editText.setRawInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        } else {
            editText.setRawInputType(InputType.TYPE_CLASS_NUMBER);
        }
        updateEditText();
        onDisplayChanged();
    }

    /**
     * Only the lower bound is checked against the current value; nothing here keeps minValue at or
     * below maxValue.
     */
    public void setMinValue(int minValue) {
        if (this.minValue == minValue) {
            return;
        }
        if (minValue < 0) {
            throw new IllegalArgumentException("minValue must be >= 0");
        }
        this.minValue = minValue;
        // The value is assigned directly rather than through setValue, so raising the minimum
        // clamps the value instead of rolling it over.
        if (this.minValue > value) {
            value = this.minValue;
        }
        updateEditText();
        onDisplayChanged();
    }

    public void setMaxValue(int maxValue) {
        if (this.maxValue == maxValue) {
            return;
        }
        if (maxValue < 0) {
            throw new IllegalArgumentException("maxValue must be >= 0");
        }
        this.maxValue = maxValue;
        if (this.maxValue < value) {
            // Lowering the maximum clamps the value directly, mirroring setMinValue.
            value = this.maxValue;
        }
        updateEditText();
        onDisplayChanged();
    }

    protected void startRepeat(boolean isIncreament) {
        // Clearing focus first ends any editing in progress, so text being typed does not compete
        // with the repeated steps.
        editText.clearFocus();
        cancelPending();
        if (repeatRunnable == null) {
            repeatRunnable = new RepeatRunnable();
        }
        repeatRunnable.assignIncrement(isIncreament);
        // The first step runs as soon as the message is handled; RepeatRunnable then re-posts
        // itself.
        post(repeatRunnable);
    }

    protected void updateEditText() {
        if (displayedValues == null) {
            editText.setText(String.valueOf(value));
        } else {
            editText.setText(displayedValues[value - minValue]);
        }
        // Moves the cursor to the end of the new text.
        editText.setSelection(editText.getText().length());
    }

    protected void cancelPending() {
        RepeatRunnable repeatRunnable = this.repeatRunnable;
        if (repeatRunnable != null) {
            removeCallbacks(repeatRunnable);
        }
        SelectionRunnable selectionRunnable = this.selectionRunnable;
        if (selectionRunnable != null) {
            removeCallbacks(selectionRunnable);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Removing the callbacks stops RepeatRunnable from re-posting itself after the view has
        // left the window.
        cancelPending();
    }

    /**
     * Centres the input and stacks the buttons around it. Example: a 100x150 picker with an 80x50
     * input places the input at (10,50)-(90,100); the increment button spans 0 to 50, and the
     * decrement button spans 100 to 50 + 100 = 150, the same height as the space above.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int msrdWdth = getMeasuredWidth();
        int msrdHght = getMeasuredHeight();
        int childLeft;
        int childTop;
        int childWidth = editText.getMeasuredWidth();
        int childHeight = editText.getMeasuredHeight();
        childLeft = (msrdWdth - childWidth) / 2;
        childTop = (msrdHght - childHeight) / 2;
        childHeight += childTop;
        childWidth += childLeft;
        editText.layout(childLeft, childTop, childWidth, childHeight);
        int editTextTop = childTop;
        int editTextBottom = childHeight;

        // Increment button fills the space above the input, decrement button the space below it
        childWidth = incrementButton.getMeasuredWidth();
        childLeft = (msrdWdth - childWidth)/2;
        childWidth = childLeft + childWidth;
        incrementButton.layout(childLeft, 0, childWidth, editTextTop);
        childWidth = decrementButton.getMeasuredWidth();
        childLeft = (msrdWdth - childWidth)/2;
        childWidth = childLeft + childWidth;
        decrementButton.layout(childLeft, editTextBottom, childWidth, editTextTop + editTextBottom);
    }

    /**
     * The children are measured against the capped specs, while the final minimum check uses the
     * parent's original specs.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int newWidthMeasureSpec = resolveMeasureSpec(widthMeasureSpec, maxWidth);
        int newHeightMeasureSpec = resolveMeasureSpec(heightMeasureSpec, maxHeight);
        super.onMeasure(newWidthMeasureSpec, newHeightMeasureSpec);
        int widthSize = resolveSize(minWidth, getMeasuredWidth(), widthMeasureSpec);
        int heightSize = resolveSize(minHeight, getMeasuredHeight(), heightMeasureSpec);
        setMeasuredDimension(widthSize, heightSize);
    }

    class RepeatRunnable implements Runnable {
        private boolean increment;
        private void assignIncrement(boolean ic) {
            increment = ic;
        }
        @Override
        public void run() {
            stepValue(increment);
            // Re-posting from inside run makes the step repeat until cancelPending removes the
            // callback.
            postDelayed(this, repeatDelay);
        }
    }

    /**
     * Used as an InputFilter, not as a key listener; getAcceptedChars limits numeric input to
     * digits.
     */
    class ValueKeyListener extends NumberKeyListener {

        protected ValueKeyListener() {
        }

        @Override
        protected char[] getAcceptedChars() {
            return DIGITS;
        }
        @Override
        public int getInputType() {
            return InputType.TYPE_CLASS_TEXT;
        }
        @Override
        public CharSequence filter(CharSequence source, int start, int end,
                                   Spanned dest, int dstart, int dend) {
            if (displayedValues == null) {
                // NumberKeyListener's filter strips characters outside DIGITS and returns null
                // when nothing was removed, in which case the original slice is kept.
                CharSequence filtered = super.filter(source, start, end, dest, dstart, dend);
                if (filtered == null) {
                    filtered = source.subSequence(start, end);
                }

                String tmp = "" + dest.subSequence(0, dstart) + filtered + dest.subSequence(dend, dest.length());

                // An edit that leaves the field empty, such as deleting everything, is always
                // accepted.
                if ("".equals(tmp)) {
                    return tmp;
                }
                int val = parseValue(tmp);

                // Edits producing a number above maxValue are dropped whole. Example: with
                // maxValue 31, typing 5 after 3 gives 35 and is rejected. Values below minValue
                // are not checked here.
                if (val > maxValue) {
                    return "";
                } else {
                    return filtered;
                }

            } else {
                String filtered = String.valueOf(source.subSequence(start, end));
                // An empty source is a deletion; returning "" lets the deleted range be removed.
                if (TextUtils.isEmpty(filtered)) {
                    return "";
                }

                // Only an edit whose full resulting text is the start of a displayed value, ignoring
                // case, is accepted. Any other edit is dropped.
                String newString = dest.subSequence(0, dstart) + filtered
                        + dest.subSequence(dend, dest.length());

                String val = newString.toLowerCase();
                for (String datePressValue: displayedValues) {
                    String datePressValueLower = datePressValue.toLowerCase();
                    if (datePressValueLower.startsWith(val)) {
                        // Auto-completes to the first match. Example: entries {"Jan","Feb","Mar"},
                        // an empty field and a typed "f" give "Feb" from index 0, and the posted
                        // selection covers index 1 to 3, "eb", so the next key replaces it.
                        postSelection(newString.length(), datePressValue.length());
                        return datePressValue.subSequence(dstart, datePressValue.length());
                    }
                }
                // No displayed value starts with the resulting text, so the typed characters are
                // discarded.
                return "";
            }
        }
    }
}
