/*
 * A LinearLayout that pairs an EditText with an ImageButton that clears it. The two-argument and
 * three-argument constructors build both children in code from styled attributes, then wire a text
 * watcher and a focus listener that show or hide the button. Clicking the button empties the text,
 * and the watcher then hides the button again. The one-argument constructor inflates
 * R.layout.editx instead. The editText and clearButton fields are shared by the listeners and by
 * getText and setText.
 */
package com.samsung.msci.aceh.shared.ui.component.button;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TableLayout;

import com.samsung.msci.aceh.R;

/**
 * EditText with Delete Button
 * <p>
 * <LI>A delete button is shown to the right of the EditText while it holds text.</LI>
 * <LI>Clear text gets triggered on button click</LI>
 * </p>
 *
 */

public class EditTextWithDeleteButton extends LinearLayout {

    /**
     * Set in createEditText and again from its return value in init. The one-argument constructor
     * sets it from the first inflated child instead.
     */
    protected EditText editText;
    protected ImageButton clearButton;

    public EditTextWithDeleteButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public EditTextWithDeleteButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    /**
     * Content comes from R.layout.editx and init is not called, so the clear button has no
     * listeners on this path.
     */
    public EditTextWithDeleteButton(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.editx, this);
        // The layout must have the EditText as child 0 and the ImageButton as child 1. Otherwise
        // these casts throw ClassCastException.
        editText = (EditText) getChildAt(0);
        clearButton = (ImageButton) getChildAt(1);
    }

    private EditText createEditText(Context context, String hint) {
        editText = new EditText(context);
        editText.setRawInputType(InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        editText.setInputType(InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        // TableLayout.LayoutParams extends LinearLayout.LayoutParams, so this parent honours the
        // weight of 1. The text field takes the leftover width, and the button keeps its own size.
        editText.setLayoutParams(new TableLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT, 1.0f));
        editText.setHorizontallyScrolling(false);
        editText.setVerticalScrollBarEnabled(true);
        editText.setGravity(Gravity.LEFT);
        editText.setBackground(null);
        editText.setHint(hint);
        return editText;
    }

    private ImageButton createClearButton(Context context, int resourceId) {
        clearButton = new ImageButton(context);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER_VERTICAL;
        clearButton.setLayoutParams(layoutParams);
        clearButton.setBackgroundResource(resourceId);
        // Starting as GONE means an empty field shows no button and reserves no space for it.
        clearButton.setVisibility(View.GONE);
        return clearButton;
    }

    private void init(Context context, AttributeSet attrs) {
        // Indexes 0 and 1 below refer to positions in the R.styleable.EditTextWithDeleteButton
        // array. Index 1 is the hint, which is null when unset. Index 0 is the clear drawable,
        // which falls back to text_field_clear_btn.
        TypedArray a = context.getTheme().obtainStyledAttributes(
                attrs, R.styleable.EditTextWithDeleteButton, 0, 0);

        int resourceId;
        String hint;
        try {
            hint = a.getString(1);
            resourceId = a.getResourceId(0, R.drawable.text_field_clear_btn);
        } finally {
            // Recycling in finally returns the TypedArray even when a read throws.
            a.recycle();
        }

        editText = createEditText(context, hint);
        clearButton = createClearButton(context, resourceId);
        // Adding the text field first places it to the left of the button in this horizontal
        // layout.
        addView(editText);
        addView(clearButton);

        // The watcher is attached only after both children exist, because its callback reads
        // clearButton.
        editText.addTextChangedListener(createTextWatcher());

        editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The button shows only while the field has focus and holds text. The watcher,
                // however, shows it on any change that leaves text, even without focus, for
                // example through setText.
                if (hasFocus) {
                    if (editText.getText().toString().length() > 0) {
                        clearButton.setVisibility(View.VISIBLE);
                    } else {
                        clearButton.setVisibility(View.GONE);
                    }
                } else {
                    clearButton.setVisibility(View.GONE);
                }
            }
        });

        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting empty text fires afterTextChanged, which hides the button again.
                editText.setText("");
            }
        });

    }

    /**
     * Each call returns a new watcher. It reads the editText field rather than the Editable it is
     * given, so it reflects the field's current text.
     */
    public TextWatcher createTextWatcher() {
        return new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (editText.getText().toString().length() > 0) {
                    clearButton.setVisibility(View.VISIBLE);
                } else {
                    clearButton.setVisibility(View.GONE);
                }
            }
        };
    }

    public String getText() {
        return editText.getText().toString();
    }

    public void setText(CharSequence text) {
        // Goes through the attached watcher, so in the code-built layout the button's visibility
        // follows the new text.
        editText.setText(text);
    }

}
