/*
 * Shows one setting item in a dialog-like activity with no title bar. The fragment name passed in
 * the intent extra tells the controller which item to load, and a touch that starts outside the
 * window's bounds closes the activity. Only EXTRA_INTENT_FRAGMENT is read here; the
 * QURAN_ITEM_SETTING_* strings are public constants for other code to use.
 */
package com.samsung.msci.aceh.module.quran.view;

import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.Window;

import androidx.fragment.app.FragmentActivity;

import com.samsung.islamicservicessdk.Logger;
import com.samsung.msci.aceh.module.quran.R;
import com.samsung.msci.aceh.module.quran.utility.Factory;

public class QuranItemSettingActivity extends FragmentActivity {

	public final static String EXTRA_INTENT_FRAGMENT = "fragment_setting_items";
	public static final String QURAN_ITEM_SETTING_TEXT_SIZE = "QURAN_ITEM_SETTING_TEXT_SIZE";
	public static final String QURAN_ITEM_SETTING_RECITERS = "QURAN_ITEM_SETTING_RECITERS";
	public static final String QURAN_ITEM_SETTING_LANG = "QURAN_ITEM_SETTING_LANG";
	public static final String QURAN_ITEM_SETTING_LAJNAH = "QURAN_ITEM_SETTING_LAJNAH";
	public static final String QURAN_ITEM_SETTING_TRANSLITERATION = "QURAN_ITEM_SETTING_TRANSLITERATION";
	public static final String QURAN_ITEM_SETTING_TAJWEED = "QURAN_ITEM_SETTING_TAJWEED";
	public static final String QURAN_ITEM_SETTING_SAVING = "QURAN_ITEM_SETTING_SAVING";

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		Logger.ilog("ONCREATE", this);
		super.onCreate(savedInstanceState);
		// requestWindowFeature must run before setContentView, because the platform refuses
		// feature requests once content has been added.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_quran_setting_item);

		// getExtras returns null when the intent carries no extras, so the launching intent must
		// supply EXTRA_INTENT_FRAGMENT before the next line can run.
		Bundle extras = getIntent().getExtras();
		
		Factory.getInstance().createQuranItemSettingController(this).initFragmentItem(extras.getString(EXTRA_INTENT_FRAGMENT));
		// Color 0 is fully transparent, so whatever lies behind the window shows around its
		// content.
		this.getWindow().setBackgroundDrawable(new ColorDrawable(0));
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
        Rect dialogBounds = new Rect();
        getWindow().getDecorView().getHitRect(dialogBounds);

        // Only ACTION_DOWN finishes the activity, so a gesture is judged by where it begins. The
        // event is still passed to super in either case.
        if (!dialogBounds.contains((int) ev.getX(), (int) ev.getY())) {
            // Tapped outside, so finish() the Dialog Activity!
            if(ev.getAction() == MotionEvent.ACTION_DOWN) {
                finish();
            }
        }

        return super.dispatchTouchEvent(ev);
	}
	

	
}
