/*
 * Relative layout that turns a raw touch sequence into a click callback. The owner forwards each
 * MotionEvent to handleClick. Any move since the down clears a flag, and an up or cancel fires the
 * registered ClickCallback only if that flag is still set. The flag is set again after every up or
 * cancel, so each gesture is judged on its own.
 */
package com.samsung.msci.aceh.module.quran.view.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import com.samsung.msci.aceh.basecardadapter.ClickCallback;
import com.samsung.msci.aceh.basecardadapter.ClickableView;

public class ClickableRelativeLayout extends RelativeLayout implements
        ClickableView {

    private ClickCallback callback = null;
    /**
     * Starts true, so an up or cancel with no preceding down still fires the callback.
     */
    private boolean clicked = true;

    public ClickableRelativeLayout(Context context) {
        super(context);
    }

    public ClickableRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ClickableRelativeLayout(Context context, AttributeSet attrs,
                                   int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Example: DOWN then UP fires onClick. DOWN, MOVE, UP fires nothing, because even one MOVE
     * event clears the flag, however small the movement.
     */
    public void handleClick(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                clicked = true;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // A cancel is treated like an up, so a gesture cancelled without moving still
                // reports a click.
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
