package com.samsung.msci.aceh.module.hajjumrah.controller;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import androidx.fragment.app.Fragment;

import com.samsung.msci.aceh.module.hajjumrah.view.HajjCardDetailFragment;
import com.samsung.msci.aceh.module.hajjumrah.view.HajjCardDetailHandler;

public class HajjCardDetailController {
    /**
     * Handler trigger for {@link HajjCardDetailFragment}
     */
    private Handler handler;
    /**
     * Entity will update and refer to this fragment right here
     */
    private HajjCardDetailFragment fragment;

    /**
     * Constructor assign the component (fragment and handler) to the controller
     *
     * @param handler  based class of {@link Handler} can be various handler
     * @param fragment specific fragment which is {@link HajjCardDetailFragment}
     */
    public HajjCardDetailController(Handler handler, Fragment fragment) {
        // Any other fragment type leaves the fragment field null.
        if ((fragment instanceof HajjCardDetailFragment)) {
            setFragment((HajjCardDetailFragment) fragment);
        }
        setHandler(handler);
    }


    /**
     * Line of method for ui rendering on {@Link HajjCardDetailFragment}
     */
    public void initView() {
        Message msg = new Message();
        msg.what = HajjCardDetailHandler.WHAT_INIT_VIEW;
        getHandler().sendMessage(msg);
    }


    /**
     * Getting the UI controller of {@link HajjCardDetailFragment}
     *
     * @return the relevant fragment of {@link HajjCardDetailFragment}
     */
    public HajjCardDetailFragment getFragment() {
        return fragment;
    }

    /**
     * Method used to set the fragment {@link HajjCardDetailFragment} to the controller
     *
     * @param fragment based assign by the caller parameter
     */
    public void setFragment(HajjCardDetailFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Get the thread used in {@link HajjCardDetailFragment}
     *
     * @return a based class of handler
     */
    public HajjCardDetailHandler getHandler() {
        // Returns null when the stored handler is not a HajjCardDetailHandler, so callers such as
        // initView then fail on a null handler.
        HajjCardDetailHandler handler = null;
        try {
            handler = (HajjCardDetailHandler) this.handler;
        } catch (ClassCastException e) {
            Log.e("HajjCardDetailActivity", "getHandler() HajjCardDetailController : "
                    + e.getLocalizedMessage());
        } finally {
            Log.e("HajjCardDetailActivity",
                    "Handler HajjCardDetailController must be type of HajjCardDetailHandler");
        }


        return handler;
    }

    /**
     * Assign a handler thread for manipulating and working together with the Fragment {@link HajjCardDetailFragment}
     *
     * @param handler based class of handler
     */
    public void setHandler(Handler handler) {
        this.handler = handler;
    }
}
