package com.samsung.msci.aceh.module.prayertime.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.text.Spannable;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.samsung.msci.aceh.module.prayertime.R;
import com.samsung.msci.aceh.module.prayertime.model.City;

import java.util.ArrayList;
import java.util.List;

/**
 * PrayerTimeCityAdapter displays the city list and set behaviour for AutoComplete TextView for searching the city
 * 
 */
public class PrayerTimeCityAdapter extends ArrayAdapter<City> {

    /**
     * the examined char sequence for the auto complete
     */
    private CharSequence selectedCharSequence;

    /**
     * the extra of the selected city
     */
    public static final String SELECTED_CITY_EXTRA = "selectedCity";

    /**
     * instance of the fragment
     */
    private PrayerTimeCityFragment fragment;

    /**
     * instance of the activity
     */
    private Activity activity;

    /**
     * The list for auto completing the city
     */
    private List<City> listCity;

    /**
     * for storing the suggestions city
     */
    private List<City> suggestions;

    /**
     * Custom filter for city name in AutoCompleteTextView
     */
    @SuppressLint("DefaultLocale")
    Filter nameFilter = new Filter() {
        // Case-insensitive substring match on the city name, so "aceh" matches "Banda Aceh". A new
        // list of matches is built and returned as the result. A
        // null constraint returns count 0 and leaves suggestions as they were.
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults filterResults = new FilterResults();
            if (constraint != null) {
                // The query is stored here so getView can locate the matching text in each name.
                selectedCharSequence = constraint;

                List<City> matches = new ArrayList<City>();
                for (City city : listCity) {
                    if (city.getCityName().toLowerCase().contains(constraint.toString().toLowerCase())) {
                        matches.add(city);
                    }
                }
                filterResults.values = matches;
                filterResults.count = matches.size();

            }

            return filterResults;
        }

        @Override
        protected void publishResults(CharSequence contraint, FilterResults results) {
            ArrayList<City> filteredList = (ArrayList<City>) results.values;
            List<City> listSearchCity = new ArrayList<City>();

            // Nothing is redrawn when there was no query. Otherwise the refresh shows the
            // updated suggestions.
            if (filteredList != null) {
                listSearchCity.clear();

                for (City city : filteredList) {
                    listSearchCity.add(city);
                }

                suggestions = listSearchCity;
                notifyDataSetChanged();

            }
        }
    };

    /*
     * Constructor
     */
    public PrayerTimeCityAdapter(PrayerTimeCityFragment fragment, int textViewResourceId, List<City> listCity) {
        // The given list is passed to ArrayAdapter, and it is also the source searched by the
        // filter.
        super(fragment.getActivity(), textViewResourceId, listCity);

        this.fragment = fragment;
        this.activity = this.fragment.getActivity();
        this.listCity = listCity;

        suggestions = new ArrayList<City>();
    }

    @Override
    public int getCount() {
        // Only filtered suggestions are shown, so the dropdown is empty until the first filter
        // runs.
        return suggestions.size();
    }

    @Override
    public City getItem(int position) {
        return suggestions.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View rowItem;

            LayoutInflater mInflater = (LayoutInflater) activity.getApplicationContext().getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
            rowItem = mInflater.inflate(R.layout.dropdown_city_odd, parent, false);
            
            final LinearLayout llayout = (LinearLayout) rowItem.findViewById(R.id.ll_dropdowncity_layout_line);
            // The divider line is hidden under the last row, unless that row is the only one.
            if(getCount() > 1 && position == getCount()-1){
            	llayout.setVisibility(View.GONE);
            }

            final City city = suggestions.get(position);
            if (city != null) {
                final TextView dropdownCityItem = (TextView) rowItem.findViewById(R.id.displayName);
                if (dropdownCityItem != null) {

                    dropdownCityItem.setText(city.getCityName(), TextView.BufferType.SPANNABLE);

                    Spannable spannable = (Spannable) dropdownCityItem.getText();
                    // The match range is found in lowercase, to agree with the filter. For
                    // example, "Banda Aceh" with the query "aceh" gives start 6 and end 10.
                    int start = city.getCityName().toLowerCase()
                            .indexOf(selectedCharSequence.toString().toLowerCase());

                    int end = selectedCharSequence.length() + start;

                    BackgroundColorSpan backgroundSpan = new BackgroundColorSpan(android.R.color.transparent);
                    spannable.setSpan(backgroundSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    dropdownCityItem.setText(spannable);
                    dropdownCityItem.setBackgroundResource(R.drawable.selector_row_list);
                    dropdownCityItem.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            InputMethodManager inputManager = (InputMethodManager) activity
                                    .getSystemService(Context.INPUT_METHOD_SERVICE);
                            if (inputManager != null) {
                                // The soft keyboard is toggled before the chosen city is handed to
                                // the controller.
                                inputManager.toggleSoftInput(1, 0);
                            }

                            fragment.getController().setResultState(city);
                        }
                    });

                }
            }

        return rowItem;
    }

    /**
     * return the name filter for searching to auto-complete
     */
    @Override
    public Filter getFilter() {
        return nameFilter;
    }

}
