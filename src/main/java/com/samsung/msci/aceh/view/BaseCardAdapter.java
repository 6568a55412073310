/*
 * Feeds a list view with cards from two sources: an in-memory list of local CardDisplay objects,
 * shown first, then the rows of a database cursor wrapped in CardCursorWrapper. Cursor rows are
 * mapped to Card objects by GeneralCardRowMapper and turned into CardDisplay objects by
 * CardDisplayProvider each time an item, view type or view is requested. Swipe dismissals reach
 * onDismiss and go to the subclass's onCardRemoved. Changes are announced through the
 * SwipeDismissAdapter given to setSwipeAdapter, which must be set before refresh, addLocalCard or
 * addLocalCards is called.
 */
package com.samsung.msci.aceh.view;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;

import androidx.cursoradapter.widget.CursorAdapter;

import com.nhaarman.listviewanimations.itemmanipulation.OnDismissCallback;
import com.nhaarman.listviewanimations.itemmanipulation.swipedismiss.SwipeDismissAdapter;
import com.samsung.msci.aceh.controller.FavoriteCallBack;
import com.samsung.msci.aceh.model.Card;
import com.samsung.msci.aceh.utility.CardDisplayProvider;
import com.samsung.msci.aceh.utility.GeneralCardRowMapper;
import com.samsung.msci.aceh.view.ui.CardCursorWrapper;
import com.samsung.msci.aceh.view.ui.CardDisplay;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.map.JsonMappingException;

