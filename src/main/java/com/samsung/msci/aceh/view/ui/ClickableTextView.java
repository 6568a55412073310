/*
 * A Roboto text view that turns a touch sequence into a tap callback: handleClick tracks whether
 * the finger moved between press and release and calls the ClickCallback only when it did not. It
 * implements ClickableView, so whichever code delivers MotionEvents to handleClick decides when
 * taps are detected.
 */
package com.samsung.msci.aceh.view.ui;

import com.samsung.msci.aceh.shared.ui.component.textview.RobotoTextView;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class ClickableTextView extends RobotoTextView implements ClickableView {

    private ClickCallback callback = null;
    /**
     * True from ACTION_DOWN until any ACTION_MOVE, and reset to true after each release or cancel
     * so the next gesture starts fresh.
     */
    private boolean clicked = true;

    public ClickableTextView(Context context) {
        super(context);

    }

    public ClickableTextView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);

    }

    public ClickableTextView(Context context, AttributeSet attributeSet, int i) {
        super(context, attributeSet, i);

    }

    public void setCallback(ClickCallback callback) {
        this.callback = callback;
    }

    @Override
    public void handleClick(MotionEvent motionEvent) {
        switch (motionEvent.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                clicked = true;
                break;
            // Any ACTION_MOVE, however small, turns the gesture into a drag.
            case MotionEvent.ACTION_MOVE:
                clicked = false;
                break;
            case MotionEvent.ACTION_UP:
            // A cancelled gesture without movement also fires the callback, the same as a release.
            case MotionEvent.ACTION_CANCEL:
                if (clicked) {
                    if (callback != null) {
                        callback.onClick(motionEvent);
                    }
                }
                clicked = true;
                break;
            default:
        }
    }

}
