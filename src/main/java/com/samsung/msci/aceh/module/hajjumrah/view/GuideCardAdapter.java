/*
 * Card adapter that builds a GeneralCard from each cursor row and draws it with the shared Hajj
 * card composer.
 */
package com.samsung.msci.aceh.module.hajjumrah.view;

import android.content.Context;
import android.database.Cursor;

import com.samsung.msci.aceh.basecardadapter.BaseCardAdapter;
import com.samsung.msci.aceh.basecardadapter.model.BaseCard;
import com.samsung.msci.aceh.basecardadapter.utility.BaseCardComposer;
import com.samsung.msci.aceh.module.hajjumrah.model.GeneralCard;
import com.samsung.msci.aceh.module.hajjumrah.view.ui.HajjCardComposer;

public class GuideCardAdapter extends BaseCardAdapter {

	public GuideCardAdapter(Context context, Cursor cursor) {
		super(context, cursor);
	}


	@Override
	protected BaseCard mapCursor(Cursor cursor) {
		// This is the only difference from HajjCardAdapter, which maps rows through HajjCard
		// instead; both use the same composer.
		return GeneralCard.mapCursor(cursor);
	}


	@Override
	public BaseCardComposer getDefaultComposer() {
		return HajjCardComposer.getComposer();
	}
}