public abstract class BaseCardAdapter extends CursorAdapter implements
		OnDismissCallback {

	/**
	 * getItemViewType hands out indices in first-seen order, so the list view's expected range
	 * holds only while there are at most 30 distinct card types.
	 */
	private static final int TYPE_COUNT = 30;

	protected CardCursorWrapper cursor;
	/**
	 * Card type strings in the order they were first seen; a string's index here is the view type
	 * used for recycling.
	 */
	protected List<String> typeList = new ArrayList<String>();
	protected List<CardDisplay> localDisplays = new ArrayList<CardDisplay>();
	protected GeneralCardRowMapper mapper = new GeneralCardRowMapper();
	protected SwipeDismissAdapter swipeAdapter;
	private CardDisplayProvider provider;
	protected FavoriteCallBack callback;

	protected boolean isFavIconEnabled;

	public BaseCardAdapter(Context context, Cursor cursor,
			FavoriteCallBack callback) {
		this(context, cursor, callback, false);
	}

	public BaseCardAdapter(Context context, Cursor cursor,
			FavoriteCallBack callback, boolean isFavIconEnabled) {
		// autoRequery is false. The raw cursor is then replaced by its wrapper, so the field and
		// CursorAdapter read the same object.
		super(context, cursor, false);
		if (cursor != null) {
			this.cursor = new CardCursorWrapper(cursor);
			super.swapCursor(this.cursor);
		}

		if (context == null) {
			Log.d("jdoe.e", "happened when opening quran too soon ???");
		} else {
			// provider is created only when a context is given; cursor-backed items go through it.
			LayoutInflater inflator = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			this.provider = new CardDisplayProvider(inflator, context);
		}
		this.callback = callback;
		this.isFavIconEnabled = isFavIconEnabled;
	}

	public void addLocalCard(CardDisplay card) {
		localDisplays.add(card);
		refresh();
	}

	public void addLocalCards(List<CardDisplay> card) {
		for (CardDisplay cardIndex : card) {
			localDisplays.add(cardIndex);
		}
		refresh();
	}

	/**
	 * Neither this method nor removeLocalCard calls refresh, so the caller must refresh for the
	 * list to update.
	 */
	public void cleanAllLocalCards() {
		localDisplays.clear();
	}

	public void removeLocalCard(CardDisplay card) {
		localDisplays.remove(card);
	}

	@Override
	public int getCount() {
		// Local cards count even with no cursor; for example, 2 local cards and a 5-row cursor
		// give 7 items.
		if (cursor == null) {
			return localDisplays.size();
		} else {
			return cursor.getCount() + localDisplays.size();
		}
	}

	@Override
	public Object getItem(int position) {
		// Positions below the local list size are local cards. The rest are cursor rows shifted
		// back by that size, so with 2 local cards position 3 reads cursor row 1. Cursor items are
		// rebuilt on every call and come back null if the card data fails to parse.
		if (localDisplays.size() > 0) {
			if (position < localDisplays.size()) {
				CardDisplay display = localDisplays.get(position);
				// set favorite callback here
				display.setFavoriteCallback(callback);
				return display;
			} else {
				position -= localDisplays.size();
			}
		}

		Cursor cursor = (Cursor) super.getItem(position);
		Card card = mapper.mapCursor(cursor);
		CardDisplay display = null;
		try {
			display = provider.getCardDisplay(card);
			// set favorite callback here
			display.setFavoriteCallback(callback);
		} catch (JsonParseException e) {
			e.printStackTrace();
		} catch (JsonMappingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return display;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public int getViewTypeCount() {
		return TYPE_COUNT;
	}

	@Override
	public int getItemViewType(int position) {
		// A null item (a card that fails to parse) is never recycled; types are numbered in the
		// order they are first seen.
		CardDisplay card = (CardDisplay) getItem(position);
		if (card != null) {
			String type = card.getType();
			if (!typeList.contains(type)) {
				typeList.add(type);
			}
			return typeList.indexOf(type);
		} else {
			return AdapterView.ITEM_VIEW_TYPE_IGNORE;
		}
	}

	@Override
	public boolean isEnabled(int position) {
		return false;
	}

	@Override
	public View getView(int position, View view, ViewGroup viewGroup) {
		// Local cards build their own views. Cursor positions are shifted back by the local count
		// and passed to CursorAdapter.getView, which moves the cursor and calls newView or
		// bindView.
		int startPos = 0;
		if (localDisplays.size() > 0) {
			if (position < localDisplays.size()) {
				CardDisplay display = localDisplays.get(position);
				View localView = display.getView(view, viewGroup,
						isFavIconEnabled);
				return localView;
			} else {
				startPos = localDisplays.size();
			}
		}
		return super.getView(position - startPos, view, viewGroup);
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		// For a recycled row, a fresh CardDisplay is built from the cursor's current row and binds
		// its data onto the existing view; on a parse failure the view is left unchanged.
		Card card = mapper.mapCursor(cursor);
		try {
			CardDisplay display = provider.getCardDisplay(card);
			// set favorite callback here
			display.setFavoriteCallback(callback);
			display.bindView(view, isFavIconEnabled);
		} catch (JsonParseException e) {
			e.printStackTrace();
		} catch (JsonMappingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		Card card = mapper.mapCursor(cursor);

		try {
			CardDisplay display = provider.getCardDisplay(card);
			// set favorite callback here
			display.setFavoriteCallback(callback);
			return display.newView(parent, isFavIconEnabled);
		} catch (JsonParseException e) {
			e.printStackTrace();
		} catch (JsonMappingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Reached only when the card data fails to parse; an empty view stands in for the row.
		return new View(context);
	}

	public void setSwipeAdapter(SwipeDismissAdapter swipeAdapter) {
		this.swipeAdapter = swipeAdapter;
	}

	/**
	 * Each dismissed position goes to onCardRemoved in the order the swipe adapter lists it.
	 */
	@Override
	public void onDismiss(AbsListView view, int[] reverseSortedPositions) {
		for (int position : reverseSortedPositions) {
			onCardRemoved(position);
		}
	}

	protected abstract void onCardRemoved(int position);

	/**
	 * Notifies through the swipe adapter, so swipeAdapter must have been set first.
	 */
	public void refresh() {
		swipeAdapter.notifyDataSetChanged();
	}

	@Override
	public Cursor swapCursor(Cursor newCursor) {
		// A null cursor is passed on unwrapped and the cursor field is cleared.
		if (newCursor != null) {
			// Non-null cursors are wrapped so that the cursor field, which subclasses use to block
			// rows, matches what CursorAdapter reads.
			this.cursor = new CardCursorWrapper(newCursor);
			return super.swapCursor(this.cursor);
		}

		this.cursor = null;
		return super.swapCursor(newCursor);
	}

}
