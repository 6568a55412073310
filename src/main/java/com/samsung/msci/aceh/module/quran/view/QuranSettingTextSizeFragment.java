/*
 * Shows the text-size list dialog of the Quran settings with no title bar. onCreateView gets a
 * text-size handler bound to this fragment from Factory and a QuranItemSettingController reporting
 * to it, then requests the saved size and the size list. When the list arrives, the handler uses
 * getController and getTextSizeListView to attach the adapter. Dismissal first notifies the
 * registered OnSettingDialogDismissListener, then runs the DialogFragment's own handling.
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

import com.samsung.islamicservicessdk.Logger;
import com.samsung.msci.aceh.module.quran.R;
import com.samsung.msci.aceh.module.quran.controller.QuranItemSettingController;
import com.samsung.msci.aceh.module.quran.utility.Factory;
import com.samsung.msci.aceh.module.quran.utility.OnSettingDialogDismissListener;

/**
 * QuranSettingTextSizeFragment class:
 * Dialog fragment to display textsize in quran setting dialog box
 *
 */
public class QuranSettingTextSizeFragment extends DialogFragment {

    private Handler                     handler;
    private QuranItemSettingController  controller;
    private ListView                    textSizeListView;
    private TextView                    tvTitleListView;
    private OnSettingDialogDismissListener    onSettingDialogDismissListener;

    /**
     * Creates the fragment with no arguments; it is equivalent to the public constructor but
     * usable only inside this package.
     */
    static QuranSettingTextSizeFragment newInstance() {
        QuranSettingTextSizeFragment quranSettingTextSizeFragment = new QuranSettingTextSizeFragment();
        return quranSettingTextSizeFragment;
    }

    public QuranSettingTextSizeFragment() {

    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container,
                                   Bundle savedInstanceState) {

        Logger.ilog("ONCREATEVIEW", this);

        final View v = inflater.inflate(R.layout.fragment_quran_setting_item, container, false);
        // Remove the dialog title
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        handler = Factory.getInstance().createQuranSettingTextSizeHandler(this);
        controller = Factory.getInstance().createQuranItemSettingController(handler, getActivity());

        tvTitleListView = (TextView) v.findViewById(R.id.tv_custom_list_title);
        tvTitleListView.setText(R.string.quran_textsize);

        textSizeListView = (ListView) v.findViewById(R.id.lv_quran_setting);
        // A divider height of zero removes the lines between text-size rows.
        textSizeListView.setDividerHeight(0);
        // populate textsize ListView with main textsize items' titles
        controller.getSavedTextSize();
        // Called after getSavedTextSize so the text-size handler already holds the saved size when
        // the list message makes it build the adapter that highlights that size.
        controller.initTextSizeList();

        return v;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Called without a null check, so a listener must be set before the dialog is dismissed.
        onSettingDialogDismissListener.onSettingDismiss();
        super.onDismiss(dialog);
    }

    public Handler getHandler() {
        return handler;
    }

    public QuranItemSettingController getController() {
        return controller;
    }

    public ListView getTextSizeListView() {
        return textSizeListView;
    }

    public OnSettingDialogDismissListener getOnSettingDialogDismissListener() {
        return onSettingDialogDismissListener;
    }

    public void setOnSettingDialogDismissListener(OnSettingDialogDismissListener onSettingDialogDismissListener) {
        this.onSettingDialogDismissListener = onSettingDialogDismissListener;
    }

}
