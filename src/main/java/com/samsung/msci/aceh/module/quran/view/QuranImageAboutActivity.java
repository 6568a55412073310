package com.samsung.msci.aceh.module.quran.view;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.samsung.msci.aceh.module.quran.R;

/**
 * Shows a guide page (tajwid colours, transliteration or lajnah) in QuranImageAboutFragment. The
 * file to show comes in the "putExtraKey" extra; the page title is set through getTvQuranTitle.
 */
public class QuranImageAboutActivity extends BaseActionBarActivity {
    private TextView tvQuranTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View title = getLayoutInflater().inflate(R.layout.main_actionbar_title, null);
        tvQuranTitle = (TextView) title.findViewById(R.id.tv_main_title);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setCustomView(title);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, new QuranImageAboutFragment()).commit();
        }
    }

    public TextView getTvQuranTitle() {
        return tvQuranTitle;
    }
}
