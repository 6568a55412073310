/*
 * Shows five rows for adjusting individual prayer times and passes each tap to a
 * PrayerAdjustmentPresenter. onCreateView creates an AdjustmentHandler-based Handler through
 * AppContainer, builds the presenter from that handler and the activity, and binds the row click
 * listeners and subtitle views. It then sends the presenter's init message. Other code reaches the
 * subtitles, dialog and handler through the public getters, while the fragment itself only maps
 * clicks to setting codes.
 */
package com.samsung.msci.aceh.features.prayertime.presentation.prayertime;

import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.prayer.ui.AdjustmentHandler;
import app.prayer.ui.PrayerAdjustmentPresenter;

import com.samsung.msci.aceh.R;
import com.samsung.msci.aceh.features.prayertime.data.utils.AppContainer;

import logging.Logger;

import java.util.Locale;

public class PrayerTimeSettingAdjustmentFragment extends Fragment implements View.OnClickListener{

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Logger.log("ONCREATEVIEW", this);

        View view = inflater.inflate(R.layout.fragment_prayertime_setting_adjustment_menu, container, false);

        // The handler must be assigned before the next line, because getHandler() reads this field
        // to build the presenter.
        handler = AppContainer.getSharedInstance().createHandler(AdjustmentHandler.class, this);
        adjustmentController = AppContainer.getSharedInstance().createActivityHandler(getHandler(), getActivity());

        LinearLayout fajrAdjustment = view.findViewById(R.id.ll_setting_adjustment_fajr);
        fajrAdjustment.setOnClickListener(this);
        LinearLayout dhuhrAdjustment = view.findViewById(R.id.ll_setting_adjustment_dhuhr);
        dhuhrAdjustment.setOnClickListener(this);
        LinearLayout asrAdjustment = view.findViewById(R.id.ll_setting_adjustment_asr);
        asrAdjustment.setOnClickListener(this);
        LinearLayout maghribAdjustment = view.findViewById(R.id.ll_setting_adjustment_magrib);
        maghribAdjustment.setOnClickListener(this);
        LinearLayout ishaAdjustment = view.findViewById(R.id.ll_setting_adjustment_isha);
        ishaAdjustment.setOnClickListener(this);

        fajrSubtitle = view.findViewById(R.id.tv_setting_adjustment_fajr_subtitle);
        dhuhrSubtitle = view.findViewById(R.id.tv_setting_adjustment_dhuhr_subtitle);
        asrSubtitle = view.findViewById(R.id.tv_setting_adjustment_asr_subtitle);
        magribSubtitle = view.findViewById(R.id.tv_setting_adjustment_magrib_subtitle);
        ishaSubtitle = view.findViewById(R.id.tv_setting_adjustment_isha_subtitle);

        // Sent only after all five subtitle fields are assigned, so the subtitle getters return
        // the bound views whenever the message is handled.
        adjustmentController.sendInitMessage();


        // Locale.setDefault changes the default locale for the whole process, not just this
        // fragment, and it happens after the init message has been sent.
        Locale locale = new Locale("in");
        Locale.setDefault(locale);
        return view;
    }

    public AlertDialog getDialog() {
        return dialog;
    }

    public void setDialog(AlertDialog dialog) {
        this.dialog = dialog;
    }

    public PrayerAdjustmentPresenter getAdjustmentController() {
        return adjustmentController;
    }

    public Handler getHandler() {
        return handler;
    }


    /**
     * Set and read through setDialog and getDialog; the fragment never creates a dialog itself.
     */
    private AlertDialog dialog;
    private PrayerAdjustmentPresenter adjustmentController;
    private Handler handler;

    public TextView getAsrSubtitle() {
        return asrSubtitle;
    }

    public TextView getDhuhrSubtitle() {
        return dhuhrSubtitle;
    }

    public TextView getFajrSubtitle() {
        return fajrSubtitle;
    }

    public TextView getIshaSubtitle() {
        return ishaSubtitle;
    }

    public TextView getMagribSubtitle() {
        return magribSubtitle;
    }

    private TextView fajrSubtitle;
    private TextView dhuhrSubtitle;
    private TextView asrSubtitle;
    private TextView magribSubtitle;
    private TextView ishaSubtitle;

    @Override
    public void onClick(View v) {
        // Each row passes a fixed code to showSettingDialog, running 2 to 6 in the order fajr,
        // dhuhr, asr, maghrib, isha. Any other view id is ignored.
        if (v.getId() == R.id.ll_setting_adjustment_fajr) {
            getAdjustmentController().showSettingDialog(2);
        } else if (v.getId() == R.id.ll_setting_adjustment_dhuhr) {
            getAdjustmentController().showSettingDialog(3);
        } else if (v.getId() == R.id.ll_setting_adjustment_asr) {
            getAdjustmentController().showSettingDialog(4);
        } else if (v.getId() == R.id.ll_setting_adjustment_magrib) {
            getAdjustmentController().showSettingDialog(5);
        } else if (v.getId() == R.id.ll_setting_adjustment_isha) {
            getAdjustmentController().showSettingDialog(6);
        }
    }


}
