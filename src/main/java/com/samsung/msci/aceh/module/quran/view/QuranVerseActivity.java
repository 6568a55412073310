/*
 * Hosts QuranVerseFragment under an action bar with a custom title and a go-to-verse menu, and
 * logs reading analytics. onCreate stores this screen's name under the "current_page" preference.
 * Leaving by Up, another menu item or back clears that preference after stopping the fragment
 * controller's media player and image loading. onStart records the start time and logs QURAN_READ.
 * onStop ends that event and logs a second event with start, stop and duration. Both events take
 * the surah id from the launching intent's extras.
 */
package com.samsung.msci.aceh.module.quran.view;

import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.samsung.islamicservicessdk.Logger;
import com.samsung.msci.aceh.module.quran.R;
import com.samsung.msci.aceh.module.quran.utility.CommonUtility;
import com.samsung.msci.aceh.module.quran.utility.PreferenceUtility;
import app.analytics.AnalyticsLogger;
import com.samsung.msci.aceh.utility.analytic.AnalyticUtility;

import java.util.HashMap;

public class QuranVerseActivity extends BaseActionBarActivity {
    private TextView tvQuranTitle;
    private QuranVerseFragment fragment;
    /**
     * Wall-clock milliseconds at the latest onStart; onStop measures the duration from it.
     */
    private long start;

    /**
     * Value stored as "current_page"; it is a mutable static shared by all instances.
     */
    public static String NAVIGATION = "QuranVerseActivity";
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
	PreferenceUtility.getInstance().saveData(this, "current_page", NAVIGATION);
	Logger.ilog("ONCREATE",this);
        super.onCreate(savedInstanceState);
        // Passes the app's external file directories, one per storage volume, to CommonUtility
        // before setContentView creates the fragment.
        CommonUtility.setStorages(getExternalFilesDirs(null));
        setContentView(R.layout.activity_quran_verse);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setIcon(R.drawable.ic_transparancy);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        // The built-in title is hidden; the TextView in the inflated custom view acts as the title
        // and is returned by getTvQuranTitle.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        LayoutInflater  inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.main_actionbar_title, null);
        tvQuranTitle = (TextView) view.findViewById(R.id.tv_main_title);
        getSupportActionBar().setCustomView(view);
        tvQuranTitle.setTypeface(Typeface.createFromAsset(getAssets(), "font/Times__0.TTF"));

        // Looked up after setContentView; the menu and back handlers use it without a null check.
        fragment = (QuranVerseFragment) getSupportFragmentManager().findFragmentById(
                        R.id.fragment_quran_verse);
        
        // Writes the stored LAST_READ_SURAH value to the log at error level.
        Log.e("QuranVerse onCreate", PreferenceUtility
			.getInstance()
			.loadDataString(this,
					"LAST_READ_SURAH"));
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_quran_verse_fragment, menu);
        return super.onCreateOptionsMenu(menu);
    }
    
    @Override
    protected void onStart() {
	super.onStart();
	Log.d("QuranVerseActivity", "Start");
	start = System.currentTimeMillis();
	primaryLogStart();
    }
    
    /**
     * Without extras no QURAN_READ event is logged, yet onStop still ends the event and logs the
     * second one for surah 1.
     */
    private void primaryLogStart() {
	final Bundle intentBundle = getIntent().getExtras();
	if (intentBundle == null)
	    return;
	// Surah 1 is the default when neither key is present, and the name then stays empty
	// here, although secondaryLog looks it up.
	int surahId = 1;
	String surahName = "";
	// quran_verse is read as an int and takes priority; extra_surah is a string parsed to int, so
	// a non-numeric value throws NumberFormatException.
	if (intentBundle.containsKey("quran_verse")) {
	    surahId = intentBundle.getInt("quran_verse");
	    surahName = CommonUtility.getSurahName(surahId, this).getSurahName();
	} else if (intentBundle.containsKey("extra_surah")) {
	    surahId = Integer.parseInt(intentBundle
		    .getString("extra_surah"));
	    surahName = CommonUtility.getSurahName(surahId, this).getSurahName();
	}
	HashMap<String, String> params = new HashMap<String, String>();
	params.put("SURAH_ID", String.valueOf(surahId));
	params.put("SURAH", surahName);
	AnalyticsLogger.logEventWithParameters("QURAN_READ",
		getApplicationContext(), params);
    }
    
    private void primaryLogEnd() {
	AnalyticUtility.logEnd("QURAN_READ");
    }
    
    /**
     * Same id lookup as primaryLogStart, but it defaults to surah 1 even without extras and always
     * resolves the name.
     */
    private void secondaryLog(long stop, String duration) {
	int surahId = 1;
	final Bundle intentBundle = getIntent().getExtras();
	if (intentBundle != null) {
	    if (intentBundle
		    .containsKey("quran_verse")) {
		surahId = intentBundle
			.getInt("quran_verse");
	    } else if (intentBundle.containsKey("extra_surah")) {
		surahId = Integer.parseInt(intentBundle
			.getString("extra_surah"));
	    }
	}
	String surahName = CommonUtility.getSurahName(surahId, this).getSurahName();
	HashMap<String, String> params = new HashMap<String, String>();
	params.put("SURAH_ID", String.valueOf(surahId));
	params.put("SURAH", surahName);
	params.put("DURATION", duration);
	params.put("START", AnalyticsLogger.formatTimestamp(start));
	params.put("STOP", AnalyticsLogger.formatTimestamp(stop));
	Log.d("QuranVerseActivity", params.toString());
	AnalyticsLogger.logEventWithParameters("QURAN_READ_WITH_START_AND_STOP",
		getApplicationContext(), params);
    }
    
    @Override
    protected void onStop() {
	Log.d("QuranVerseActivity", "Stop");
	// The end of QURAN_READ is logged before the detailed event.
	primaryLogEnd();
	long stop = System.currentTimeMillis();
	// Whole minutes, truncated; for example, 150000 ms gives 2 and anything under 60000 ms gives
	// 0.
	long duration = (stop - start) / 60000;
	String quranDuration = AnalyticsLogger.formatDuration(duration);
	secondaryLog(stop, quranDuration);
	super.onStop();
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Every item other than go-to-verse, including the Up button, is treated as leaving the
        // screen.
        int page = item.getItemId();
        if (page == R.id.menu_quran_goto_verse) {
            fragment.getController().showGotoVerseDialog();
        } else {
	    PreferenceUtility.getInstance().saveData(this, "current_page", "");
            fragment.getController().stopMediaPlayer();
            fragment.getController().cancelLoadImageTask();
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
    
    @Override
    public void onBackPressed() {
	// The cleanup runs after the default back handling, and finish is then called explicitly.
	super.onBackPressed();
	fragment.getController().stopMediaPlayer();
	fragment.getController().cancelLoadImageTask();
	PreferenceUtility.getInstance().saveData(this,
			"current_page", "");
	finish();
	
    }
	/**
	 * Get the value of tvQuranTitle
	 *
	 * @return the value of tvQuranTitle
	 */
	public TextView getTvQuranTitle() {
		return tvQuranTitle;
	}
}
