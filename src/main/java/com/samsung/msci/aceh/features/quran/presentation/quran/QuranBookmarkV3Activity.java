/*
 * Shows the bookmark screen edge to edge, with a toolbar as the action bar and up navigation that
 * closes the activity. A window-insets listener first pads only the bottom of the root view. If
 * the toolbar is found, a second listener on the same view replaces the first and pads all four
 * sides, which keeps the toolbar clear of the status bar.
 */
package com.samsung.msci.aceh.features.quran.presentation.quran;

import android.os.Bundle;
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

/**
 * activity for show bookmark
 *
 */
public class QuranBookmarkV3Activity extends AppCompatActivity {

	private Toolbar bookmarkToolbar;

	// pads only the bottom of the view by the window insets and consumes them
	private static WindowInsetsCompat applyBottomInsets(View v, WindowInsetsCompat insets) {
		v.setPadding(0, 0, 0,
					insets.getInsets(WindowInsetsCompat.Type.systemBars() | WindowInsetsCompat.Type.displayCutout()).bottom);

		// Returning CONSUMED stops the insets from reaching child views, so they don't apply the
		// same padding again.
		return WindowInsetsCompat.CONSUMED;
	}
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
		// Edge-to-edge drawing is enabled before the content is set; the inset listeners then add
		// back the padding the system bars would otherwise cover.
		EdgeToEdge.enable(this);
		setContentView(R.layout.activity_quran_bookmark);
		View max = findViewById(R.id.activity_quran_bookmark);
		// This bottom-only padding is what remains when no toolbar is present.
		ViewCompat.setOnApplyWindowInsetsListener(max, QuranBookmarkV3Activity::applyBottomInsets);
		bookmarkToolbar = (Toolbar) findViewById(R.id.bookmark_toolbar);
		if(bookmarkToolbar != null) {
			setSupportActionBar(bookmarkToolbar);
			// Same root view as above, so this listener replaces the bottom-only one.
			ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.activity_quran_bookmark), QuranBookmarkV3Activity::applyInsets);
		}

		// These calls rely on an action bar existing, either the toolbar installed above or one
		// supplied by the theme.
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowTitleEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(true);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item){
		switch (item.getItemId()){
			case android.R.id.home:
				// Up navigation simply closes the screen; returning true marks the event as
				// handled.
				finish();
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}
}
