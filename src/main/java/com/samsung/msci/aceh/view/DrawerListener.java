/*
 * Declares two no-argument callbacks, one for a drawer opening and one for its closing.
 */
package com.samsung.msci.aceh.view;

public interface DrawerListener {
	public void onDrawerOpened();
	public void onDrawerClosed();
}
