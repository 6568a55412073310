/*
 * Runs bookmark-screen updates on the handler's looper, driven by message codes. The first message
 * builds the list adapter from the controller's cursor, and later messages swap in a fresh cursor
 * after a delete, a removal or an undo. It reads the list view and undo layouts from the
 * QuranBookmarkFragment passed in and toggles the undo bar through it. The adapter field is set
 * only by displayListBookmark, so WHAT_INIT_BOOKMARK_LIST has to be handled before refresh
 * messages.
 */
package com.samsung.msci.aceh.module.quran.view;

import android.database.Cursor;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.AbsListView;
import android.widget.ListView;

import com.samsung.islamicservicessdk.Logger;
import com.samsung.msci.aceh.basecardadapter.CustomSwipeDismissAdapter;
import com.samsung.msci.aceh.module.quran.model.QuranModel;
import com.samsung.msci.aceh.module.quran.utility.CommonUtility;

import java.util.ArrayList;

/**
 * Handler untuk layar bookmark.
 */

public class QuranBookmarkHandler extends Handler {
    public static final int WHAT_INIT_BOOKMARK_LIST = 0;
    public static final int CLEAR_UNDO = 41;
    public static final int WHAT_REFRESH_BOOKMARK_LIST = 22;
    public static final int WHAT_REFRESH_DELETE_BOOKMARK = 4;
    public static final int WHAT_DELETE_ALL = 1;
    public final static int WHAT_EDIT_CLICKED = 2;
    public final static int WHAT_DONE_EDIT_MODE = 3;

    public final static int WHAT_UNDO = 40;
    public final static int WHAT_REFRESH_DELETE_BOOKMARK_WITH_UNDO = 42;
    RvmpQuranBookmarkAdapter adapter;
    private Cursor currentBookmark;
    QuranBookmarkFragment fr;

    private enum RETRIEVED_MODE {
        ISREMOVE, ISRETRIEVE;
    }

    public QuranBookmarkHandler(QuranBookmarkFragment fr) {
        this.fr = fr;
    }

    @Override
    public void handleMessage(Message msg) {
        // Only codes 0, 4, 40 and 42 are handled; any other what value does nothing.
        switch (msg.what) {
            case QuranBookmarkHandler.WHAT_INIT_BOOKMARK_LIST:
                displayListBookmark();
                break;
            case QuranBookmarkHandler.WHAT_REFRESH_DELETE_BOOKMARK:
                refreshListView();
                break;
            case QuranBookmarkHandler.WHAT_UNDO:
                Log.d("DEBUG", "undo on ! ");
                // Before the list is built there is no cursor to swap, but the undo bar is still
                // hidden.
                if (this.adapter != null) {
                    refreshListViewWithUndo(msg.arg1, RETRIEVED_MODE.ISREMOVE);
                }
                clearUndoView();
                break;
            case QuranBookmarkHandler.WHAT_REFRESH_DELETE_BOOKMARK_WITH_UNDO:
                Log.d("DEBUG", "remove on ! ");
                if (this.adapter != null) {
                    refreshListViewWithUndo(msg.arg1, RETRIEVED_MODE.ISRETRIEVE);
                }
                // Shown even when no adapter exists yet.
                setVisibleUndo();

                break;

        }

    }

    public void setCurrentBookmark(Cursor values) {
        currentBookmark = values;

    }

    public Cursor getCurrentBookmark() {
        return this.currentBookmark;
    }


    private void refreshListView() {
        Log.d("ALBERT RICIA", "refreshlistview called.");
        adapter.setQuranModels(getSurahListAvailableFromPreference());

        // swapCursor hands back the previous cursor, which is closed only after the adapter has
        // switched to the new one.
        Cursor old = adapter.swapCursor(this.fr.getController().getCursorBookmarkList());

        adapter.refresh();
        if (old != null) {
            old.close();
        }

    }

    /**
     * @param value retrieve mode
     * @see RETRIEVED_MODE
     */
    private void refreshListViewWithUndo(int position, RETRIEVED_MODE value) {
        Cursor c = null;
        // Both modes end with the same query, the list filtered by "removed" and 0; ISREMOVE first
        // calls onDeleteUnUndo with "removed" and "1".
        if (value == RETRIEVED_MODE.ISRETRIEVE) {
            c = this.fr.getController().getCursorBookmarkList("removed", 0);
        } else {
            this.fr.getController().onDeleteUnUndo("removed", String.valueOf(1));
            c = this.fr.getController().getCursorBookmarkList("removed", 0);
        }
        // A null cursor leaves the adapter on its current data.
        if (c != null) {
            Cursor old = adapter.swapCursor(c);
            adapter.refresh();
            old.close();
        }

    }


    private void setVisibleUndo() {
        this.fr.setVisibleUndo();

    }

    private void clearUndoView() {
        fr.clearUndoView();
    }

    private void displayListBookmark() {
        // The cursor is both kept in currentBookmark and handed to the new adapter.
        Cursor values = this.fr.getController().getCursorBookmarkList("removed", 0);
        setCurrentBookmark(values);
        Logger.ilog("displayListBookmark()", this);
        fr.getLvBookmark().setVisibility(ListView.VISIBLE);

        this.adapter = new RvmpQuranBookmarkAdapter(
                fr.getActivity(),
                values,
                getSurahListAvailableFromPreference(),
                this.fr.getController()
        );

        // The same adapter instance fills both constructor arguments of the swipe wrapper.
        CustomSwipeDismissAdapter<RvmpQuranBookmarkAdapter> swipeDismissAdapter =
                new CustomSwipeDismissAdapter<RvmpQuranBookmarkAdapter>(adapter, adapter);

        //set reference to outer class in order to remove item at inner class
        adapter.setSwipeAdapter(swipeDismissAdapter);

        swipeDismissAdapter.setAbsListView(fr.getLvBookmark());


        // The list view gets the plain adapter; the wrapper only receives the list view through
        // setAbsListView.
        fr.getLvBookmark().setAdapter(adapter);
        fr.getLvBookmark().setOnScrollListener(new ListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {
                // Any change in scroll state, including the start of a scroll, hides the undo bar.
                clearUndoView();
            }

            @Override
            public void onScroll(AbsListView absListView, int i, int i1, int i2) {
            }
        });
    }

    public ArrayList<QuranModel> getSurahListAvailableFromPreference() {
        // Passes false and the fragment's activity to CommonUtility.getSurahAvailable;
        // refreshListView also uses this to reload the adapter's surah list.
        return CommonUtility.getSurahAvailable(false, this.fr.getActivity());
    }
}
