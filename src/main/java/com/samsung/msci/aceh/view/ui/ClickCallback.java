/*
 * Receives the touch event that completed a tap on a ClickableView.
 */
package com.samsung.msci.aceh.view.ui;

import android.view.MotionEvent;

public interface ClickCallback {
    void onClick(MotionEvent e);
}
