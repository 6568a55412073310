/*
 * Roboto text view that reports taps through a ClickCallback. The owner forwards each touch event
 * to handleClick. A down arms the click, any move disarms it, and an up or cancel fires the
 * callback only while it is still armed, then re-arms for the next gesture.
 */
package com.samsung.msci.aceh.module.quran.view.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.samsung.msci.aceh.basecardadapter.ClickCallback;
import com.samsung.msci.aceh.basecardadapter.ClickableView;
import com.samsung.msci.aceh.shared.ui.component.textview.RobotoTextView;

public class ClickableTextView extends RobotoTextView implements ClickableView {

    private ClickCallback callback = null;
    /**
     * True at start and after each up or cancel; only a MOVE sets it false.
     */
    private boolean clicked = true;

    public ClickableTextView(Context context) {
        super(context);
    }

    public ClickableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ClickableTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Example: DOWN then CANCEL with no move calls onClick. DOWN, MOVE, UP does not. Nothing
     * happens when no callback has been set.
     */
    public void handleClick(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                clicked = true;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (clicked) {
                    if (null != callback) {
                        callback.onClick(event);
                    }
                }
                clicked = true;
                break;
            case MotionEvent.ACTION_MOVE:
                clicked = false;
                break;
        }
    }

    public void setCallback(ClickCallback callback) {
        this.callback = callback;
    }

}
