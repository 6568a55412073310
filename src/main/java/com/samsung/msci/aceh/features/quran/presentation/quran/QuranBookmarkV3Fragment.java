/*
 * Shows the stored bookmarks as a list, or an empty-state layout when there are none. onCreateView
 * picks the initial layout from one query. onResume queries again, swaps the root view inside its
 * parent when the state has changed, and attaches a new SurahListAdapter each time. contentView
 * tracks whichever root is currently attached.
 */
package com.samsung.msci.aceh.features.quran.presentation.quran;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.samsung.msci.aceh.R;

import java.util.ArrayList;

import app.quran.BookmarkUtils;
import app.quran.SurahListAdapter;

public class QuranBookmarkV3Fragment extends Fragment implements View.OnClickListener {
	/**
	 * The current root view; onResume may replace it in its parent with the other layout.
	 */
	private View contentView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		contentView = null;
		ArrayList items = BookmarkUtils.queryBookmarks(requireContext(), getActivity());
		// A null result is treated the same as an empty one.
		if(items != null && !items.isEmpty()) {

			contentView = inflater.inflate(R.layout.fragment_quran_bookmark_v3, container, false);
		}
		else {
			contentView = inflater.inflate(R.layout.empty_bookmark, container, false);
		}
		return contentView;
	}

	@Override
	public void onResume() {
		super.onResume();
		ArrayList items = BookmarkUtils.queryBookmarks(requireContext(), getActivity());
		if(items != null && !items.isEmpty()) {
			// A null list view means the current root is the empty layout.
			ListView listview = (ListView) contentView.findViewById(R.id.lv_quran_bookmark_v3);
			ViewGroup listParent = (ViewGroup) contentView.getParent();
			// The swap needs an attached parent; when there is none, no layout change happens and
			// no adapter is set.
			if(listview == null && listParent != null) {
				// Inflated against the parent only for layout params, then added manually after
				// the old root is removed.
				View listLayout = getLayoutInflater().inflate(R.layout.fragment_quran_bookmark_v3, listParent, false);
				listParent.removeView(contentView);
				contentView = listLayout;
				listParent.addView(contentView);
				listview = (ListView) contentView.findViewById(R.id.lv_quran_bookmark_v3);
			}
			if(listview != null) {
				// A fresh adapter on every resume picks up bookmarks added or removed since the
				// last visit.
				SurahListAdapter surahListAdapter = new SurahListAdapter(this, requireContext(), items);
				listview.setAdapter(surahListAdapter);
			}
		}
		else {
			// This branch re-inflates the empty layout each time, even when it is already showing.
			ViewGroup parent = (ViewGroup) contentView.getParent();
			if(parent != null) {
				View emptyLayout = getLayoutInflater().inflate(R.layout.empty_bookmark, parent, false);
				parent.removeView(contentView);
				contentView = emptyLayout;
				parent.addView(contentView);
			}
		}
	}

	@Override
	public void onClick(View v) {
	}
}
