package com.samsung.msci.aceh.module.quran.view;

import android.os.Handler;
import android.os.Message;

import androidx.fragment.app.DialogFragment;

import java.util.ArrayList;

/**
 * Applies the saving controller's results to the fragment's list. The WHAT values must match the
 * ones the controller sends.
 */
public class QuranSettingSavingHandler extends Handler {
    // Class Variable: WHAT type to identify the message type on Handler class
    public static final int WHAT_INIT_SAVING_LIST   = 0;
    public static final int WHAT_SAVED_SAVING       = 1;
    public static final int WHAT_REFRESH_LIST       = 2;

    // String to store the saved saving option from the preference
    private String savedSaving;
    // variable to store the saved position from the selected item from adapter
    private int savedPosition = 0;
    // Saving option list
    ArrayList<String> savingList;
    // Fragment view of the quran setting
    private QuranSettingSavingFragment fragment;

    public QuranSettingSavingHandler(QuranSettingSavingFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void handleMessage(Message message) {
        switch (message.what) {
            case WHAT_INIT_SAVING_LIST: {
                // obj must be an ArrayList of String; arg1 is the row to scroll to.
                savingList = (ArrayList<String>) message.obj;
                savedPosition = message.arg1;
                displaySavingList(savingList);
                break;
            }

            case WHAT_SAVED_SAVING: {
                // Only stored; it takes effect when the next list message builds an adapter.
                savedSaving = (String) message.obj;
                break;
            }

            case WHAT_REFRESH_LIST: {

                // A refresh closes the saving dialog found by its tag instead of redrawing. The
                // fragment must still be attached to its activity.
                if (fragment.getActivity().getSupportFragmentManager().findFragmentByTag("QURAN_ITEM_SETTING_SAVING") != null) {
                    ((DialogFragment)fragment.getActivity().getSupportFragmentManager().findFragmentByTag("QURAN_ITEM_SETTING_SAVING")).dismiss();
                }
                break;
            }
        }
    }

    /**
     * Function to display the saving ListView to the Dialog fragment
     * @param savingList: saving list model
     */
    private void displaySavingList(ArrayList<String> savingList) {
        // The adapter compares each row's label text with savedSaving.
        QuranSettingSavingItemAdapter adapter = QuranSettingSavingItemAdapter.getInstance(fragment.getActivity(), savingList, fragment.getController(), savedSaving);
        fragment.getSavingListView().setAdapter(adapter);
        fragment.getSavingListView().setSelection(savedPosition);
    }
}
