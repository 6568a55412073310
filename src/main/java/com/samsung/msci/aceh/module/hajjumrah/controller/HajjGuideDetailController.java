package com.samsung.msci.aceh.module.hajjumrah.controller;

import android.database.Cursor;
import android.os.Message;
import android.util.Log;

import com.samsung.msci.aceh.module.hajjumrah.utility.HajjCardUtility;
import com.samsung.msci.aceh.module.hajjumrah.view.HajjGuideDetailFragment;
import com.samsung.msci.aceh.module.hajjumrah.view.HajjGuideDetailHandler;

public class HajjGuideDetailController {
    private HajjGuideDetailHandler handler;
    private HajjGuideDetailFragment fragment;

    public HajjGuideDetailController(HajjGuideDetailHandler handler,
                                     HajjGuideDetailFragment fragment) {
        // assign the fragment reference for the controller we can assess all the component
        // variables on that fragment
        setFragment(fragment);
        setHandler(handler);
    }

    public void initDetailGuide(HajjGuideDetailFragment fragment) {
        /**
         * Reload the cursor {@link Cursor} for the view adapter based on the id of the
         * general sub category of the given fragment
         */

        long parentId = fragment.getGeneralSubCategory().getId();
        // The subcategory id comes from the argument fragment, but the activity comes from the
        // stored fragment.
        Cursor selectedCursor = HajjCardUtility.queryGeneralCards(this.fragment.getActivity(), parentId);

        // The cursor is stored before the message is sent, so the handler finds it when it builds
        // the view.
        fragment.setSelectedCursor(selectedCursor);
        // use the handler to trigger the obtain view
        android.util.Log.d("JANE DOE", "Controller fire");
        Message msg = new Message();
        // Code 2 carries the fragment in obj so the handler knows which view to fill.
        msg.what = 2;
        msg.obj = fragment;
        getHandler().sendMessage(msg);
    }


    /**
     * Get the {@link HajjGuideDetailHandler}
     *
     * @return the handler, a based class that can be subclassing depend on the Fragment that
     * used
     */
    public HajjGuideDetailHandler getHandler() {
        return handler;
    }

    /**
     * Set the new {@link HajjGuideDetailHandler}
     */
    public void setHandler(HajjGuideDetailHandler handler) {
        this.handler = handler;
    }

    /**
     * Get the {@link Fragment}
     *
     * @return the concrete fragment which the content is rendering
     */
    public HajjGuideDetailFragment getFragment() {
        return fragment;
    }

    /**
     * Set new {@Link Fragment}
     *
     * @param fragment based class of fragment
     */
    public void setFragment(HajjGuideDetailFragment fragment) {
        this.fragment = fragment;
    }
}
