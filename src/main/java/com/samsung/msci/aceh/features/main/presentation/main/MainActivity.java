package com.samsung.msci.aceh.features.main.presentation.main;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.samsung.msci.aceh.R;
import com.samsung.msci.aceh.features.hajj_umroh.presentation.hajjumrah.HajjUmrahActivity;
import com.samsung.msci.aceh.features.prayertime.presentation.prayertime.PrayerTimeMainFragment;

import app.common.util.CommonPrefs;
import app.quran.audio.Listener;
import com.samsung.msci.aceh.features.quran.presentation.quran.QuranFragment;

/**
 * The main screen: the prayer-time tab ("sholah") and the Quran tab ("quran") under a bottom
 * navigation, with the support action bar that the tabs' menus use.
 */
public class MainActivity extends AppCompatActivity implements Listener {

    public static final String TAB_SHOLAH = "sholah";
    public static final String TAB_QURAN = "quran";

    /** Wraps the pull-to-refresh of the prayer-time tab, which stops it once it has refreshed. */
    public static class PullToRefresh {
        private final SwipeRefreshLayout layout;

        PullToRefresh(SwipeRefreshLayout layout) {
            this.layout = layout;
        }

        public void stopRefreshing() {
            layout.setRefreshing(false);
        }
    }

    private BottomNavigationView bottomNavigation;
    private PullToRefresh pullToRefresh;
    private String currentTab;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Once the main screen has been reached, later starts skip the intro pages and keep the
        // server addresses already set.
        CommonPrefs.getInstance().putBoolean(getApplicationContext(), "ENTRY_POINT", true);

        SwipeRefreshLayout refreshLayout = findViewById(R.id.pull_to_refresh);
        pullToRefresh = new PullToRefresh(refreshLayout);
        // A pull runs the prayer-time tab's resume again, which refreshes it and stops the pull.
        refreshLayout.setOnRefreshListener(this::reloadCurrentTab);

        bottomNavigation = findViewById(R.id.bottom_navigation);
        bottomNavigation.setOnItemSelectedListener(item -> {
            if (item.getItemId() == R.id.hajj) {
                startActivity(new Intent(this, HajjUmrahActivity.class));
                return false;
            }
            switchTab(item.getItemId() == R.id.alquran ? TAB_QURAN : TAB_SHOLAH);
            return true;
        });

        String tab = getIntent().getStringExtra("extra_opentab");
        if (savedInstanceState == null) {
            bottomNavigation.setSelectedItemId(TAB_QURAN.equals(tab) ? R.id.alquran : R.id.sholat);
        }
        openLinks(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        String tab = intent.getStringExtra("extra_opentab");
        if (tab != null) {
            bottomNavigation.setSelectedItemId(TAB_QURAN.equals(tab) ? R.id.alquran : R.id.sholat);
        }
        openLinks(intent);
    }

    /**
     * A push message's click_action, and a deep link the splash kept, are links: each is opened
     * once, and the kept deep link is cleared.
     */
    private void openLinks(Intent intent) {
        String clickAction = intent.getStringExtra("click_action");
        if (!TextUtils.isEmpty(clickAction)) {
            intent.removeExtra("click_action");
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(clickAction)));
        }

        String data = PreferenceManager.getDefaultSharedPreferences(this)
                .getString(getString(R.string.deep_link_data), "");
        String action = PreferenceManager.getDefaultSharedPreferences(this)
                .getString(getString(R.string.deep_link_action), "");
        if (!TextUtils.isEmpty(data) && !TextUtils.isEmpty(action)) {
            PreferenceManager.getDefaultSharedPreferences(this).edit()
                    .putString(getString(R.string.deep_link_data), "")
                    .putString(getString(R.string.deep_link_action), "")
                    .apply();
            startActivity(new Intent(action, Uri.parse(data)));
        }
    }

    /** Shows the tab "sholah" or "quran"; the bottom navigation follows through its callers. */
    public void switchTab(String tab) {
        if (tab.equals(currentTab)) {
            return;
        }
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        Fragment current = currentTab == null ? null : fragmentManager.findFragmentByTag(currentTab);
        if (current != null) {
            transaction.hide(current);
        }
        Fragment next = fragmentManager.findFragmentByTag(tab);
        if (next == null) {
            next = createTabFragment(tab);
            transaction.add(R.id.main_tab_content, next, tab);
        } else {
            transaction.show(next);
        }
        transaction.setPrimaryNavigationFragment(next);
        transaction.commitNow();
        currentTab = tab;
        // Only the prayer-time tab refreshes on a pull and stops it afterwards.
        findViewById(R.id.pull_to_refresh).setEnabled(TAB_SHOLAH.equals(tab));
        invalidateOptionsMenu();
    }

    private Fragment createTabFragment(String tab) {
        if (TAB_QURAN.equals(tab)) {
            // the Quran tab
            return new QuranFragment();
        }

        // the prayer-time tab
        return new PrayerTimeMainFragment();
    }

    private void reloadCurrentTab() {
        Fragment current = currentTab == null ? null
                : getSupportFragmentManager().findFragmentByTag(currentTab);
        if (current != null) {
            getSupportFragmentManager().beginTransaction().detach(current).attach(current).commitNow();
        }
    }

    public BottomNavigationView getBottomNavigation() {
        return bottomNavigation;
    }

    public PullToRefresh getPullToRefresh() {
        return pullToRefresh;
    }

    public QuranFragment getQuranFragment() {
        return (QuranFragment) getSupportFragmentManager().findFragmentByTag(TAB_QURAN);
    }

    /** A surah picked in the Quran search closes the search. */
    @Override
    public void onDismiss() {
        getSupportFragmentManager().popBackStack();
    }

}
