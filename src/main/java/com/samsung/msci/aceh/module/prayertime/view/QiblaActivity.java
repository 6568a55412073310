package com.samsung.msci.aceh.module.prayertime.view;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Window;

import androidx.fragment.app.FragmentActivity;

import com.samsung.islamicservicessdk.Logger;
import com.samsung.msci.aceh.module.prayertime.R;

/**
 * <B>This activity class will run qibla view</B><BR>
 * This is main class of qibla view that display a kaaba direction<BR>
 *<BR>
 * PURPOSE        : hold a qibla fragment<BR>
 */
public class QiblaActivity  extends FragmentActivity{

 @Override
 protected void onCreate(Bundle savedInstanceState) {
	 Logger.ilog("ONCREATE",this);
     super.onCreate(savedInstanceState);

     // requestWindowFeature must be called before setContentView; calling it afterwards throws.
     requestWindowFeature(Window.FEATURE_NO_TITLE);
     setContentView(R.layout.activity_qibla);

     //set window background
     Drawable windowBackground = getResources().getDrawable(R.drawable.rounded_bg_softgreen);
     // Replaces the default window background with the rounded drawable.
     getWindow().setBackgroundDrawable(windowBackground);

 }

}
