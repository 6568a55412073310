/*
 * Returns a cursor of cards matching the keyword from ArchiveDataStore, moved to its first row.
 * The keyword is empty until setKeyword is called, so setKeyword must come before filter.
 */
package com.samsung.msci.aceh.utility;

import android.content.Context;
import android.database.Cursor;

public class SearchFilter implements CardFilter {

	private String keyword = "";
	Context context = null;
	ArchiveDataStore dataStore = ArchiveDataStore.getDatastore(null);
	
	public SearchFilter(Context context) {
		this.context = context;
	}
	
	public void setKeyword(String keyword){
		this.keyword = keyword;
	}
	
	@Override
	public Cursor filter() {
		Cursor result = dataStore.searchCardsByKeywords(keyword);
		if(result != null) 
			result.moveToFirst();
		return result;
	}

}
