package com.samsung.msci.aceh.shared.ui.component.textview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.devspark.robototextview.R;
import com.devspark.robototextview.RobotoTypefaces;

/**
 * Custom TextView implementation with TypeFace support.
 * <p>
 * Default features added over TextView
 * <LI>Roboto Font</LI>
 * </p>
 *
 */

public class RobotoTextView extends TextView {

    public RobotoTextView(Context context) {
        super(context);
        initTypeface(context, null, 0);
    }

    public RobotoTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initTypeface(context, attrs, defStyle);
    }

    public RobotoTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initTypeface(context, attrs, 0);
    }

    /**
     * In the layout editor no typeface is applied, and the plain TextView default stays.
     */
    private void initTypeface(Context context, AttributeSet attrs, int defStyle) {
        if (isInEditMode())
            return;
        int typefaceValue = 0;

        // Without attrs, or with the typeface attribute unset, the value stays 0. defStyle is passed as
        // the default style attribute, with no default style resource.
        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(
                    attrs, R.styleable.RobotoTextView, defStyle, 0
            );
            typefaceValue = typedArray.getInt(R.styleable.RobotoTextView_robotoTypeface, 0);
            typedArray.recycle();
        }
        // The integer is handed to RobotoTypefaces unchanged, and its result replaces any
        // typeface set from XML.
        Typeface typeface = RobotoTypefaces.obtainTypeface(context, typefaceValue);
        setTypeface(typeface);
    }

}
