/*
 * Shows one category's favourite cards in a list, where a swipe unfavourites a card and an undo
 * bar can bring it back. The category id comes from the fragment arguments. FavoriteController
 * receives the handler and this fragment, loads the cards and drives the screen by posting message
 * codes; setFilter and setUndo are how the filter and the recently removed card reach the
 * fragment. Each reload builds a new adapter over the filter's cursor, and the fragment owns the
 * one cursor in use, closing the previous one on reload and the last one when the view is
 * destroyed.
 */
package com.samsung.msci.aceh.view;

import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.nhaarman.listviewanimations.itemmanipulation.swipedismiss.SwipeDismissAdapter;
import com.samsung.msci.aceh.R;
import com.samsung.msci.aceh.basecardadapter.CustomSwipeDismissAdapter;
import com.samsung.msci.aceh.controller.FavoriteController;
import com.samsung.msci.aceh.utility.CardFilter;
import com.samsung.msci.aceh.view.ui.CardDisplay;

/**
 * The favourite cards of one category. FavoriteController posts: 1 reload with the filter,
 * 2 clear the undo, 3 a card was unfavourited (undo shown), 4 the undo restored it.
 */
public class FavoriteFragment extends Fragment {

	private FavoriteController controller;
	private ListView lvFavorite;
	private View undoView;
	private CardFilter filter;
	private String categoryId;
	private CardDisplay recentCard;
	private int recentCardPosition;
	private Cursor cursor;

	/**
	 * Bound to the main looper, so messages change the views on the UI thread whatever thread
	 * posts them; codes other than 1 to 4 are ignored.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 1:
					updateCardUI();
					break;
				case 2:
					undoView.setVisibility(View.GONE);
					// Clearing the undo also forgets the recent card, so getRecentCard returns
					// null until the next unfavourite.
					setUndo(null, 0);
					break;
				case 3:
					undoView.setVisibility(View.VISIBLE);
					updateCardUI();
					break;
				case 4:
					undoView.setVisibility(View.GONE);
					updateCardUI();
					break;
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_favorite, container, false);
		// lvFavorite and undoView are looked up before the controller exists, because every
		// message the handler acts on uses one of them.
		lvFavorite = (ListView) rootView.findViewById(R.id.lv_favorite);
		undoView = rootView.findViewById(R.id.rl_undo);
		// Without arguments the category id stays null and is passed to initCards as null.
		categoryId = getArguments() == null ? null : getArguments().getString("key_arg_category_id");

		controller = new FavoriteController(handler, this);
		rootView.findViewById(R.id.tv_undo).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				controller.undo();
			}
		});
		controller.initCards(categoryId);
		return rootView;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Closes the cursor last given to an adapter; nulling it keeps a later updateCardUI from
		// closing it a second time.
		if (cursor != null) {
			cursor.close();
			cursor = null;
		}
	}

	/** A new adapter over the filter's cursor; a swipe unfavourites the card. */
	private void updateCardUI() {
		// With no filter set, the adapter is built over a null cursor.
		Cursor c = filter == null ? null : filter.filter();
		BaseCardAdapter adapter = new BaseCardAdapter(getActivity(), c, controller, true) {
			@Override
			protected void onCardRemoved(int position) {
				controller.unfavoriteCard((CardDisplay) getItem(position), position);
			}
		};
		// The same adapter is passed twice and also given the swipe adapter, so the two refer to
		// each other; the list itself shows the card adapter, and the swipe adapter only attaches
		// to the list view.
		SwipeDismissAdapter swipeAdapter = new CustomSwipeDismissAdapter(adapter, adapter);
		adapter.setSwipeAdapter(swipeAdapter);
		swipeAdapter.setAbsListView(lvFavorite);
		lvFavorite.setAdapter(adapter);
		// The old cursor is closed only after the list has its new adapter, and not when the
		// filter returned the same cursor object, since that is the one now shown.
		if (cursor != null && cursor != c) {
			cursor.close();
		}
		cursor = c;
	}

	public CardDisplay getRecentCard() {
		return recentCard;
	}

	public void setUndo(CardDisplay cardDisplay, int position) {
		recentCard = cardDisplay;
		recentCardPosition = position;
	}

	public void setFilter(CardFilter filter) {
		this.filter = filter;
	}

	public String getCategoryId() {
		return categoryId;
	}
}
