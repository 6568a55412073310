/*
 * Shows one of two tab fragments at a time under a bottom navigation, keeping each by its tag. The
 * navigation listener routes every selection. The hajj item starts HajjUmrahActivity, and the
 * others go to switchTab, which hides the current fragment and shows or creates the next.
 * currentTab is the shared state: onCreate rebuilds it after recreation from the fragment still
 * visible. Fresh starts and new intents choose a tab through setSelectedItemId, so the navigation
 * and the content agree. After that, links from the intent and a stored deep link are opened.
 */
package com.samsung.msci.aceh.features.main.presentation.main;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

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
import com.samsung.msci.aceh.utility.PreferenceUtility;
import com.samsung.msci.aceh.view.DrawerListener;
import com.samsung.msci.aceh.view.MainFragment;
import com.samsung.msci.aceh.view.SeachListener;
import com.samsung.msci.aceh.view.SeeMoreListener;
import com.samsung.msci.aceh.view.UserInfoListener;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import app.quran.audio.Listener;
import com.samsung.msci.aceh.features.quran.presentation.quran.QuranFragment;

/**
 * The main screen: the prayer-time tab ("sholah") and the Quran tab ("quran") under a bottom
 * navigation, with the support action bar that the tabs' menus use.
 */
public class MainActivity extends AppCompatActivity implements Listener {

    /**
     * These strings are both the fragment tags and the values of the "extra_opentab" extra. Any
     * other extra value opens the prayer-time tab.
     */
    public static final String TAB_SHOLAH = "sholah";
    public static final String TAB_QURAN = "quran";

    /** Wraps the pull-to-refresh of the prayer-time tab, which stops it once it has refreshed. */
    public static class PullToRefresh {
        private final SwipeRefreshLayout layout;

        /**
         * Package-private, so code outside this package reaches the wrapper through
         * getPullToRefresh.
         */
        PullToRefresh(SwipeRefreshLayout layout) {
            this.layout = layout;
        }

        public void stopRefreshing() {
            layout.setRefreshing(false);
        }
    }

    private BottomNavigationView bottomNavigation;
    private PullToRefresh pullToRefresh;
    /**
     * Tag of the visible tab. It is null until the first switchTab, and after recreation until
     * onCreate rebuilds it.
     */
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
        // Returning false leaves the previous item selected, since hajj opens a separate activity
        // rather than a tab.
        bottomNavigation.setOnItemSelectedListener(item -> {
            if (item.getItemId() == R.id.hajj) {
                startActivity(new Intent(this, HajjUmrahActivity.class));
                return false;
            }
            // Every item other than alquran and hajj maps to the prayer-time tab.
            switchTab(item.getItemId() == R.id.alquran ? TAB_QURAN : TAB_SHOLAH);
            return true;
        });

