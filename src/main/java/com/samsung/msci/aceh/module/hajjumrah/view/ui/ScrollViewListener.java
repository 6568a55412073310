/*
 * Callback reporting a scroll of an ObservableScrollView with its new and previous x and y
 * offsets.
 */
package com.samsung.msci.aceh.module.hajjumrah.view.ui;

public interface ScrollViewListener {
    void onScrollChanged(ObservableScrollView scrollView, int x, int y, int oldx, int oldy);
}
