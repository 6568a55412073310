/*
 * Adds a toolbar with a search action and a location action on top of the city screen, and drives
 * the city list's filter from the search text. The fragment attached last is kept in
 * currentFragment and cast to PrayerTimeCityFragment wherever it is used. Its adapter is fetched
 * on each call because the fragment may set it later. Expanding search hides the fragment's
 * automatic-detection card and shows the location action; collapsing reverses that and clears the
 * query. The location action turns automatic detection back on through the fragment's switch.
 */
package com.samsung.msci.aceh.features.prayertime.presentation.prayertime;

import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Filter;

import androidx.activity.EdgeToEdge;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.fragment.app.Fragment;

import com.samsung.msci.aceh.R;
import com.samsung.msci.aceh.features.prayertime.data.utils.PrefsUtils;

public class CustomPrayerTimeCityActivity extends PrayerTimeCityActivity  implements View.OnClickListener, SearchView.OnQueryTextListener, Filter.FilterListener {
    /**
     * Set in onCreateOptionsMenu. The fragment reads it through getSearchItem to hide or show
     * search as the detection switch changes.
     */
    private MenuItem searchItem;
    /**
     * True between expanding and collapsing the search action; only then does typing toggle the
     * location action.
     */
    private boolean searchExpanded = false;

    private MenuItem locationItem;

    private SearchView searchView;
    /**
     * Last query text, applied to the filter again in onFilterComplete.
     */
    private String query;

    /**
     * Whatever fragment was attached last; every use casts it to PrayerTimeCityFragment.
     */
    private Fragment currentFragment;

