/*
 * Shows the language choice as a titleless dialog. Its list is filled by a handler and a
 * controller that Factory creates when the view is built. The controller is given the handler, so
 * list data reach this fragment through handler messages that read getLanguageListView and
 * getController. Dismissal is reported to the registered OnSettingDialogDismissListener.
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

import androidx.fragment.app.DialogFragment;

import com.samsung.islamicservicessdk.Logger;
import com.samsung.msci.aceh.module.quran.R;
import com.samsung.msci.aceh.module.quran.controller.QuranItemSettingController;
import com.samsung.msci.aceh.module.quran.utility.Factory;
import com.samsung.msci.aceh.module.quran.utility.OnSettingDialogDismissListener;
import com.samsung.msci.aceh.features.quran.presentation.ui.component.textView.CustomTextView;

public class QuranSettingLangFragment extends DialogFragment {

    private QuranItemSettingController controller;
    private ListView languageListView;
    private Handler handler;
    private CustomTextView tvTitleListView;
    private OnSettingDialogDismissListener onSettingDialogDismissListener;

    /**
     * Creates a new instance of QuranSettingLangFragment.
     *
     * @return QuranSettingLangFragment
     */
    static QuranSettingLangFragment newInstance() {
        return new QuranSettingLangFragment();
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger.ilog("ONCREATEVIEW", this);
        View view = inflater.inflate(R.layout.fragment_quran_setting_item, container, false);
        // The title bar is removed before the dialog shows its content, which
        // Window.requestFeature requires.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // The handler is created first because the controller is built around it.
        handler = Factory.getInstance().createQuranSettingLanguageHandler(this);
        controller = Factory.getInstance().createQuranItemSettingController(handler, getActivity());

        tvTitleListView = (CustomTextView) view.findViewById(R.id.tv_custom_list_title);
        tvTitleListView.setText(R.string.quran_language);
        languageListView = (ListView) view.findViewById(R.id.lv_quran_setting);
        languageListView.setDividerHeight(0);
        // The saved language is requested before the list, since the handler passes the saved
        // language it holds into the adapter it builds for the list.
        controller.getSavedLanguage();
        controller.initLanguangeList();
        return view;
    }

    public Handler getHandler() {
        return handler;
    }

    public QuranItemSettingController getController() {
        return controller;
    }

    public ListView getLanguageListView() {
        return languageListView;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // A listener must be set before the dialog is dismissed. It is notified before the base
        // class finishes the dismissal.
        onSettingDialogDismissListener.onSettingDismiss();
        super.onDismiss(dialog);
    }

    public OnSettingDialogDismissListener getOnSettingDialogDismissListener() {
        return onSettingDialogDismissListener;
    }

    public void setOnSettingDialogDismissListener(OnSettingDialogDismissListener onSettingDialogDismissListener) {
        this.onSettingDialogDismissListener = onSettingDialogDismissListener;
    }
}
