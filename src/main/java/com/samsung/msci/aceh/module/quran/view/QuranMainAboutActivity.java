/*
 * Shows QuranMainAboutFragment as the whole screen content.
 */
package com.samsung.msci.aceh.module.quran.view;

import android.os.Bundle;

/**
 * Hosts the Quran about fragment.
 */
public class QuranMainAboutActivity extends BaseActionBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only on a first start: after re-creation the fragment manager restores the earlier
        // fragment, and adding again would give two.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, new QuranMainAboutFragment()).commit();
        }
    }
}
