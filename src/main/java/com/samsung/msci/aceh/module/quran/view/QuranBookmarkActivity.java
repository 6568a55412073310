/*
 * Hosts the bookmark screen: it logs its creation through the SDK Logger before the superclass
 * onCreate runs, then sets the bookmark layout as its content.
 */
package com.samsung.msci.aceh.module.quran.view;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.samsung.islamicservicessdk.Logger;
import com.samsung.msci.aceh.module.quran.R;

public class QuranBookmarkActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Logger.ilog("ONCREATE", this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quran_bookmark);
    }
}
