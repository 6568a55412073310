package com.samsung.msci.aceh.basecardadapter;

import android.view.MotionEvent;

/**
 * Interface to define methods that add the click listener capability to the given view
 *
 */
public interface ClickableView {
    /**
     * setCallback registers the handler; handleClick receives the touch event for it.
     */
    void setCallback(ClickCallback callback);
    void handleClick(MotionEvent event);
}
