/*
 * An ImageView that turns a touch sequence passed to handleClick into at most one callback per
 * gesture, dropping any gesture that moved. The clicked flag carries state between the events of a
 * gesture and is set back to true after each up or cancel.
 */
package com.samsung.msci.aceh.view.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * Card image that, like ClickableTextView, gets touches only through handleClick.
 */
public class ClickableImageView extends ImageView implements ClickableView {

    private ClickCallback callback = null;
    /**
     * Starts true, so an up or cancel with no down before it still fires the callback.
     */
    private boolean clicked = true;

    public ClickableImageView(Context context) {
        super(context);
    }

    public ClickableImageView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public ClickableImageView(Context context, AttributeSet attributeSet, int i) {
        super(context, attributeSet, i);
    }

    public void setCallback(ClickCallback callback) {
        this.callback = callback;
    }

    /**
     * The callback fires on ACTION_UP or ACTION_CANCEL unless an ACTION_MOVE came after the last
     * ACTION_DOWN.
     */
    @Override
    public void handleClick(MotionEvent motionEvent) {
        // getActionMasked strips the pointer index, so extra fingers' ACTION_POINTER_DOWN and
        // ACTION_POINTER_UP fall into default and leave the flag unchanged.
        switch (motionEvent.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                clicked = true;
                break;
            case MotionEvent.ACTION_MOVE:
                clicked = false;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // A cancel counts as a click when nothing moved; without a callback nothing fires,
                // but the flag is still reset below.
                if (clicked && callback != null) {
                    callback.onClick(motionEvent);
                }
                clicked = true;
                break;
            default:
        }
    }
}
