/*
 * Card adapter that builds a HajjCard from each cursor row and draws it with the shared Hajj card
 * composer.
 */
package com.samsung.msci.aceh.module.hajjumrah.view;

import android.content.Context;
import android.database.Cursor;

import com.samsung.msci.aceh.basecardadapter.BaseCardAdapter;
import com.samsung.msci.aceh.basecardadapter.model.BaseCard;
import com.samsung.msci.aceh.basecardadapter.utility.BaseCardComposer;
import com.samsung.msci.aceh.module.hajjumrah.model.HajjCard;
import com.samsung.msci.aceh.module.hajjumrah.view.ui.HajjCardComposer;

public class HajjCardAdapter extends BaseCardAdapter {

	public HajjCardAdapter(Context context, Cursor cursor) {
		super(context, cursor);
	}


	@Override
	protected BaseCard mapCursor(Cursor cursor) {
		// This is the only difference from GuideCardAdapter, which maps rows through GeneralCard;
		// changing the composer affects both adapters.
		return HajjCard.mapCursor(cursor);
	}


	@Override
	public BaseCardComposer getDefaultComposer() {
		return HajjCardComposer.getComposer();
	}
}
