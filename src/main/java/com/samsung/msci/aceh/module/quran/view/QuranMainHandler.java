/*
 * Turns messages posted to it into UI work on the Quran main fragment, dispatching on Message.what
 * to bind surah lists, refresh the list adapter, close progress dialogs, show an unzip spinner,
 * and open the go-to-verse and storage dialogs. It keeps the fragment it acts on, the current
 * surah list adapter, the search adapter and the dialogs it has opened, so later messages reuse
 * them. For example, WHAT_REFRESH_SURAH_LIST only has an effect after WHAT_SET_SURAH_DATA has
 * created an adapter, and WHAT_UPDATE_SURAH_FILTER closes whatever dialogs are open at that
 * moment. The fragment can be swapped through setQuranMainFragment, and most paths read it through
 * getQuranMainFragment when they run.
 */
package com.samsung.msci.aceh.module.quran.view;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.samsung.islamicservicessdk.Logger;
import com.samsung.msci.aceh.module.quran.R;
import com.samsung.msci.aceh.module.quran.model.QuranModel;
import com.samsung.msci.aceh.module.quran.view.ui.CustomProgressDialog;
import com.samsung.msci.aceh.module.quran.view.ui.QuranCustomNotificationDialog;
import com.samsung.msci.aceh.module.quran.view.ui.QuranCustomSpinnerProgressDialog;
import app.analytics.AnalyticsLogger;

import java.util.ArrayList;
import java.util.HashMap;

public class QuranMainHandler extends Handler
{
    private QuranMainFragment quranMainFragment;
    private CustomProgressDialog dialog;
    private QuranCustomSpinnerProgressDialog unzipDialog;
    private AlertDialog alertDialogOnCancel;
    private QuranSurahAdapter adapter;
    private QuranSearchAdapter quranSearchAdapter;
    private QuranCustomNotificationDialog notifDialog;
    /**
     * Reset to zero whenever dismissDialog runs.
     */
    private int downloadAllCount = 0;
    private Toast toast = null;
    private View headerView;
    private View footerView;
    /**
     * Message codes matched against Message.what in handleMessage.
     */
    public static final int WHAT_SET_SURAH_DATA = 0;
    public static final int WHAT_VALIDATE_PATH = 1;
    public static final int WHAT_REFRESH_SURAH_LIST = 2;
    public static final int WHAT_TOAST_DISMISS = 36;
    public static final int WHAT_UPDATE_SURAH_FILTER = 34;
    public static final int WHAT_UNZIP_START = 9;
    public static final int WHAT_SHOW_GOTO_VERSE = 40;
    public static final int WHAT_SHOW_STORAGE_DIALOG = 44;
    public static final int WHAT_FROM_MENU_CONTEXT = 43;



    public QuranMainHandler(QuranMainFragment fragment) {
        this.quranMainFragment = fragment;
    }

    public QuranMainFragment getQuranMainFragment() {return this.quranMainFragment; }

    public void setQuranMainFragment(QuranMainFragment fragment) { this.quranMainFragment = fragment; }

