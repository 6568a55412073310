/*
 * Shows one settings fragment as a dialog-style window with a transparent background. The intent
 * extra "fragment_setting_items" is passed to SettingsPresenter to choose the fragment. A
 * touch-down outside the decor view's hit rectangle closes the activity.
 */
package com.samsung.msci.aceh.features.quran.presentation.quran;

import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.Window;

import androidx.fragment.app.FragmentActivity;

import com.samsung.msci.aceh.R;

import logging.Logger;
import app.quran.SettingsPresenter;

public class QuranItemSettingActivity extends FragmentActivity {

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        Rect dialogBounds = new Rect();
        getWindow().getDecorView().getHitRect(dialogBounds);
        // Only ACTION_DOWN outside the bounds closes the activity; the event is still passed to
        // super afterwards.
        if (!dialogBounds.contains((int) ev.getX(), (int) ev.getY())) {
            if(ev.getAction() == MotionEvent.ACTION_DOWN){
                finish();
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        Logger.logEvent("ONCREATE", this);
        super.onCreate(savedInstanceState);
        // Must come before setContentView; requesting a window feature after content is set
        // throws.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_quran_setting_item);

        // The intent must carry extras, since the bundle is dereferenced without a null check.
        Bundle bundle = getIntent().getExtras();
        String item = bundle.getString("fragment_setting_items");
        SettingsPresenter sprsenter = new SettingsPresenter(this);
        sprsenter.initFragmentItem(item);

        getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

    }


}