    /**
     * Pads the root by the system bar and display cutout insets so edge-to-edge content is not
     * drawn beneath them. It then consumes the insets so child views do not apply them again.
     */
    private static WindowInsetsCompat applySystemBarPadding(View view, WindowInsetsCompat insets) {
        androidx.core.graphics.Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars() | WindowInsetsCompat.Type.displayCutout());
        view.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
        return WindowInsetsCompat.CONSUMED;
    }

    public void onAttachFragment(Fragment f) {
        super.onAttachFragment(f);
        this.currentFragment = f;
    }

    /**
     * Filters with this activity as the listener. Every path returns true, which marks the submit
     * as handled.
     */
    public boolean onQueryTextSubmit(String queryText) {
        if (currentFragment == null || ((PrayerTimeCityFragment) currentFragment).getCityAdapter() == null) {
            return true;
        } else{
            Log.d("DEVTAG", "onQueryTextSubmit "+queryText);
            this.query = queryText;
            ((PrayerTimeCityFragment) currentFragment).getCityAdapter().getFilter().filter(queryText, CustomPrayerTimeCityActivity.this);
            return true;
        }
    }

    /**
     * Filters again on every change. While search is expanded, a non-empty query hides the
     * location action and an empty one shows it. With no fragment, adapter or filter, the query is
     * only stored.
     */
    public boolean onQueryTextChange(String queryText) {

        this.query = queryText;
        if (currentFragment == null || ((PrayerTimeCityFragment) currentFragment).getCityAdapter() == null){

        } else if(((PrayerTimeCityFragment) currentFragment).getCityAdapter().getFilter() == null){

        } else{
            ((PrayerTimeCityFragment) currentFragment).getCityAdapter().getFilter().filter(queryText, CustomPrayerTimeCityActivity.this);
            // Example: typing "a" hides the location action, and deleting back to "" shows it
            // again.
            if (locationItem != null && queryText.length() > 0 && searchExpanded) {
                locationItem.setVisible(false);
            } else if (locationItem != null && searchExpanded){
                locationItem.setVisible(true);
            }
        }
        return true;
    }

    /**
     * EdgeToEdge.enable is called before super.onCreate, which sets the content view.
     */
    protected void onCreate(Bundle savedInstanceState) {
        EdgeToEdge.enable(this);
        super.onCreate(savedInstanceState);
        final Toolbar toolbar = (Toolbar) findViewById(R.id.custom_toolbar);
        // The insets listener is attached only when the layout contains the custom toolbar.
        if (toolbar != null) {
            setSupportActionBar(toolbar);

            ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.activity_prayertime_city), CustomPrayerTimeCityActivity::applySystemBarPadding);
        }

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        getSupportActionBar().setTitle(R.string.title_custom_prayertime_city_activity);
    }

    /**
     * Search is shown only when the stored is_manual_location flag is true. The location action
     * starts hidden and appears only while search is expanded.
     */
    public boolean onCreateOptionsMenu(final Menu menu) {
        getMenuInflater().inflate(R.menu.activity_prayertime_city, menu);
        searchItem = menu.findItem(R.id.action_search);
        locationItem = menu.findItem(R.id.action_location);
        searchView = (SearchView) searchItem.getActionView();
        locationItem.setVisible(false);
        searchItem.setVisible(PrefsUtils.getInstance().getBoolean2(CustomPrayerTimeCityActivity.this, "is_manual_location"));
        if (searchView != null) {
            searchView.setQueryHint(getString(R.string.main_search));
            searchView.setOnQueryTextListener(this);
            // Clearing the text goes through onQueryTextChange, which filters with an empty query
            // when an adapter exists.
            searchView.setQuery("", true);
            // Lets the expanded field take the full toolbar width instead of the default cap.
            searchView.setMaxWidth(Integer.MAX_VALUE);

            // Set custom font and color
            SearchView.SearchAutoComplete searchText =
                    (SearchView.SearchAutoComplete) searchView.findViewById(R.id.search_src_text);
            Typeface myCustomFont = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Regular.ttf");
            searchText.setTypeface(myCustomFont);
            searchText.setHintTextColor(getResources().getColor(R.color.darkerGray));
            searchText.setTextColor(getResources().getColor(R.color.black));
            // Losing focus resets the list: filtering is turned on, the query is cleared and the
            // list is shown again.
            searchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean hasFocus) {
                    if (!hasFocus) {
                        if (currentFragment != null) {
                            if (((PrayerTimeCityFragment) currentFragment).getCityAdapter() != null){
                                ((PrayerTimeCityFragment) currentFragment).getCityAdapter().setFiltering(true);
                            }
                            searchView.setQuery("", true);
                            if (((PrayerTimeCityFragment) currentFragment).getCityListView() != null){
                                ((PrayerTimeCityFragment) currentFragment).getCityListView().setVisibility(View.VISIBLE);
                            }
                        }
                    }
                }
            });
        }
        searchItem.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                // Collapse restores the non-search state: detection card shown, search action
                // shown, location action hidden, query cleared and list visible. It still returns
                // true when there is no fragment, so the view collapses anyway.
                if (currentFragment != null) {
                    ((PrayerTimeCityFragment) currentFragment).setAutomaticDetectionVisible(true);
                    if (searchItem != null)
                        searchItem.setVisible(true);
                    if (locationItem != null)
                        locationItem.setVisible(false);
                    searchExpanded = false;
                    if (((PrayerTimeCityFragment) currentFragment).getCityAdapter() != null){
                        ((PrayerTimeCityFragment) currentFragment).getCityAdapter().setFiltering(true);
                    }
                    searchView.setQuery("", true);

                    if (((PrayerTimeCityFragment) currentFragment).getCityListView() != null){
                        ((PrayerTimeCityFragment) currentFragment).getCityListView().setVisibility(View.VISIBLE);
                    }
                }
                return true; // Return true to allow collapse
            }

            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                // Expand hides the detection card and the search icon and shows the location
                // action, which the text listener then toggles.
                if (currentFragment != null) {
                    ((PrayerTimeCityFragment) currentFragment).setAutomaticDetectionVisible(false);
                    if (searchItem != null)
                        searchItem.setVisible(false);
                    searchExpanded = true;
                    if (locationItem != null)
                        locationItem.setVisible(true);
                }
                return true; // Return true to allow expansion
            }
        });
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Up navigation finishes the activity. The location action clears the manual flag, checks the
     * fragment's detection switch and then collapses search.
     */
    public boolean onOptionsItemSelected(final MenuItem option) {
        final int itemId = option.getItemId();
        if (itemId == android.R.id.home) {
            finish();
        } else if (itemId == R.id.action_location) {
            if (currentFragment != null) {
                // The flag is written before the switch changes. If the switch was already
                // checked, setChecked changes nothing and its change listener does not fire.
                PrefsUtils.getInstance().putBoolean2(CustomPrayerTimeCityActivity.this, "is_manual_location", false);
                ((PrayerTimeCityFragment) currentFragment).getAutomaticDetectionSwitch().setChecked(true);
                searchItem.collapseActionView();
            }
        }

        return super.onOptionsItemSelected(option);
    }

    /**
     * Used by the fragment to toggle search visibility; null until onCreateOptionsMenu has run.
     */
    public MenuItem getSearchItem() {
        return this.searchItem;
    }

    public boolean onPrepareOptionsMenu(final Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Called when an asynchronous filter pass ends. It filters again with the stored query but
     * passes no listener, so this callback is not triggered again by that pass.
     */
    public void onFilterComplete(int totalItems) {
        ((PrayerTimeCityFragment) currentFragment).getCityAdapter().getFilter().filter(query);
    }

    @Override
    public void onClick(View v) {

    }
}
