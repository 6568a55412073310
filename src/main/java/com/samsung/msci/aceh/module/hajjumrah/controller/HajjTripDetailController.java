package com.samsung.msci.aceh.module.hajjumrah.controller;

import android.content.Context;
import android.database.Cursor;
import android.os.Message;
import android.util.Log;

import com.samsung.msci.aceh.module.hajjumrah.model.TripCard;
import com.samsung.msci.aceh.module.hajjumrah.utility.HajjCardUtility;
import com.samsung.msci.aceh.module.hajjumrah.view.HajjDoaFragment;
import com.samsung.msci.aceh.module.hajjumrah.view.HajjTripDetailFragment;
import com.samsung.msci.aceh.module.hajjumrah.view.HajjTripDetailFragmentItem;
import com.samsung.msci.aceh.module.hajjumrah.view.HajjTripDetailHandler;
import com.samsung.msci.aceh.features.quran.presentation.ui.component.textView.CustomTextView;

public class HajjTripDetailController {


    private HajjTripDetailHandler handler;
    private HajjTripDetailFragment fragment;
    private Context context;


    public HajjTripDetailController(HajjTripDetailHandler handler, HajjTripDetailFragment fragment) {
        // assign the fragment reference for the controller we can assess all the component
        // variables on that fragment
        setFragment(fragment);
        setHandler(handler);
    }


    /**
     * Asks the handler to change the displayed page.
     *
     * @param pageNum represent the page that will be changed depend on what ui user action
     */
    public void changePage(int pageNum) {
        Message msg = new Message();
        // Code 1 with the target page in arg1; the handler decides what the page number means.
        msg.what = 1;
        msg.arg1 = pageNum;
        this.getHandler().sendMessage(msg);
    }


    private void setLabel(CustomTextView label, Cursor cursor) {
        // A null cursor ends in a caught NullPointerException, leaving the label unchanged. The
        // cursor is not closed here because the fragment keeps it.
        try {
            cursor.moveToFirst();
            TripCard labelCard = TripCard.mapCursor(cursor);
            Log.d(HajjDoaFragment.DEBUG_TAG, "setLabel(CustomTextView label) " + labelCard.toString() );
            label.setText(labelCard.getDayLabel());
        } catch (NullPointerException e) {
            Log.d(HajjDoaFragment.DEBUG_TAG, "setLabel(CustomTextView label) "
                    + HajjTripDetailController.class.getName() + " : " + e.getLocalizedMessage());
        }
    }

    public void initFirstHeaderlabel(HajjTripDetailFragmentItem fragment ){
        long parentId = fragment.getTripSubCategory().getId();
        // Page 0 holds the first day. If this query returns null, maxId stays 0 and the second
        // query reads page 0 again.
        Cursor cursor = HajjCardUtility.queryTripCards(this.fragment.getActivity(), parentId, 0);
        long maxId = 0;
        String firstTextLabel = "";

        if(cursor != null ){
            cursor.moveToFirst();
            TripCard minCard = TripCard.mapCursor(cursor);
            firstTextLabel += minCard.getDayLabel();
            // The last day is two pages before maxPage; with maxPage 5 the label runs from page 0
            // to page 3, as in "first - last".
            maxId = fragment.getMaxPage() - 2;
            cursor.close();
        }

        Cursor maxCursor = HajjCardUtility.queryTripCards(this.fragment.getActivity(), parentId, (int) maxId );

        if(maxCursor != null ){
            maxCursor.moveToFirst();
            TripCard maxCard = TripCard.mapCursor(maxCursor);
            firstTextLabel += " - "+ maxCard.getDayLabel();
            fragment.getFirstPageHeader().setText(firstTextLabel);
            maxCursor.close();
        }


    }


    /**
     * Displays the content related to {@link HajjTripDetailFragmentItem}
     * @param fragment a user control that rendering for single page
     */
    public void initDetailTrip(HajjTripDetailFragmentItem fragment){
        /**
         * Reload the cursor {@link Cursor} for the view adapter based on the sub category id
         * and the page of the given fragment
         */

        long parentId = fragment.getTripSubCategory().getId();
        int page = fragment.getPage();
        Cursor selectedCursor = HajjCardUtility.queryTripCards(this.fragment.getActivity(), parentId, page);
        // The fragment keeps this cursor; setLabel then moves it to its first row to read the
        // date.
        fragment.setSelectedCursor(selectedCursor);
        setLabel(fragment.getTvHajjTripDate(), selectedCursor);


        // use the handler to trigger the obtain view

        Message msg = new Message();
        // Code 2 with the item fragment in obj, matching the handler's view-building case.
        msg.what = 2;
        msg.obj = fragment;
        this.getHandler().sendMessage(msg);

    }





    /**
     * Get the {@link HajjTripDetailHandler}
     *
     * @return the handler, a based class that can be subclassing depend on the Fragment that
     * used
     */
    public HajjTripDetailHandler getHandler() {
        return handler;
    }

    /**
     * Set the new {@link HajjTripDetailHandler}
     */
    public void setHandler(HajjTripDetailHandler handler) {
        this.handler = handler;
    }

    /**
     * Get the {@link Fragment}
     *
     * @return the concrete fragment which the content is rendering
     */
    public HajjTripDetailFragment getFragment() {
        return fragment;
    }

    /**
     * Set new {@Link Fragment}
     *
     * @param fragment based class of fragment
     */
    public void setFragment(final HajjTripDetailFragment fragment) {
        this.fragment = fragment;
        // The context is taken once here; if the fragment is not attached yet, getActivity() gives
        // null and markTripCard later receives it.
        this.context =  fragment.getActivity();
    }

    /**
     * Marks the given card and queries the cards of its day again
     * @param tripCard the card to mark
     * @return a new cursor that will contain new update
     */
    public Cursor markTripCard(TripCard tripCard ,boolean isResearch){
        HajjCardUtility.markCard(context, tripCard, isResearch);
        // The card's day order is used as the page, so the returned cursor covers the same day as
        // the marked card.
        return HajjCardUtility.queryTripCards(context, tripCard.getSubCategoryId(), tripCard.getDayOrder());
    }
}
