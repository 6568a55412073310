/*
 * Hosts the city selection screen around its fragment. On back, it cancels that fragment's pending
 * city list and reverse-geocoding tasks and dismisses its dialog.
 */
package com.samsung.msci.aceh.module.prayertime.view;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.samsung.islamicservicessdk.Logger;
import com.samsung.msci.aceh.module.prayertime.R;

/**
 *
 * PrayerTimeCityActivity for the city. 
 *
 */
public class PrayerTimeCityActivity extends AppCompatActivity {

    /**
     * PrayerTimeCityFragment widget 
     */
    private PrayerTimeCityFragment prayerTimeCityFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Logger.ilog("ONCREATE", this);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_prayertime_city);
        // The lookup must follow setContentView, since the fragment is declared in that layout;
        // onBackPressed relies on this reference being set.
        this.prayerTimeCityFragment = (PrayerTimeCityFragment) this.getSupportFragmentManager().findFragmentById(R.id.fg_prayertime);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Each task is cancelled, with interruption allowed, only when the controller holds one;
        // the null checks keep a back press from throwing when no task exists.
        if(prayerTimeCityFragment.getController().getCityListTask()!= null)
            prayerTimeCityFragment.getController().getCityListTask().cancel(true);
        if(prayerTimeCityFragment.getController().getReverseGeoCityTask() != null)
            prayerTimeCityFragment.getController().getReverseGeoCityTask().cancel(true);
        if(prayerTimeCityFragment.getDialog() != null)
            prayerTimeCityFragment.getDialog().dismiss();

    }


}
