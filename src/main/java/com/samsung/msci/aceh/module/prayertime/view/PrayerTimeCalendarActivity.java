package com.samsung.msci.aceh.module.prayertime.view;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.samsung.islamicservicessdk.Logger;
import com.samsung.msci.aceh.module.prayertime.R;

/**
 * Month calendar picker. Started for a result with the extras day, month (0-based) and year; the
 * hosted PrayerTimeCalendarFragment reads them from this activity's intent, and a picked day is
 * returned with RESULT_OK in the same extras.
 */
public class PrayerTimeCalendarActivity extends AppCompatActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Logger.ilog("ONCREATE", this);

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_prayertime_calendar);
	}
}
