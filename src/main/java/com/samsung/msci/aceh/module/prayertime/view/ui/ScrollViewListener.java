/*
 * Callback for ObservableScrollView scroll changes, giving the new and old offsets.
 */
package com.samsung.msci.aceh.module.prayertime.view.ui;

public interface ScrollViewListener {

	void onScrollChanged(ObservableScrollView scrollView,
						 int x, int y, int oldx, int oldy);

}
