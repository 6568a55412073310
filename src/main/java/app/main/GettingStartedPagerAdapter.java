/*
 * Supplies the getting-started pager with pages, each a new GettingStartedFragment that learns its
 * index from its arguments.
 */
package app.main;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.samsung.msci.aceh.features.main.presentation.main.GettingStartedFragment;

public class GettingStartedPagerAdapter extends FragmentPagerAdapter {
    public GettingStartedPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public int getCount() {
        // Three pages, so getItem receives indices 0, 1 and 2.
        return 3;
    }

    @Override
    public Fragment getItem(int i) {
        // Each call builds a fresh fragment with loading off and its presenter created. The index
        // goes into the arguments under "page".
        GettingStartedFragment newFragment = new GettingStartedFragment();
        newFragment.setLoading(false);
        newFragment.createPresenter();
        Bundle mBundle = new Bundle();
        mBundle.putInt("page", i);
        newFragment.setArguments(mBundle);
        return newFragment;
    }
}
