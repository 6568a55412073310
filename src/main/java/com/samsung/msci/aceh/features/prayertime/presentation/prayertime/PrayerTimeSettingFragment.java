/*
 * Shows the main prayer-time settings screen and forwards each row tap, plus the auto-settings
 * switch, to a SettingMessenger. onCreateView builds a SettingHandler-based Handler and the
 * messenger through AppContainer, binds the titles, subtitles, layouts and switch, and then calls
 * initSettings. Other code reads and updates those views through the public getters. onResume
 * applies system-bar insets as margins on the root view, based on a bottom margin captured once
 * per view.
 */
package com.samsung.msci.aceh.features.prayertime.presentation.prayertime;

import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.fragment.app.Fragment;

import app.prayer.ui.SettingHandler;
import app.prayer.ui.SettingMessenger;

import com.google.android.material.materialswitch.MaterialSwitch;
import com.samsung.msci.aceh.R;
import com.samsung.msci.aceh.features.prayertime.data.utils.AppContainer;

import logging.Logger;

import java.util.Locale;

public class PrayerTimeSettingFragment extends Fragment implements View.OnClickListener {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Logger.log("ONCREATEVIEW", this);

        View view = inflater.inflate(R.layout.fragment_prayertime_setting, container, false);
        // Reset for each new view so that onResume captures the bottom margin of this view rather
        // than one from an earlier view.
        baseBottomMargin = null;

        handler = AppContainer.getSharedInstance().createHandler(SettingHandler.class, this);
        // Reads the handler through getHandler(), so the handler field has to be assigned on the
        // line above first.
        controller = AppContainer.getSharedInstance().createActivityHelper(getHandler(), getActivity());

        adzanSubtitle = view.findViewById(R.id.tv_setting_adzan_sub_title);
        daylightSubtitle = view.findViewById(R.id.tv_setting_daylight_sub_title);
        calculationSubtitle = view.findViewById(R.id.tv_setting_calculation_sub_title);
        minuteSubtitle = view.findViewById(R.id.tv_setting_minute_sub_title);
        juristicSubtitle = view.findViewById(R.id.tv_setting_juristic_sub_title);

        timeFormatSubtitle = view.findViewById(R.id.tv_setting_time_format_sub_title);

        calculationTitle = view.findViewById(R.id.tv_setting_calculation_title);
        juristicTitle = view.findViewById(R.id.tv_setting_juristic_title);
        minuteTitle = view.findViewById(R.id.tv_setting_minute_title);

        calculationLayout = view.findViewById(R.id.ll_setting_calculation);
        juristicLayout = view.findViewById(R.id.ll_setting_juristic);
        minuteLayout = view.findViewById(R.id.ll_setting_minute);

        recommendedCalculationSubtitle = view.findViewById(R.id.tv_setting_recommended_calculation_sub_title);
        recommendedJuristicSubtitle = view.findViewById(R.id.tv_setting_recommended_juristic_sub_title);
        recommendedMinuteSubtitle = view.findViewById(R.id.tv_setting_recommended_minute_sub_title);
        autoSettingsSwitch = view.findViewById(R.id.switch_auto_settings);

        LinearLayout adzan = view.findViewById(R.id.ll_setting_azan);
        adzan.setOnClickListener(this);
        LinearLayout calculation = view.findViewById(R.id.ll_setting_calculation);
        calculation.setOnClickListener(this);
        LinearLayout daylight = view.findViewById(R.id.ll_setting_daylight);
        daylight.setOnClickListener(this);
        LinearLayout juristic = view.findViewById(R.id.ll_setting_juristic);
        juristic.setOnClickListener(this);
        LinearLayout minute = view.findViewById(R.id.ll_setting_minute);
        minute.setOnClickListener(this);
        LinearLayout time = view.findViewById(R.id.ll_setting_time);
        time.setOnClickListener(this);

