/*
 * Hosts the prayer time screen without a title bar, and sends the hardware menu key to the prayer
 * time fragment's controller to open settings.
 */
package com.samsung.msci.aceh.module.prayertime.view;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;

import com.samsung.islamicservicessdk.Logger;
import com.samsung.msci.aceh.module.prayertime.R;

/**
 * Prayer Time main activity
 *
 */

public class PrayerTimeActivity extends BaseFragmentActivity {

	private PrayerTimeFragment prayerTimeFragment;

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		Logger.ilog("ONCREATE", this);
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, or the platform throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.activity_prayertime);
		this.prayerTimeFragment = (PrayerTimeFragment) this.getSupportFragmentManager().findFragmentById(R.id.fg_prayertime);
	}



	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){
		if(keyCode == KeyEvent.KEYCODE_MENU){
			this.prayerTimeFragment.getController().clickSetting();
		}

		// The menu key is not consumed here; it still reaches the default handling.
		return super.onKeyDown(keyCode, event);
	}
}
