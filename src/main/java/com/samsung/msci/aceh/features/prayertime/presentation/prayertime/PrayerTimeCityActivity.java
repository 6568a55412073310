/*
 * Hosts the city selection fragment from activity_prayertime_city. On back, it cancels the
 * presenter's pending city-list and geocode tasks and dismisses the fragment's dialog. The
 * fragment reference is looked up once in onCreate, and onBackPressed uses it without a null
 * check.
 */
package com.samsung.msci.aceh.features.prayertime.presentation.prayertime;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.samsung.msci.aceh.R;

import logging.Logger;

public class PrayerTimeCityActivity extends AppCompatActivity {

    private PrayerTimeCityFragment cityFragment;

    /**
     * super.onBackPressed runs first, so the task and dialog cleanup happens after the back action
     * has been handed to the framework.
     */
    public void onBackPressed() {
        super.onBackPressed();
        if (cityFragment.getPresenter().getCityListTask() != null)
            cityFragment.getPresenter().getCityListTask().cancel(true);
        if (cityFragment.getPresenter().getGeocodeTask() != null)
            cityFragment.getPresenter().getGeocodeTask().cancel(true);
        if (cityFragment.getDialog() != null)
            cityFragment.getDialog().dismiss();
    }

    protected void onCreate(Bundle savedInstanceState) {

        Logger.debug("ONCREATE", this);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_prayertime_city);
        // Looks up the fragment by the fg_prayertime id within the city layout.
        cityFragment = (PrayerTimeCityFragment) getSupportFragmentManager().findFragmentById(R.id.fg_prayertime);
    }
}
