/*
 * Holds the bookmark-screen state that QuranBookmarkHandler and a controller share. That state is
 * the list view, the two undo layouts, and the bookmark most recently removed along with its list
 * position. Its own onCreateView and onClick always throw, so this class supplies no view building
 * or click handling. No code in this class assigns controller, lvBookmark or the undo layouts;
 * only the handler, position and removed bookmark have setters here.
 */
package com.samsung.msci.aceh.module.quran.view;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.samsung.islamicservicessdk.Logger;
import com.samsung.msci.aceh.module.quran.controller.QuranBookmarkController;
import com.samsung.msci.aceh.module.quran.model.QuranBookmarkModel;
import com.samsung.msci.aceh.module.quran.view.ui.QuranCustomNotificationDialog;

/**
 * Fragment untuk kategori bookmark
 *
 */
public class QuranBookmarkFragment extends Fragment implements View.OnClickListener {

    /**
     * controller required.
     */
    protected QuranBookmarkController controller = null;
    /**
     * handler object
     */
    protected Handler handler = null;
    protected ListView lvBookmark;

    protected QuranCustomNotificationDialog notifDialog;
    protected LinearLayout tv_undo;
    int position;
    protected LinearLayout rl_undo;
    QuranBookmarkModel currentRemovedBookmark;

    @Override
    @Deprecated
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        throw new IllegalArgumentException("this method shouldn't be used anymore");
    }

    @Override
    @Deprecated
    public void onClick(View v) {
        throw new IllegalArgumentException("this method shouldn't be used anymore");

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.ilog("ONACTIVITYRESULT", this);
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 115 reloads the bookmark list through the controller; other results
        // are ignored after the superclass call.
        if (requestCode == 115) {
            this.getController().initBookmarkList();
        }
    }

    public QuranCustomNotificationDialog getNotifDialog() {
        return notifDialog;
    }

    public void setHandler(Handler quranhandlerBookmark) {
        this.handler = quranhandlerBookmark;
    }

    public Handler getHandler() {
        return this.handler;
    }

    public QuranBookmarkController getController() {
        return controller;
    }


    public ListView getLvBookmark() {
        return lvBookmark;
    }


    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public QuranBookmarkModel getCurrentRemovedBookmark() {
        return currentRemovedBookmark;
    }

    public void setCurrentRemovedBookmark(QuranBookmarkModel currentRemovedBookmark) {
        this.currentRemovedBookmark = currentRemovedBookmark;
    }

    public void setUndo(QuranBookmarkModel currentRemovedBookmark, int position) {
        // Stores both values in one call so the removed bookmark and its position stay paired.
        this.setPosition(position);
        this.setCurrentRemovedBookmark(currentRemovedBookmark);
    }

    public LinearLayout getTv_undo() {
        return tv_undo;
    }

    public LinearLayout getRl_undo() {
        return rl_undo;
    }

    public void setVisibleUndo() {
        // Both undo layouts must already be assigned; the handler calls this after a removal
        // refreshes the list.
        this.getRl_undo().setVisibility(View.VISIBLE);
        this.getTv_undo().setVisibility(View.VISIBLE);
    }

    public void clearUndoView() {
        // Hides both undo layouts; the handler calls this after an undo and whenever the list's
        // scroll state changes.
        this.getRl_undo().setVisibility(View.GONE);
        this.getTv_undo().setVisibility(View.GONE);
    }
}
