/*
 * Shows the verse reader: it hosts a QuranVerseFragment under a toolbar and pads the content for
 * the system bars. It writes this screen's name to LastReadStore under "current_page" on create
 * and clears it when the user leaves by back or up. It times each visible session from onStart to
 * onStop and sends one analytics event per session with the surah, its name, the whole-minute
 * duration and the start and stop timestamps. The toolbar menu either hands off to the fragment's
 * presenter to pick a verse or opens the settings activity.
 */
package com.samsung.msci.aceh.features.quran.presentation.quran;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import androidx.activity.EdgeToEdge;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.samsung.msci.aceh.R;

import java.util.HashMap;

import app.analytics.AnalyticsLogger;
import androidx.core.graphics.Insets;
import logging.Logger;
import app.quran.audio.AppFactory;
import app.quran.audio.LastReadStore;
import app.quran.audio.QuranUtils;

public class QuranVerseActivity extends AppCompatActivity {
    /**
     * Written to LastReadStore as the "current_page" value while this screen is open.
     */
    public static String screenName = "QuranVerseActivity";
    private Toolbar toolbar;
    private QuranVerseFragment verseFragment;
    /**
     * Set in onStart and read in onStop, so each start/stop pair measures one visible session.
     */
    private long startTime;

    /**
     * Pads only the bottom, by the system-bar or display-cutout inset, and consumes the insets.
     */
    private static WindowInsetsCompat applyBottomInsetPadding(View view, WindowInsetsCompat insets) {
        Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars() | WindowInsetsCompat.Type.displayCutout());
        view.setPadding(0, 0, 0, systemBars.bottom);
        return WindowInsetsCompat.CONSUMED;
    }

    private static WindowInsetsCompat applySystemBarPadding(View view, WindowInsetsCompat insets) {
        Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars() | WindowInsetsCompat.Type.displayCutout());
        view.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
        return WindowInsetsCompat.CONSUMED;
    }

    /**
     * Takes the surah id from the int extra "quran_verse" if present, otherwise parses the string
     * extra "extra_surah", otherwise uses 1. Example: extra_surah "36" logs SURAH_ID "36" with the
     * name QuranUtils gives for 36.
     */
    private void logReadingSession(long stopTime, String duration) {
        int surahId = 1; // Default value
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            if (extras.containsKey("quran_verse")) {
                surahId = extras.getInt("quran_verse");
            } else if (extras.containsKey("extra_surah")) {
                surahId = Integer.parseInt(extras.getString("extra_surah"));
            }
        }
        String surahName = QuranUtils.getSurah(surahId, this).getSuraName();
        HashMap params = new HashMap<>();
        params.put("SURAH_ID", String.valueOf(surahId));
        params.put("SURAH", surahName);
        params.put("DURATION", duration);
        params.put("START", AnalyticsLogger.formatTimestamp(startTime));
        params.put("STOP", AnalyticsLogger.formatTimestamp(stopTime));
        Log.d("QuranVerseActivity", params.toString());
        AnalyticsLogger.logEventWithParameters("QURAN_READ_WITH_START_AND_STOP", getApplicationContext(), params);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        LastReadStore.getSharedInstance().putString(this, "current_page", "");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Edge-to-edge mode is enabled before super.onCreate, so the window draws behind the
        // system bars and the inset listeners below supply the padding.
        EdgeToEdge.enable(this);
        LastReadStore.getSharedInstance().putString(this, "current_page", screenName);

        Logger.log("ONCREATE", this);
        super.onCreate(savedInstanceState);
        QuranUtils.setExternalDirs(getExternalFilesDirs(null));
        setContentView(R.layout.activity_quran_verse);

        // A view keeps one insets listener, so when a toolbar is found the listener set inside the
        // if replaces this bottom-only one with padding on all four sides.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.activity_quran_verse), (v, insets) -> applyBottomInsetPadding(v, insets));

        toolbar = findViewById(R.id.ayat_toolbar);
        if(toolbar != null){
            setSupportActionBar(toolbar);
            // pad the content for the system bars and display cutout
            ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.activity_quran_verse), (v, insets) -> applySystemBarPadding(v, insets));
        }

        // Assumes an action bar is present; it comes from the toolbar set above or from the theme.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("");

        verseFragment = (QuranVerseFragment)getSupportFragmentManager().findFragmentById(R.id.fragment_quran_verse);
        Log.d("QuranVerse onCreate", LastReadStore.getSharedInstance().getString(this, "LAST_READ_SURAH"));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.menu_verse_toolbar, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        int itemID = menuItem.getItemId();
        if (itemID == R.id.toolbar_menu_goto_verse) {
            // Audio is stopped before the presenter sends the surah message, so playback does not
            // keep running while a verse is picked.
            verseFragment.stopAudio();
            verseFragment.getPresenter().sendSurahMessage();

            return super.onOptionsItemSelected(menuItem);
        } else if(itemID == R.id.toolbar_menu_open_setting){
            Intent quranSettingIntent = AppFactory.getInstance().createIntent(this, QuranMainSettingActivity.class);
            startActivity(quranSettingIntent);
            return super.onOptionsItemSelected(menuItem);
        }
        // Any other item, such as the up button, clears "current_page" and closes the screen.
        LastReadStore.getSharedInstance().putString(this, "current_page", "");
        finish();
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.d("QuranVerseActivity", "Start");
        startTime = System.currentTimeMillis();
    }

    @Override
    protected void onStop() {
        Log.d("QuranVerseActivity", "Stop");
        long stopTime = System.currentTimeMillis();
        long durationMillis = stopTime - startTime;
        // Integer division keeps whole minutes only. Example: 150000 ms / 60000 = 2, and a session
        // under one minute logs 0.
        long durationMinutes = durationMillis / (60 * 1000);
        String duration = AnalyticsLogger.formatDuration(durationMinutes);
        // The event is sent on every stop, including when the app only goes to the background.
        logReadingSession(stopTime, duration);
        super.onStop();

    }
}
