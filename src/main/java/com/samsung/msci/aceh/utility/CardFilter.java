package com.samsung.msci.aceh.utility;

import android.database.Cursor;

/**
 * This class is interface to define class which
 * responsible to retrieve list of card.
 */
public interface CardFilter {

	/**
	 * Returns a cursor over the selected cards, which the caller must close.
	 */
	public Cursor filter();
	
}
