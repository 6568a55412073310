/*
 * Card adapter for trip cards: rows of the cursor become TripCard objects, the shared
 * HajjCardComposer builds their displays, and each item fetched through getItem is given the
 * listener before being returned.
 */
package com.samsung.msci.aceh.module.hajjumrah.view;

import android.content.Context;
import android.database.Cursor;

import com.samsung.msci.aceh.basecardadapter.BaseCardAdapter;
import com.samsung.msci.aceh.basecardadapter.model.BaseCard;
import com.samsung.msci.aceh.basecardadapter.utility.BaseCardComposer;
import com.samsung.msci.aceh.module.hajjumrah.model.TripCard;
import com.samsung.msci.aceh.module.hajjumrah.view.ui.HajjCardComposer;
import com.samsung.msci.aceh.module.hajjumrah.view.ui.TripCardDisplay;

public class TripCardAdapter extends BaseCardAdapter {

	private OnCheckTripListener listener;
	
	public TripCardAdapter(Context context, Cursor cursor, OnCheckTripListener listener) {
		super(context, cursor);
		this.listener = listener;
	}

	@Override
	protected BaseCard mapCursor(Cursor cursor) {
		return TripCard.mapCursor(cursor);
	}
	
	public Object getItem(int position) {
		// Items are cast to TripCardDisplay, which the composer builds for cards of type 1; a null
		// item is returned unchanged.
		TripCardDisplay item = (TripCardDisplay) super.getItem(position);
		if (item != null) {
			item.setListener(listener);
		}
		return item;
	}

	@Override
	public BaseCardComposer getDefaultComposer() {
		return HajjCardComposer.getComposer();
	}
}
