package com.samsung.msci.aceh.module.quran.view;

import android.os.Handler;
import android.os.Message;

import androidx.fragment.app.DialogFragment;

import com.samsung.islamicservicessdk.Logger;
import com.samsung.msci.aceh.module.quran.model.QuranReciterModel;

import java.util.ArrayList;

/**
 * Applies the reciters controller's results to the fragment's list. The three WHAT values must
 * match the ones the controller sends.
 */
public class QuranSettingRecitersHandler extends Handler {

    // Class Variable: WHAT type to identify the message type on Handler class
    public static final int WHAT_INIT_RECITER_LIST = 0;
    public static final int WHAT_SAVED_RECITER = 1;
    public static final int WHAT_REFRESH_LIST = 2;

    // String to store the saved reciter from the preference
    private String savedReciter;
    // variable to store the saved position from the selected item from adapter
    private int savedPosition = 0;
    // Quran reciter list model
    ArrayList<QuranReciterModel> reciterList;
    // Fragment view of the quran setting
    private QuranSettingRecitersFragment fragment;

    public QuranSettingRecitersHandler(QuranSettingRecitersFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void handleMessage(Message message) {
        switch (message.what) {
            case WHAT_INIT_RECITER_LIST: {
                // obj must be an ArrayList of QuranReciterModel; arg1 is the row to scroll to.
                reciterList = (ArrayList<QuranReciterModel>) message.obj;
                savedPosition = message.arg1;
                displayReciterList(reciterList);
                break;
            }

            case WHAT_SAVED_RECITER: {
                // Only stored; it reaches the rows when the next list message builds a new
                // adapter.
                savedReciter = (String) message.obj;
                break;
            }

            case WHAT_REFRESH_LIST: {

                // A refresh closes the reciters dialog found by its tag rather than redrawing the
                // list. The fragment must still be attached to its activity.
                if (fragment.getActivity().getSupportFragmentManager().findFragmentByTag("QURAN_ITEM_SETTING_RECITERS") != null) {
                    ((DialogFragment)fragment.getActivity().getSupportFragmentManager().findFragmentByTag("QURAN_ITEM_SETTING_RECITERS")).dismiss();
                }
                break;
            }
        }
    }

    /**
     * Function to display the reciter ListView to the Dialog fragment
     * @param reciterList: reciter list model
     */
    private void displayReciterList(ArrayList<QuranReciterModel> reciterList) {
        Logger.ilog("displayReciterList()", this);
        // A fresh adapter is built for each list message.
        QuranSettingRecitersItemAdapter adapter = QuranSettingRecitersItemAdapter.getInstance(fragment.getActivity(), reciterList, fragment.getController(), savedReciter);
        fragment.getReciterListView().setAdapter(adapter);
        // Scrolls to the saved row; this is 0 unless a list message supplied arg1.
        fragment.getReciterListView().setSelection(savedPosition);
    }



}
