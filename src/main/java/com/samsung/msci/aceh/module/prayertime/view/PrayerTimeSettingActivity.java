/*
 * Hosts the prayer-time settings fragment under an action bar whose title is a custom view drawn
 * in a bundled condensed font, with the home button closing the screen. onCreate looks up the
 * fragment declared in the layout so that onUserLeaveHint can reach its active dialog and stop
 * that dialog's azan player when the user leaves the app.
 */
package com.samsung.msci.aceh.module.prayertime.view;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.samsung.islamicservicessdk.Logger;
import com.samsung.msci.aceh.module.prayertime.R;
import com.samsung.msci.aceh.module.prayertime.utility.DialogUtility;
import app.analytics.AnalyticsLogger;

public class PrayerTimeSettingActivity extends BaseActionBarActivity {
    PrayerTimeSettingFragment mFragment;

    private TextView tvPrayerTimeSettingTitle;
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        Logger.ilog("ONCREATE",this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_prayertime_setting);
        // Set up the action bar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setIcon(R.drawable.ic_transparancy);
        // The inflated title view stands in for the default title, which is hidden just above.
        LayoutInflater inflator = (LayoutInflater) this .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflator.inflate(R.layout.main_actionbar_title, null);
        getSupportActionBar().setCustomView(v);
        tvPrayerTimeSettingTitle=(TextView) v.findViewById(R.id.tv_main_title);
        tvPrayerTimeSettingTitle.setText(R.string.prayertime_setting_title);
        tvPrayerTimeSettingTitle.setTypeface(Typeface.createFromAsset(getAssets(),
                "fonts/RobotoCondensed-Bold.ttf"));

        // Kept so onUserLeaveHint can reach the fragment's active dialog; it stays null if the
        // layout holds no fragment with this id.
        mFragment= (PrayerTimeSettingFragment) getSupportFragmentManager().findFragmentById(R.id.fg_prayertime_setting);
        if(mFragment != null){
            Log.d("DEBUG","fragment not null");
        }

        //code analytics
        AnalyticsLogger.logEvent("SCREEN_SHOLAT_SETTING", this.getApplicationContext());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home finishes the activity, and the item is still passed to super afterwards.
        if(item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
        try{
            // Any failure here, such as a null fragment or dialog or a dialog that is not a
            // DialogUtility, is caught and only logged.
            DialogUtility dialogUtil =  (DialogUtility) mFragment.getActiveDialog();
            dialogUtil.getAzanPlayer().stop();
        }catch (Exception e){
            Log.e("DEBUG",
                    "PrayerTimeSettingActivity onKeyDown(int keyCode, KeyEvent event) : "+ e.getLocalizedMessage());
        }
    }
}
