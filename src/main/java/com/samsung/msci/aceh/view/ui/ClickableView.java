/*
 * A view that takes a ClickCallback and is fed MotionEvents to decide when to call it.
 */
package com.samsung.msci.aceh.view.ui;

import android.view.MotionEvent;

public interface ClickableView {
    void setCallback(ClickCallback callback);
    void handleClick(MotionEvent event);
}
