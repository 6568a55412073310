/*
 * Hosts the terms or privacy screen opened from the About page. onCreate enables edge-to-edge
 * drawing, installs the toolbar as an Up-enabled action bar and pads the root by system-bar and
 * cutout insets. It then reads the boolean extra acknowledge_display_policy to title the bar as
 * privacy or terms, and passes the same flag in a new Bundle to the TermConditionFragment found in
 * content_termcondition_fragment.
 */
package com.samsung.msci.aceh.features.main.presentation.about;

import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;

import androidx.activity.EdgeToEdge;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.fragment.app.Fragment;

import com.samsung.msci.aceh.R;

public class TermConditionActivity extends AppCompatActivity {

    /**
     * Pads all sides by system-bar and cutout insets and consumes them so child views do not
     * receive them again.
     */
    private static WindowInsetsCompat applyPaddingInsets(View v, WindowInsetsCompat windowInsets) {
        Insets insets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars() | WindowInsetsCompat.Type.displayCutout());
        v.setPadding(insets.left, insets.top, insets.right, insets.bottom);
        return WindowInsetsCompat.CONSUMED;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EdgeToEdge.enable(TermConditionActivity.this);
        setContentView(R.layout.activity_term_condition);

        Toolbar toolbar = findViewById(R.id.custom_toolbar);
        if (toolbar!=null){
            setSupportActionBar(toolbar);
            ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.activity_term_condition), (v, windowInsets) -> applyPaddingInsets(v, windowInsets));
        }

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        // app_name is only a fallback title; when the intent carries extras it is overwritten
        // below.
        getSupportActionBar().setTitle(R.string.app_name);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // getBoolean returns false when the key is missing, so extras without this flag title
            // the screen as terms.
            Boolean acknowledgedPolicy = getIntent().getExtras().getBoolean("acknowledge_display_policy");
            // Looks up the fragment by its container id; if none is attached yet, the flag is not
            // forwarded, and the fragment still reads the same extra from the intent on its own.
            Fragment termConditionFragment = getSupportFragmentManager().findFragmentById( R.id.content_termcondition_fragment);
            if (acknowledgedPolicy) {
                Log.d("DEBUG", "test : " + acknowledgedPolicy);
                getSupportActionBar().setTitle(R.string.main_left_menu_privacy);
            } else
                getSupportActionBar().setTitle(R.string.main_left_menu_tnc);

            // The cast below requires the fragment in that container to be a
            // TermConditionFragment.
            if (termConditionFragment != null) {
                Bundle xbundle = new Bundle();
                xbundle.putBoolean("acknowledge_display_policy", acknowledgedPolicy);
                ((TermConditionFragment) termConditionFragment).updateAcknowledgement(xbundle);
            }
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Only the Up item is handled here; other items go to the superclass.
        switch (item.getItemId()) {
            case android.R.id.home:
                // Respond to the action bar's Up/Home button
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
