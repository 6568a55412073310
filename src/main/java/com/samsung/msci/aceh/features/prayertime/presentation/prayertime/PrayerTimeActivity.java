package com.samsung.msci.aceh.features.prayertime.presentation.prayertime;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;

import androidx.fragment.app.FragmentActivity;

import com.samsung.msci.aceh.R;

import logging.Logger;

public class PrayerTimeActivity extends FragmentActivity {

    private PrayerTimeFragment prayerTimeFragment;

    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        // requestWindowFeature must run before setContentView, because Android rejects it once
        // content has been added.
        Logger.debug("ONCREATE", this);
        super.onCreate(savedInstanceState);
        // removes the title bar
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_prayertime);
        // Found by id only after setContentView has inflated the layout that holds it.
        prayerTimeFragment = (PrayerTimeFragment) getSupportFragmentManager().findFragmentById(R.id.fg_prayertime);
    }

    /**
     * This callback is called when a key is pressed. The menu key is
     * forwarded to the controller of the prayer time fragment.
     *
     * @param keyCode the code of the key that was pressed.
     * @param event   an object containing details of the keypress.
     * @return the result of the superclass implementation.
     * @see android.app.Activity#onKeyDown(int, KeyEvent)
     */
    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            ((PrayerTimeFragment) prayerTimeFragment).getController().onMenuKeyPressed();
        }

        return super.onKeyDown(keyCode, event);
    }
}