        // Registered before initSettings runs, so any change to the switch's checked state from
        // then on, whether made by code or by the user, reaches setAutoSetting.
        autoSettingsSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            onAutoSettingsChanged(buttonView, isChecked);
        });

        // Called after every view field and listener is bound, so the getters return the views
        // when the messenger fills them in.
        controller.initSettings();


        // Changes the default locale for the whole process after settings have been initialised.
        Locale locale = new Locale("in");
        Locale.setDefault(locale);

        return view;
    }

    private void onAutoSettingsChanged(CompoundButton buttonView, boolean isChecked) {
        getController().setAutoSetting(isChecked);
    }

    /**
     * Held for other code through setDialog and getDialog; this fragment never creates one.
     */
    private AlertDialog dialog = null;

    public AlertDialog getDialog() {
        return dialog;
    }

    public void setDialog(AlertDialog dialog) {
        this.dialog = dialog;
    }

    /** Applies the insets as left, right and bottom margins of the view */
    private static WindowInsetsCompat applyWindowInsets(View v, WindowInsetsCompat insets) {
        // Left and right margins are replaced by the insets, but the bottom inset is added to the
        // current margin. That is why the listener first resets the bottom margin to its base
        // value.
        Insets systemInsets = insets.getInsets(WindowInsetsCompat.Type.systemBars());
        Log.d("EDGE", "insetsAct: " + systemInsets.top);
        ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
        mlp.leftMargin = systemInsets.left;
        mlp.bottomMargin += systemInsets.bottom;
        mlp.rightMargin = systemInsets.right;
        v.setLayoutParams(mlp);

        // Returning CONSUMED keeps the insets from being passed on to child views.
        return WindowInsetsCompat.CONSUMED;
    }
    @Override
    public void onResume() {
        super.onResume();
        // Listen for window insets on the fragment's view
        if (baseBottomMargin == null) {
            // The null check keeps a later resume from capturing a bottom margin that an earlier
            // inset pass has already enlarged.
            baseBottomMargin = ((ViewGroup.MarginLayoutParams) requireView().getLayoutParams()).bottomMargin;
        }
        // Each inset pass starts again from the base margin: with a base of 16 and a bottom inset
        // of 48, the margin becomes 64 every time instead of growing to 112 on the second pass.
        // The listener is replaced on each resume.
        ViewCompat.setOnApplyWindowInsetsListener(requireView(), (v, insets) -> {
            ((ViewGroup.MarginLayoutParams) v.getLayoutParams()).bottomMargin = baseBottomMargin;
            return applyWindowInsets(v, insets);
        });
    }

    /**
     * An Integer rather than an int, so that null can mark that no base margin has been captured
     * yet for the current view.
     */
    private Integer baseBottomMargin;

    public SettingMessenger getController() {
        return controller;
    }

    public Handler getHandler() {
        return handler;
    }

    private SettingMessenger controller;
    private Handler handler;

    public LinearLayout getCalculationLayout() {
        return calculationLayout;
    }

    public LinearLayout getJuristicLayout() {
        return juristicLayout;
    }

    public LinearLayout getMinuteLayout() {
        return minuteLayout;
    }

    public MaterialSwitch getAutoSettingsSwitch() {
        return autoSettingsSwitch;
    }

    /**
     * Assigned in onCreateView and exposed through getters so the settings side can change these
     * rows and the switch.
     */
    private LinearLayout calculationLayout;
    private LinearLayout juristicLayout;
    private LinearLayout minuteLayout;
    private MaterialSwitch autoSettingsSwitch;
    private TextView calculationTitle;
    private TextView juristicTitle;
    private TextView minuteTitle;

    public TextView getAdzanSubtitle() {
        return adzanSubtitle;
    }

    private TextView adzanSubtitle;

    @Override
    public void onClick(View v) {

        // Each row passes a fixed code to showSettingDialog4. The codes do not follow the row
        // order (azan 6, calculation 2, daylight 7, juristic 3, minute 4, time 5), so a new row
        // needs the code the messenger expects.
        if (v.getId() == R.id.ll_setting_azan){
            getController().showSettingDialog4(6);
        } else if (v.getId() == R.id.ll_setting_calculation){
            getController().showSettingDialog4(2);
        } else if (v.getId() == R.id.ll_setting_daylight){
            getController().showSettingDialog4(7);
        } else if (v.getId() == R.id.ll_setting_juristic){
            getController().showSettingDialog4(3);
        } else if (v.getId() == R.id.ll_setting_minute){
            getController().showSettingDialog4(4);
        } else if (v.getId() == R.id.ll_setting_time){
            getController().showSettingDialog4(5);
        }
    }

    public TextView getCalculationSubtitle() {
        return calculationSubtitle;
    }

    public TextView getDaylightSubtitle() {
        return daylightSubtitle;
    }

    public TextView getJuristicSubtitle() {
        return juristicSubtitle;
    }

    public TextView getMinuteSubtitle() {
        return minuteSubtitle;
    }

    public TextView getRecommendedCalculationSubtitle() {
        return recommendedCalculationSubtitle;
    }

    public TextView getRecommendedJuristicSubtitle() {
        return recommendedJuristicSubtitle;
    }

    public TextView getRecommendedMinuteSubtitle() {
        return recommendedMinuteSubtitle;
    }

    public TextView getTimeFormatSubtitle() {
        return timeFormatSubtitle;
    }

    /**
     * Assigned in onCreateView from the inflated layout; the getters return null before that runs.
     */
    private TextView calculationSubtitle;
    private TextView juristicSubtitle;
    private TextView minuteSubtitle;
    private TextView timeFormatSubtitle;
    private TextView recommendedCalculationSubtitle;
    private TextView recommendedJuristicSubtitle;
    private TextView recommendedMinuteSubtitle;
    private TextView daylightSubtitle;


}
