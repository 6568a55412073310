package com.samsung.msci.aceh.basecardadapter;

import android.view.MotionEvent;

/**
 * Callback class to be used to register particular view click events on a card and let it be handled accordingly
 *
 */
public interface ClickCallback {
    /**
     * Receives the raw touch event, so the handler can read coordinates and action.
     */
    void onClick(final MotionEvent event);
}
