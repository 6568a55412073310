/*
 * Shows the audio-saving option list dialog of the Quran settings with no title bar. onCreateView
 * gets a handler bound to this fragment from Factory and a QuranItemSettingController that reports
 * to that handler, then asks the controller for the saved option and the option list. Results come
 * back on the handler, which uses getController and getSavingListView to attach the option
 * adapter. Dismissal notifies the registered OnSettingDialogDismissListener before the
 * DialogFragment's own handling.
 */
package com.samsung.msci.aceh.module.quran.view;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.samsung.msci.aceh.module.quran.R;
import com.samsung.msci.aceh.module.quran.controller.QuranItemSettingController;
import com.samsung.msci.aceh.module.quran.utility.Factory;
import com.samsung.msci.aceh.module.quran.utility.OnSettingDialogDismissListener;

/**
 * QuranSettingSavingFragment class:
 * Dialog fragment to display the list of savings in quran setting dialog box
 */
public class QuranSettingSavingFragment extends DialogFragment {

    private Handler handler;
    private QuranItemSettingController controller;
    private ListView savingListView;
    private TextView tvTitleListView;
    private OnSettingDialogDismissListener onSettingDialogDismissListener;

    public QuranSettingSavingFragment(){}

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching to the container; the DialogFragment places the returned view
        // in its dialog.
        View v = inflater.inflate(R.layout.fragment_quran_setting_item, container, false);

        // Remove the dialog title
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        handler = Factory.getInstance().createQuranSettingSavingHandler(this);
        controller = Factory.getInstance().createQuranItemSettingController(handler, getActivity());
        tvTitleListView = (TextView) v.findViewById(R.id.tv_custom_list_title);
        tvTitleListView.setText(R.string.quran_audio_saving_popup);

        savingListView = (ListView) v.findViewById(R.id.lv_quran_setting);

        // load the saved saving option and populate the saving list
        controller.getSavedSaving();
        // Runs after getSavedSaving so the saving handler already holds the saved option when the
        // list message makes it build the adapter.
        controller.initSavingList();
        return v;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Assumes a listener was set through setOnSettingDialogDismissListener, since it is called
        // without a null check.
        onSettingDialogDismissListener.onSettingDismiss();
        super.onDismiss(dialog);
    }

    public Handler getHandler() {
        return handler;
    }

    public QuranItemSettingController getController() {
        return controller;
    }

    public ListView getSavingListView() {
        return savingListView;
    }

    public OnSettingDialogDismissListener getOnSettingDialogDismissListener() {
        return onSettingDialogDismissListener;
    }

    public void setOnSettingDialogDismissListener(OnSettingDialogDismissListener onSettingDialogDismissListener) {
        this.onSettingDialogDismissListener = onSettingDialogDismissListener;
    }
}
