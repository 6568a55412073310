/*
 * Row callback: mapRow reads each cursor row, and getResult returns the mapped values.
 */
package com.samsung.msci.aceh.utility;

import android.database.Cursor;

import java.util.List;

public interface RowMapper<T> {

	public void mapRow(Cursor cursor);
	
	public List<T> getResult();
}
