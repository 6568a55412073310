package com.samsung.msci.aceh.module.quran.view;

import android.os.Handler;
import android.os.Message;

import androidx.fragment.app.DialogFragment;

import com.samsung.islamicservicessdk.Logger;
import com.samsung.msci.aceh.module.quran.model.QuranTextSizeModel;

import java.util.ArrayList;

/**
 * QuranSettingTextSizeHandler class: handler class for the textsize dialog box
 */
public class QuranSettingTextSizeHandler extends Handler {

    // Class Variable: WHAT type to identify the message type on Handler class
    public static final int WHAT_INIT_TEXTSIZE_LIST = 0;
    public static final int WHAT_SAVED_TEXTSIZE     = 1;
    public static final int WHAT_REFRESH_LIST       = 2;

    // String to store the saved textsize from the preference
    private String savedTextSize;
    // variable to store the saved position from the selected item from adapter
    private int savedPosition = 0;
    // QuranTextSizeModel list model
    ArrayList<QuranTextSizeModel> textSizeList;
    // Adapter of the textsize list
    QuranSettingTextSizeItemAdapter adapter;
    // Fragment view of the textsize setting
    private QuranSettingTextSizeFragment fragment;

    public QuranSettingTextSizeHandler(QuranSettingTextSizeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void handleMessage(Message message) {

        switch (message.what) {
            case WHAT_INIT_TEXTSIZE_LIST: {
                // obj must be an ArrayList of QuranTextSizeModel; arg1 is the row to scroll to.
                textSizeList = (ArrayList<QuranTextSizeModel>) message.obj;
                savedPosition = message.arg1;
                displayTextSizeList(textSizeList);
                break;
            }
            case WHAT_SAVED_TEXTSIZE: {
                // Only stored; it takes effect when the next list message builds an adapter.
                savedTextSize = (String) message.obj;
                break;
            }
            case WHAT_REFRESH_LIST: {
                // obj is the newly selected size. The highlight is updated before dismissing; if
                // no list message has arrived yet, there is no adapter and this step is skipped.
                if (adapter != null) {
                    adapter.setSelectedText((String) message.obj);
                    adapter.notifyDataSetChanged();
                }

                // Closes the text-size dialog found by its tag. The fragment must still be
                // attached to its activity.
                if (fragment.getActivity().getSupportFragmentManager().findFragmentByTag("QURAN_ITEM_SETTING_TEXT_SIZE") != null) {
                    ((DialogFragment)fragment.getActivity().getSupportFragmentManager()
                            .findFragmentByTag("QURAN_ITEM_SETTING_TEXT_SIZE")).dismiss();
                }

                break;
            }
        }
    }

    /**
     * Function to display the textsize ListView to the Dialog fragment
     * @param textSize textsize list model
     */
    private void displayTextSizeList(ArrayList<QuranTextSizeModel> textSize) {
        Logger.ilog("displayTextSizeList", this);
        // Each list message replaces the adapter that refreshes act on.
        adapter = QuranSettingTextSizeItemAdapter.getInstance(fragment.getActivity(), textSize, fragment.getController(), savedTextSize);
        fragment.getTextSizeListView().setAdapter(adapter);
        fragment.getTextSizeListView().setSelection(savedPosition);
    }

}
