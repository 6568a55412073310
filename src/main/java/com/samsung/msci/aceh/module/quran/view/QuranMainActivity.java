/*
 * Hosts the Quran main screen fragment declared in its layout, sends the hardware menu key to that
 * fragment's controller, and on back cancels the controller's resolution task. On creation it also
 * stores the storage directories and logs a screen event.
 */
package com.samsung.msci.aceh.module.quran.view;

import android.os.Bundle;
import android.view.KeyEvent;

import com.samsung.islamicservicessdk.Logger;
import com.samsung.msci.aceh.module.quran.R;
import com.samsung.msci.aceh.module.quran.utility.CommonUtility;
import app.analytics.AnalyticsLogger;

public class QuranMainActivity extends BaseFragmentActivity 
{

	private QuranMainFragment quranMainFragment;
	
    @SuppressWarnings("deprecation")
	@Override
    protected void onCreate(Bundle savedInstanceState) {     	
		Logger.ilog("ONCREATE", this);
        super.onCreate(savedInstanceState); 
        // The storage directories are stored before the layout inflates the fragment, so the
        // fragment can already use them.
        CommonUtility.setStorages(getExternalFilesDirs(null));
        setContentView(R.layout.quran_main);
        // If R.id.fragment_quran is not in the layout, this is null, and the key and back handlers
        // below throw when they use it.
        quranMainFragment = (QuranMainFragment)getSupportFragmentManager().findFragmentById(R.id.fragment_quran);
        AnalyticsLogger.logEvent("SCREEN_QURAN", getApplicationContext());
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	if(keyCode == KeyEvent.KEYCODE_MENU){
    		quranMainFragment.getController().clickMoreMenu();
    	}
    	return super.onKeyDown(keyCode, event);
    }
    
    @Override
    public void onBackPressed() {	
    	super.onBackPressed();
    	// super runs first and the task is cancelled afterwards. A null task is skipped.
    	if(quranMainFragment.getController().getTaskResolution() != null)
    		quranMainFragment.getController().getTaskResolution().cancelAsyncTask();
    }
}