    @SuppressWarnings ("unchecked")
    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);


        switch (msg.what) {
            // Expects msg.obj to be an ArrayList<QuranModel>; the same list feeds both the surah
            // list adapter and the search result adapter.
            case WHAT_SET_SURAH_DATA:
                if (msg.obj != null)
                {
                    updateSurahData((ArrayList<QuranModel>) msg.obj);
                }

                // Pauses the looper thread for 5 ms; an interrupt is ignored and processing
                // continues.
                try {
                    Thread.sleep(5);
                }catch (InterruptedException ex) {

                }


                // Header and footer are added only when the search list has none yet, so repeated
                // messages don't stack them. Any exception here, such as a detached fragment with
                // no activity, skips this decoration, but the search adapter below is still set.
                try {
                    LayoutInflater layoutInflater = (LayoutInflater)
                            getQuranMainFragment().getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    if (getQuranMainFragment().getLvQuranSuraSearch().getHeaderViewsCount() < 1)
                    {
                        headerView = layoutInflater.inflate(R.layout.search_result_header, null);
                        getQuranMainFragment().getLvQuranSuraSearch().addHeaderView(headerView);
                    }

                    if (getQuranMainFragment().getLvQuranSuraSearch().getFooterViewsCount() < 1)
                    {
                        footerView = layoutInflater.inflate(R.layout.search_result_bottom, null);
                        getQuranMainFragment().getLvQuranSuraSearch().addFooterView(footerView);
                    }
                } catch (Exception e) {

                }

                updateSurahData((ArrayList<QuranModel>) msg.obj);
                // A fresh search adapter replaces the previous one on each message.
                quranSearchAdapter = new QuranSearchAdapter(getQuranMainFragment().getActivity(),
                        (ArrayList<QuranModel>) msg.obj, getQuranMainFragment());

                getQuranMainFragment().getLvQuranSuraSearch().setAdapter(quranSearchAdapter);
                break;
            case WHAT_REFRESH_SURAH_LIST:
                // The adapter exists only after WHAT_SET_SURAH_DATA has run, so a refresh arriving
                // earlier is dropped.
                if (adapter != null) {
                    adapter.refreshSurah((ArrayList<QuranModel>)msg.obj);
                }

                break;
            case WHAT_UPDATE_SURAH_FILTER:
                // Closes open progress and alert dialogs before the filter update.
                dismissDialog();
                updateSurahDataFilter();
                break;
            case WHAT_UNZIP_START:
                startUnzip();
                break;
            case WHAT_SHOW_GOTO_VERSE:
                showGotoVerseDialog();
                break;
            case WHAT_SHOW_STORAGE_DIALOG:
                showStorageDialog();
                break;
        }

    }

    /**
     * Resets, wires and shows the go-to-verse dialog; setOnClickListener replaces the button
     * listeners, so clicks from an earlier showing do not add up.
     */
    private void showGotoVerseDialog() {
        final GotoVerseDialog verseDialog = getQuranMainFragment().getVerseDialog();
        // Clearing the stored target surah and verse first means a cancelled dialog leaves both as
        // null on the fragment.
        getQuranMainFragment().setGotoSurahId(null);
        getQuranMainFragment().setGotoVerseId(null);
        verseDialog.clearVerseSelection();

        // Changing the surah rebuilds the verse choices and the description for spinner position
        // pos.
        verseDialog.setSurahChangeListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View view, int pos, long id) {
                verseDialog.reinitVerse(pos);
                verseDialog.reinitDesc(pos);
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
                return;
            }
        });

        verseDialog.getActionButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The selected verse arrives as a string and is parsed; a non-numeric value throws
                // NumberFormatException out of this click handler before navigation or logging.
                int verse = Integer.parseInt(verseDialog.getSelectedVerse());
                int surah = verseDialog.getSelectedSurahId();
                // Navigation goes to the controller's validatePath, then the same numbers are
                // logged as QURAN_GOTO_VERSE parameters, e.g. surah 2, verse 255 gives SURAH "2"
                // and AYAH "255".
                getQuranMainFragment().getController().validatePath(surah, verse);

                HashMap<String, String> analyticsExtra = new HashMap<String, String>();
                analyticsExtra.put("SURAH", Integer.toString(verseDialog.getSelectedSurahId()));
                analyticsExtra.put("AYAH", Integer.toString(verse));
                AnalyticsLogger.logEventWithParameters("QURAN_GOTO_VERSE",
                        getQuranMainFragment().getActivity().getApplicationContext(), analyticsExtra);

                verseDialog.dismiss();
            }
        });

        verseDialog.getCancelButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                verseDialog.dismiss();
            }
        });

        //show the dialog.
        verseDialog.show();

        // Simulate a tap on the verse selector shortly after the dialog is shown.
        new Handler().postDelayed(new Runnable() {
            @Override public void run() {
                // A DOWN followed by an UP at (0,0) on verseSelection, 200 ms after show, acts as
                // a tap; the new Handler posts to the looper of the thread running this method.
                // Both events come from MotionEvent.obtain and are recycled only after dispatch.
                long downTime = SystemClock.uptimeMillis();
                long eventTime = SystemClock.uptimeMillis();
                float x = 0.0f;
                float y = 0.0f;
                MotionEvent motionEvent = MotionEvent.obtain(downTime, eventTime,
                        MotionEvent.ACTION_DOWN, x, y, 0);

                MotionEvent motionEvent3 = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 0, 0, 0);
                verseDialog.verseSelection.dispatchTouchEvent(motionEvent);
                verseDialog.verseSelection.dispatchTouchEvent(motionEvent3);

                motionEvent.recycle();
                motionEvent3.recycle();
            }
        }, 200);
    }

    private void showStorageDialog() {
        // Both storage items only dismiss the dialog; their listeners are set again on every show.
        final StorageDialog storageDialog = getQuranMainFragment().getStorageDialog();

        storageDialog.getItem1().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                storageDialog.dismiss();
            }
        });

        storageDialog.getItem2().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                storageDialog.dismiss();
            }
        });

        storageDialog.show();
    }

    /**
     * Replaces the surah list adapter with one built over the given list; later
     * WHAT_REFRESH_SURAH_LIST messages go to this adapter.
     */
    private void updateSurahData(ArrayList<QuranModel> listSurahData)
    {
        adapter = new QuranSurahAdapter(getQuranMainFragment(), listSurahData);
        getQuranMainFragment().getSurahListView().setAdapter(adapter);

        updateSurahDataFilter();
    }

    @Deprecated
    private void updateSurahDataFilter() {
    }

    /**
     * Each dialog is closed only if it exists and is showing, so a call with nothing open does
     * nothing but reset the count and redraw the surah list through notifyDataSetChanged.
     */
    private void dismissDialog()
    {
        downloadAllCount = 0;
        Logger.ilog("dismissDialog()", this);
        if (dialog != null) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        }

        if (unzipDialog != null) {
            if (unzipDialog.isShowing()) {
                unzipDialog.dismissDialog();
            }
        }

        if (alertDialogOnCancel != null) {
            if (alertDialogOnCancel.isShowing()) {
                alertDialogOnCancel.dismiss();
            }
        }

        if (adapter != null)
            adapter.notifyDataSetChanged();

    }

    private void dismissToast() {
        if (toast != null) toast.cancel();
    }

    private void startUnzip() {
        Logger.ilog("startUnzip()", this);

        // Keeps a second WHAT_UNZIP_START from stacking a new spinner while one is showing;
        // otherwise other dialogs close first and a new spinner with the unzip progress text
        // replaces the old reference.
        if (unzipDialog == null || !unzipDialog.isShowing()) {

            dismissDialog();

            unzipDialog = new QuranCustomSpinnerProgressDialog(quranMainFragment.getActivity());
            unzipDialog.showDialog(quranMainFragment.getString(R.string.unzip_progress_surah));
        }
    }

    public CustomProgressDialog getDialog() {
        return dialog;
    }

    public QuranCustomSpinnerProgressDialog getUnzipDialog() {
        return unzipDialog;
    }

    public AlertDialog getAlertDialogOnCancel() {
        return alertDialogOnCancel;
    }

    public QuranCustomNotificationDialog getNotifDialog() {
        return notifDialog;
    }

    /**
     * Set only when this handler itself added the header; null otherwise.
     */
    public View getHeaderView() {
        return headerView;
    }

    public View getFooterView() {
        return footerView;
    }
}
