/*
 * Handles numbered messages for the Quran main screen and turns them into UI work: a two-option
 * help dialog, an unzip progress dialog, and the surah and search-result lists. The surah list
 * adapter is kept in resultAdapter, so later list messages can refill it in place and
 * dismissDialog5 can ask it to redraw. searchState is set to 0 at construction and again on each
 * dismissal, and nothing else in the class changes it.
 */
package app.quran;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import app.dialog.TwoButtonDialog;
import app.dialog.UnzipProgressDialog;
import logging.Logger;

import com.samsung.msci.aceh.R;
import com.samsung.msci.aceh.features.quran.presentation.quran.QuranMainFragment;

import java.util.ArrayList;

public class QuranMainHandler extends Handler {

    /**
     * Created by the first message 2, and again by every message 0 that carries a list; after
     * that, message 2 only swaps its surahs.
     */
    private SurahListAdapter2 resultAdapter;
    private QuranMainFragment fragment;
    private UnzipProgressDialog dialog2;
    private View headResults;
    private AlertDialog dialog;
    private int searchState;
    private View bottomResults;
    private Toast toast = null;

    public QuranMainHandler(QuranMainFragment paramQuranMainFragment) {
        this.searchState = 0;
        this.fragment = paramQuranMainFragment;
    }

    /**
     * Resets searchState, closes whichever of the unzip dialog and the alert dialog is showing,
     * then makes the current surah adapter, if there is one, redraw its rows.
     */
    private void dismissDialog5() {
        this.searchState = 0;
        Logger.debug("dismissDialog()", this);
        if ((this.dialog2 != null) && (this.dialog2.isVisible()))
            this.dialog2.close();
        if ((this.dialog != null) && (this.dialog.isShowing()))
            this.dialog.dismiss();
        if (this.resultAdapter != null)
            this.resultAdapter.notifyDataSetChanged();
    }

    /**
     * Returns at once while an unzip dialog is visible, so repeated message 9 never stacks two.
     * Otherwise old dialogs are closed first, and with no attached activity no new dialog is made.
     */
    private void startUnzip3() {
        Logger.debug("startUnzip()", this);
        if ((dialog2 != null) && (dialog2.isVisible())) {
            return;
        }
        dismissDialog5();
        if (this.fragment.getActivity() != null) {
            this.dialog2 = new UnzipProgressDialog(this.fragment.getActivity());
            this.dialog2.showMessage(this.fragment.getString(R.string.unzip_progress_surah));
        }
    }

    private void showHelpDialog() {
        // The dialog comes from the fragment, and both options only dismiss it.
        final TwoButtonDialog dialog = this.fragment.getDataManager();
        dialog.getFirstOption().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.getSecondOption().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Always builds a new adapter and sets it on the surah list, replacing any earlier one, unlike
     * message 2, which reuses the existing adapter.
     */
    private void updateResults(ArrayList<?> resultList) {
        this.resultAdapter = new SurahListAdapter2(this.getFragment(), (ArrayList) resultList);
        this.getFragment().getSuraListView().setAdapter(this.resultAdapter);
        this.onResultsShown();
    }

    private void onResultsShown() {
    }

    public QuranMainFragment getFragment() {
        return this.fragment;
    }

    @Override
    public void handleMessage(Message paramMessage) {
        super.handleMessage(paramMessage);
        int i = paramMessage.what;
        switch (i) {
            case 44:
                showHelpDialog();
                break;
            case 34:
                dismissDialog5();
                onResultsShown();
                break;
            case 9:
                startUnzip3();
                break;
            case 2:
                // obj is the surah ArrayList; the first message 2 attaches a new adapter, and
                // later ones pass the list to setSurahs.
                if (resultAdapter != null) {
                    resultAdapter.setSurahs(
(ArrayList) paramMessage.obj);
                } else {
                    resultAdapter = new SurahListAdapter2(getFragment(), (ArrayList) paramMessage.obj);
                    getFragment().getSuraListView().setAdapter(resultAdapter);
                }
                break;
            case 0:
                // A null obj leaves the surah list as it is, but the search header and footer
                // below are still added.
                if (paramMessage.obj != null) {
                    updateResults((ArrayList<?>) paramMessage.obj);
                }

                try {
                    Thread.sleep(5);
                } catch (InterruptedException e) { }

                try {
                    final LayoutInflater inflater
                            = (LayoutInflater) getFragment().getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                    // The count checks keep repeated 0 messages from adding a second header or
                    // footer. Any exception, such as a null fragment.getActivity(), is printed and
                    // swallowed, which can leave the header or footer missing.
                    if (getFragment().getSearchListView().getHeaderViewsCount() < 1) {
                        headResults = inflater.inflate(R.layout.search_result_header, null);
                        getFragment().getSearchListView().addHeaderView(headResults);
                    }

                    if (getFragment().getSearchListView().getFooterViewsCount() < 1) {
                        bottomResults = inflater.inflate(R.layout.search_result_bottom, null);
                        getFragment().getSearchListView().addFooterView(bottomResults);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }
}
