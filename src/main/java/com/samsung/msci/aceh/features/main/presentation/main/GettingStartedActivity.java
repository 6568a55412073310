/*
 * Shows a three-page introduction with tappable dot indicators, unless a stored entry-point flag
 * sends the user straight on to another screen. onCreate reads two stored preferences and may
 * forward to the main screen, passing along a widget's tab extra, or to the Quran screen.
 * Otherwise it inflates the layout, logs the intro screen event, and wires the indicators and the
 * pager. Taps on a dot move the pager, and page changes mark the matching dot through
 * setActiveIndicator. The next and previous menu items step the pager by one page.
 */
package com.samsung.msci.aceh.features.main.presentation.main;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.analytics.AnalyticsLogger;
import app.common.util.CommonPrefs;
import app.main.GettingStartedPagerAdapter;

import com.samsung.msci.aceh.R;
import com.samsung.msci.aceh.features.quran.presentation.quran.QuranVerseActivity;

public class GettingStartedActivity extends FragmentActivity{

    private ViewPager viewPager;
    private PagerAdapter pagerAdapter;
    private ImageView page1Indicator;
    private ImageView page2Indicator;
    private ImageView page3Indicator;
    /**
     * Static and not final; it is compared case-insensitively with the stored "current_page" value
     * to decide the Quran redirect.
     */
    private static  String quranActivityName = "QuranVerseActivity";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Redirects run before super.onCreate(). The MainActivity branch returns after finish();
        // the QuranVerseActivity branch does not, so the intro layout, analytics and pager below are still set up.
        boolean entryPoint = CommonPrefs.getInstance().getBoolean3(this, "ENTRY_POINT");
        String lastActivity;
        lastActivity = CommonPrefs.getInstance().getString3(this, "current_page");
        // A missing stored value becomes an empty string so the equalsIgnoreCase call below has a
        // non-null receiver.
        if(lastActivity==null){
            lastActivity = "";
        }
        if (entryPoint) {
            if (lastActivity.equalsIgnoreCase(quranActivityName)){
                Intent intent1 = new Intent(this, QuranVerseActivity.class);
                startActivity(intent1);
            }
            else {
                String tab = this.getIntent().getStringExtra("extra_opentab");
                Intent intent1 = new Intent(GettingStartedActivity.this, MainActivity.class);
                // With CLEAR_TOP, if MainActivity is already in the task, the activities above it
                // are cleared instead of a new copy being stacked on top.
                intent1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                if (tab != null) {
                    // Only the "sholah" tab logs the widget-tap event, but any non-null tab is
                    // forwarded to MainActivity.
                    if (tab.equals("sholah")) {
                        AnalyticsLogger.logEvent("SHOLAT_TAP_WIDGET", getApplicationContext());
                    }
                    intent1.putExtra("extra_opentab", tab);
                }
                startActivity(intent1);
                finish();
                // super.onCreate is still called before returning because Android requires it even
                // when the activity is finishing.
                super.onCreate(savedInstanceState);
                return;
            }
        }
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_gettingstarted);

        // Makes sure the environment id is non-null before the intro event is logged.
        if (AnalyticsLogger.getEnvironmentId(getApplicationContext()) == null) {
            AnalyticsLogger.setEnvironmentId(getApplicationContext(), "");
        }

        // Log Intro Screen launch event
        AnalyticsLogger.logEvent("SCREEN_INTRO", getApplicationContext());

        page1Indicator = (ImageView) findViewById(R.id.page_1);
        page2Indicator = (ImageView) findViewById(R.id.page_2);
        page3Indicator = (ImageView) findViewById(R.id.page_3);

        page1Indicator.setOnClickListener(pageClickListener);
        page2Indicator.setOnClickListener(pageClickListener);
        page3Indicator.setOnClickListener(pageClickListener);

        // by default
        setActiveIndicator(0);

        viewPager = (ViewPager) findViewById(R.id.pager);
        pagerAdapter = new GettingStartedPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);

        viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);

                // The options menu is rebuilt on every page change.
                GettingStartedActivity.this.invalidateOptionsMenu();
                setActiveIndicator(position);
            }
        });
    }

    /**
     * Clears all three dots and then activates one; any position outside 0 to 2 leaves all of them
     * off.
     */
    private void setActiveIndicator(int position) {
        page1Indicator.setActivated(false);
        page2Indicator.setActivated(false);
        page3Indicator.setActivated(false);

        switch (position) {
            case 0:
                page1Indicator.setActivated(true);
                break;
            case 1:
                page2Indicator.setActivated(true);
                break;
            case 2:
                page3Indicator.setActivated(true);
                break;
        }
    }

    private View.OnClickListener pageClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

                // Maps each dot's id to page 0, 1 or 2; clicks from any other view are ignored.
                if (v.getId() == R.id.page_1) {
                    viewPager.setCurrentItem(0);
                } else if (v.getId() == R.id.page_2) {
                    viewPager.setCurrentItem(1);
                } else if (v.getId() == R.id.page_3) {
                    viewPager.setCurrentItem(2);
                }
        }
    };

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Handle item selection
        switch (item.getItemId()) {
            case R.id.action_next:
                // From the last page this asks for page 3; ViewPager clamps the request to the
                // adapter's range, so the pager stays on page 2, and going back from page 0
                // likewise stays on page 0.
                viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
                return true;
            case R.id.action_previous:
                viewPager.setCurrentItem(viewPager.getCurrentItem() - 1);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
