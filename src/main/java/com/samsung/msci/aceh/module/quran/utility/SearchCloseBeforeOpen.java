package com.samsung.msci.aceh.module.quran.utility;

/**
 * This interface will be used to cancel/close the searchView before opening.
 *
 */
public interface SearchCloseBeforeOpen {

	/**
	 * Called when menu button is clicked before searchView is opened.
	 */
	public void onSearchClose();
}
