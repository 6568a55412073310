/*
 * Carries out page moves and list setup for a HajjTripDetailFragment on the looper of the thread
 * that creates it. CHANGE_PAGE shifts the fragment's ViewPager by msg.arg1 pages. INIT_TRIP_DETAIL
 * attaches a TripCardAdapter built from the item fragment carried in msg.obj.
 */
package com.samsung.msci.aceh.module.hajjumrah.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import androidx.fragment.app.Fragment;

public class HajjTripDetailHandler extends Handler {

    public static final int CHANGE_PAGE = 1;
    public static final int INIT_TRIP_DETAIL = 2;

    private HajjTripDetailFragment fragment;
    private Context context;

    /**
     * A fragment of another type is only logged, leaving fragment and context null.
     */
    public HajjTripDetailHandler(Fragment fragment) {
        try {
            setFragment((HajjTripDetailFragment) fragment);
        } catch(ClassCastException e) {
            Log.d("DEBUG", "HajjTripDetailHandler(Fragment fragment) : " + e.getLocalizedMessage());
        }
    }

    public HajjTripDetailHandler(HajjTripDetailFragment fragment) {
        setFragment(fragment);
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
        case CHANGE_PAGE:
            changePage(msg.arg1);
            break;
        case INIT_TRIP_DETAIL:
            // msg.obj must be a HajjTripDetailFragmentItem whose list view already exists, since
            // setAdapter passes the adapter straight to it.
            initTripDetail((HajjTripDetailFragmentItem) msg.obj);
            break;
        default:
            Log.d("DEBUG", "please provide message id in HajjTripDetailHandler");
            break;
        }
    }

    private void initTripDetail(HajjTripDetailFragmentItem frag) {
        frag.setAdapter(new TripCardAdapter(context, frag.getSelectedCursor(), frag));
    }

    private void changePage(int arg) {
        // Moves relative to the current item with smooth scrolling: from item 3, arg -1 goes to
        // item 2. ViewPager clamps targets past either end.
        fragment.getVpHajjTrip().setCurrentItem(fragment.getVpHajjTrip().getCurrentItem() + arg, true);
    }

    public void setFragment(HajjTripDetailFragment fragment) {
        if (fragment == null) {
            throw new IllegalArgumentException("need to parse not null fragment ");
        }
        this.fragment = fragment;
        // The context is captured once here from the fragment's activity, so a fragment that is
        // not yet attached yields a null context.
        context = fragment.getActivity();
    }

    public HajjTripDetailFragment getFragment() {
        return fragment;
    }

}
