/*
 * Hosts the Quran settings fragment under a toolbar, drawn edge to edge. When the toolbar is
 * found, it becomes the action bar and a listener pads the root view by the system-bar and cutout
 * insets. The fragment comes from the layout and is looked up by id, not created here. The
 * last-read surah value from LastReadStore is logged at error level, and up navigation finishes
 * the activity.
 */
package com.samsung.msci.aceh.features.quran.presentation.quran;

import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;

import androidx.activity.EdgeToEdge;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.samsung.msci.aceh.R;

import logging.Logger;
import app.quran.audio.LastReadStore;

/**
 * class for list setting main activity
 *
 */
public class QuranMainSettingActivity extends AppCompatActivity {
	/**
	 * Declared in the layout and looked up by id in onCreate; the cast assumes that id holds a
	 * QuranMainSettingFragment.
	 */
	private QuranMainSettingFragment settingFragment;

	// pads all sides of the view by the window insets and consumes them
	private static WindowInsetsCompat applyInsets(View v, WindowInsetsCompat insets) {
		Insets i = insets.getInsets(WindowInsetsCompat.Type.systemBars() | WindowInsetsCompat.Type.displayCutout());
		v.setPadding(i.left, i.top, i.right, i.bottom);

		return WindowInsetsCompat.CONSUMED;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Logger.logEvent("ONCREATE", this);
		super.onCreate(savedInstanceState);
		EdgeToEdge.enable(this);
		setContentView(R.layout.activity_quran_main_setting);

		Toolbar quranBookmarkToolbar = (Toolbar) findViewById(R.id.custom_toolbar);
		if(quranBookmarkToolbar != null) {
			setSupportActionBar(quranBookmarkToolbar);
			// Insets are applied only when the toolbar exists; otherwise the content is drawn edge
			// to edge without padding.
			ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.activity_quran_main_setting), QuranMainSettingActivity::applyInsets);
		}

		// These calls require an action bar, from either the toolbar or the theme.
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowTitleEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(true);
		// The title comes from the resource here rather than from the activity label.
		getSupportActionBar().setTitle(R.string.quran_setting);

		settingFragment = (QuranMainSettingFragment) getSupportFragmentManager().findFragmentById(R.id.fg_quran_main_setting);

		Log.e("QuranVerseActivity onCreate", LastReadStore.getInstance().getString(QuranMainSettingActivity.this, "LAST_READ_SURAH"));

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem menuItem){
		switch (menuItem.getItemId()){
			case android.R.id.home:
				finish();
				// After finishing, control still falls through to super, and its result is
				// returned instead of true.
				break;
		}
		return super.onOptionsItemSelected(menuItem);
	}
}
