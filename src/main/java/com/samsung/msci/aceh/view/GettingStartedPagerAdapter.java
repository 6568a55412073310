/*
 * Feeds a fragment pager a fixed three pages, each built on demand by the Factory singleton for
 * positions 0, 1 and 2.
 */
package com.samsung.msci.aceh.view;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.samsung.msci.aceh.utility.Factory;

public class GettingStartedPagerAdapter extends FragmentStatePagerAdapter {

	GettingStartedPagerAdapter(FragmentManager fm) {
		super(fm);
	}

	@Override
	public Fragment getItem(int position) {
		return Factory.getInstance().createGettingStartedFragment(position);

	}

	@Override
	public int getCount() {
		return 3;
	}

}
