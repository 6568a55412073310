/*
 * Loads the trip categories and hands them to the handler as a WHAT_INIT_CONTENT_HAJJ_UMRAH
 * message that carries the list.
 */
package com.samsung.msci.aceh.module.hajjumrah.controller;

import android.os.Handler;
import android.os.Message;

import androidx.fragment.app.Fragment;

import com.samsung.msci.aceh.module.hajjumrah.model.TripCategory;
import com.samsung.msci.aceh.module.hajjumrah.utility.TripUtility;
import com.samsung.msci.aceh.module.hajjumrah.view.HajjTripHandler;

import java.util.List;

public class HajjTripController {

    public static final int tripContentSize = 3;
    /**
     * This is static and mutable, so every instance shares the one counter.
     */
    public static int text_count = 0;
    private Fragment fragment;
    private Handler handler;
    TripUtility tripUtility;

    public HajjTripController(Fragment fragment, Handler handler) {
        this.fragment = fragment;
        this.handler = handler;
        tripUtility = new TripUtility();
    }


    public void initHajjUmrahContent() {
        // getActivity() requires the fragment to be attached.
        List<TripCategory> list = tripUtility.getTripCategories(this.getFragment().getActivity());
        Message msg = new Message();
        msg.what = HajjTripHandler.WHAT_INIT_CONTENT_HAJJ_UMRAH;
        msg.obj = list;
        // handleMessage is called directly instead of through sendMessage, so the content is built
        // at once on the caller's thread.
        this.handler.handleMessage(msg);

    }


    public Handler getHandler() {
        return handler;
    }


    public Fragment getFragment() {
        return fragment;
    }

}