        String tab = getIntent().getStringExtra("extra_opentab");
        // On a fresh start the selection goes through the listener set above, which runs the first
        // switchTab. That is why the listener must be set before this call.
        if (savedInstanceState == null) {
            bottomNavigation.setSelectedItemId(TAB_QURAN.equals(tab) ? R.id.alquran : R.id.sholat);
        } else {
            // After recreation the fragment manager has restored the fragments, but currentTab is
            // null again. It is rebuilt from whether the Quran fragment is still shown, and a
            // missing Quran fragment means the prayer-time tab.
            Fragment quran = getSupportFragmentManager().findFragmentByTag(TAB_QURAN);
            currentTab = quran != null && !quran.isHidden() ? TAB_QURAN : TAB_SHOLAH;
            refreshLayout.setEnabled(TAB_SHOLAH.equals(currentTab));
        }
        // Runs on every creation, including recreation. openLinks removes or clears what it opens.
        openLinks(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Later getIntent calls see this intent instead of the one the activity was created with.
        setIntent(intent);
        String tab = intent.getStringExtra("extra_opentab");
        // Without the extra the current tab stays as it is.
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
            // Removed before launching, so the same intent handled again does not reopen the link.
            intent.removeExtra("click_action");
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(clickAction)));
            } catch (ActivityNotFoundException ignored) {
                // no installed app opens this link
            }
        }

        String data = PreferenceManager.getDefaultSharedPreferences(this)
                .getString(getString(R.string.deep_link_data), "");
        String action = PreferenceManager.getDefaultSharedPreferences(this)
                .getString(getString(R.string.deep_link_action), "");
        // Both stored values must be non-empty. A pair with only one value set is left stored and
        // not opened.
        if (!TextUtils.isEmpty(data) && !TextUtils.isEmpty(action)) {
            // Both values are cleared before launching, so the next call does not open the same
            // deep link again.
            PreferenceManager.getDefaultSharedPreferences(this).edit()
                    .putString(getString(R.string.deep_link_data), "")
                    .putString(getString(R.string.deep_link_action), "")
                    .apply();
            startActivity(new Intent(action, Uri.parse(data)));
        }
    }

    /** Shows the tab "sholah" or "quran"; the bottom navigation follows through its callers. */
    public void switchTab(String tab) {
        // Selecting the tab already shown does nothing, so its fragment is neither shown again nor
        // recreated.
        if (tab.equals(currentTab)) {
            return;
        }
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // On the first switch currentTab is null, so nothing is hidden.
        Fragment current = currentTab == null ? null : fragmentManager.findFragmentByTag(currentTab);
        if (current != null) {
            transaction.hide(current);
        }
        // Once added, a tab's fragment is only hidden, never removed. Coming back to a tab shows
        // the same instance with its state.
        Fragment next = fragmentManager.findFragmentByTag(tab);
        if (next == null) {
            next = createTabFragment(tab);
            transaction.add(R.id.main_tab_content, next, tab);
        } else {
            transaction.show(next);
        }
        // Back presses are offered to the shown tab's child fragment manager first.
        transaction.setPrimaryNavigationFragment(next);
        // commitNow applies the change at once, so currentTab and the pull setting below match the
        // fragments already in place.
        transaction.commitNow();
        currentTab = tab;
        // Only the prayer-time tab refreshes on a pull and stops it afterwards.
        findViewById(R.id.pull_to_refresh).setEnabled(TAB_SHOLAH.equals(tab));
        // Rebuilds the action bar menu for the tab now shown.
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
            // Detaching and reattaching tears down and rebuilds the fragment's view and runs its
            // lifecycle up to resume again. Nothing happens while no tab is shown.
            getSupportFragmentManager().beginTransaction().detach(current).attach(current).commitNow();
        }
    }

    public BottomNavigationView getBottomNavigation() {
        return bottomNavigation;
    }

    public PullToRefresh getPullToRefresh() {
        return pullToRefresh;
    }

    /**
     * Null until the Quran tab has been opened once, because its fragment is created only on first
     * selection.
     */
    public QuranFragment getQuranFragment() {
        return (QuranFragment) getSupportFragmentManager().findFragmentByTag(TAB_QURAN);
    }

    /** A surah picked in the Quran search closes the search. */
    @Override
    public void onDismiss() {
        // Pops the latest entry of the activity's fragment back stack.
        getSupportFragmentManager().popBackStack();
    }

    // The older card classes (view, controller, utility) call the members below.
    public static final String TAG_HOME = "home";
    /**
     * Aliases, so the older classes' tags name the same fragments as the tabs.
     */
    public static final String TAG_QURAN = TAB_QURAN;
    public static final String TAG_SHALAH = TAB_SHOLAH;
    private Map<String, String> categoryMap = new HashMap<>();
    private Map sortedCategory = new LinkedHashMap();
    private boolean mSpecialCard;
    private Intent specialCardIntent;
    private View selectedLeftMenu;
    private TextView tvActionBarTitle;
    private View.OnClickListener onClickListener;
    private DrawerListener drawerListener;
    private SeeMoreListener seeMoreListener;
    private SeachListener seachListener;
    private UserInfoListener userInfoListener;

    /**
     * Returns the activity's root content view.
     */
    public View getDlMain() {
        return findViewById(android.R.id.content);
    }

    public Map<String, String> getCategoryMap() {
        return categoryMap;
    }

    public Map getSortedCategory() {
        return sortedCategory;
    }

    public void setSortedCategory(Map sortedCategory) {
        this.sortedCategory = sortedCategory;
    }

    public void setmSpecialCard(boolean mSpecialCard) {
        this.mSpecialCard = mSpecialCard;
    }

    public void setSpecialCardIntent(Intent specialCardIntent) {
        this.specialCardIntent = specialCardIntent;
    }

    public MainFragment getFragment() {
        return (MainFragment) getSupportFragmentManager().findFragmentByTag(TAG_HOME);
    }

    public void setSelected(View leftMenu) {
        selectedLeftMenu = leftMenu;
    }

    /** This screen has no left menu. */
    public View getLeftMenuBeranda() {
        return null;
    }

    public View getLeftMenuQuran() {
        return null;
    }

    public View getLeftMenuShalat() {
        return null;
    }

    /**
     * Same lookup as getQuranFragment, typed as Fragment.
     */
    public Fragment getQuranMainFragment() {
        return getQuranFragment();
    }

    public TextView getTvActionBarTitle() {
        return tvActionBarTitle;
    }

    public View.OnClickListener getOnClickListener() {
        return onClickListener;
    }

    public void setDrawerListener(DrawerListener drawerListener) {
        this.drawerListener = drawerListener;
    }

    public void setSeeMoreListener(SeeMoreListener seeMoreListener) {
        this.seeMoreListener = seeMoreListener;
    }

    public void setSeachListener(SeachListener seachListener) {
        this.seachListener = seachListener;
    }

    public void setUserInfoListener(UserInfoListener userInfoListener) {
        this.userInfoListener = userInfoListener;
    }

    /** The server took the sign-out: the stored sign-in is cleared. */
    public void onLogoutSuccess() {
        // The stored name and profile id are overwritten with empty strings rather than removed.
        PreferenceUtility.getInstance().savePreference(this, "first_name", "");
        PreferenceUtility.getInstance().savePreference(this, "profile_id", "");
    }

    public void onLogOutFailed() {
        // The failure reuses the download connection-error text.
        Toast.makeText(this, R.string.download_error_connection, Toast.LENGTH_SHORT).show();
    }

    public void showToastNoConnection() {
        Toast.makeText(this, R.string.no_connection, Toast.LENGTH_SHORT).show();
    }
}
