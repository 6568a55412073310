/*
 * Receives the language dialog's messages. It stores the saved language code, builds the list
 * adapter for QuranSettingLangFragment, and on refresh marks the new choice and closes the dialog.
 * The saved-language message must arrive before the list message for the adapter to get the saved
 * value.
 */
package com.samsung.msci.aceh.module.quran.view;

import android.os.Handler;
import android.os.Message;

import com.samsung.islamicservicessdk.LanguageModel;
import com.samsung.islamicservicessdk.Logger;

import java.util.ArrayList;

public class QuranSettingLangHandler extends Handler {
    public static final int WHAT_INIT_LANG_LIST = 0;
    public static final int WHAT_SAVED_LANGUAGE = 1;
    public static final int WHAT_REFRESH_LIST = 2;

    private QuranSettingLangFragment fragment;
    private String savedLanguage;
    ArrayList<LanguageModel> languageList;
    QuranSettingLangItemAdapter adapter;
    /**
     * List position to scroll to, taken from arg1 of the list message; it stays 0 until then.
     */
    private int savedPosition = 0;

    public QuranSettingLangHandler(QuranSettingLangFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case WHAT_SAVED_LANGUAGE:
                savedLanguage = (String) msg.obj;
                break;
            case WHAT_INIT_LANG_LIST:
                languageList = (ArrayList<LanguageModel>) msg.obj;
                savedPosition = msg.arg1;
                displayCountryList(languageList);
                break;
            case WHAT_REFRESH_LIST:
                if (adapter != null) {
                    adapter.setSelectedLanguage((String) msg.obj);
                    adapter.notifyDataSetChanged();
                }
                // The dialog is closed only while a fragment tagged "QURAN_ITEM_SETTING_LANG" is
                // in the activity's fragment manager.
                if (fragment.getActivity().getSupportFragmentManager().findFragmentByTag("QURAN_ITEM_SETTING_LANG") != null) {
                    fragment.dismiss();
                }
                break;
            default:
                break;
        }
    }

    private void displayCountryList(ArrayList<LanguageModel> languageList) {
        Logger.ilog("displayCountryList()", this);
        adapter = new QuranSettingLangItemAdapter(fragment.getActivity(), languageList, fragment.getController(), savedLanguage);
        fragment.getLanguageListView().setAdapter(adapter);
        // Scrolls so that the saved language's row is shown.
        fragment.getLanguageListView().setSelection(savedPosition);
    }
}
