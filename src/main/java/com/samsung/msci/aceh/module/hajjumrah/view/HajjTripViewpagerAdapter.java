/*
 * Pages one sub-trip's detail: the constructor asks TripUtility for the page count of the
 * sub-trip's id, and each page is a new HajjTripDetailFragmentItem given the same controller and
 * sub-trip, its own position, and the total. The default of one page is always replaced by that
 * lookup.
 */
package com.samsung.msci.aceh.module.hajjumrah.view;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.samsung.msci.aceh.module.hajjumrah.controller.HajjTripDetailController;
import com.samsung.msci.aceh.module.hajjumrah.model.TripCategory;
import com.samsung.msci.aceh.module.hajjumrah.utility.TripUtility;

public class HajjTripViewpagerAdapter extends FragmentStatePagerAdapter {

	private HajjTripDetailController controller;
	private TripCategory.TripSub tripSub;
	private int maxPage = 1;

	public HajjTripViewpagerAdapter(Context context, FragmentManager fm,
			HajjTripDetailController controller, TripCategory.TripSub tripSub) {
		super(fm);
		this.controller = controller;
		this.tripSub = tripSub;
		// The sub-trip id is narrowed to int before the lookup.
		this.maxPage = TripUtility.getMaxPage(context,(int)tripSub.getId());
	}

	@Override
	public Fragment getItem(int position) {
		HajjTripDetailFragmentItem item = new HajjTripDetailFragmentItem();
		item.setController(controller);
		item.setTripSubCategory(tripSub);
		item.setPage(position);
		item.setMaxPage(maxPage);
		return item;
	}

	@Override
	public int getCount() {
		return maxPage;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		// Titles are one-based, so position 0 gives "OBJECT 1".
		return "OBJECT " + (position + 1);
	}
}
