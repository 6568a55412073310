/*
 * Shows the Qibla layout in a FragmentActivity with no title bar, then swaps the window background
 * for the rounded soft-green drawable.
 */
package com.samsung.msci.aceh.features.prayertime.presentation.qibla;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Window;

import androidx.fragment.app.FragmentActivity;

import com.samsung.msci.aceh.R;

import logging.Logger;

public class QiblaActivity extends FragmentActivity {
    @Override
    protected void onCreate(Bundle savedInstance) {
        Logger.log("ONCREATE", this);
        super.onCreate(savedInstance);
        // requestWindowFeature must be called before setContentView. Moving it after the content
        // is set breaks the title removal.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.activity_qibla);

        Drawable drawable = getResources().getDrawable(R.drawable.rounded_bg_softgreen);
        getWindow().setBackgroundDrawable(drawable);
    }
}
