/*
 * Shows a list of cities grouped under country header rows and filters it by a typed query. Items
 * whose isContent() is true are cast to City and show a name, a selection mark and a click
 * handler; the others are cast to City.Country and shown as a separator. Clicking a city stores
 * its name as the fragment's selected data and saves a manual-location flag. A manual city goes to
 * the controller and closes the activity, while the header-desc entry starts a location search.
 * The filter matches against a snapshot taken in the constructor and replaces the live list's
 * contents on publish.
 */
package com.samsung.msci.aceh.module.prayertime.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.samsung.msci.aceh.module.prayertime.R;
import com.samsung.msci.aceh.module.prayertime.model.City;
import com.samsung.msci.aceh.module.prayertime.model.IsContent;
import com.samsung.msci.aceh.module.prayertime.utility.PrayertimePreferencesUtility;
import com.samsung.msci.aceh.features.prayertime.presentation.ui.component.CustomTextView;

import java.util.ArrayList;
import java.util.List;

/**
 * PrayerTimeCityBaseAdapter displays the city list
 *
 */
public class PrayerTimeCityBaseAdapter extends BaseAdapter implements Filterable {

    private PrayerTimeCityFragment fragment;
    private LayoutInflater vi;
    /**
     * The list currently shown. It is the caller's own list object, so clearing and refilling it
     * in publishResults changes the caller's list as well.
     */
    public List<IsContent> dataIsContent;
    /**
     * A copy of the full list, taken at construction. Every query is matched against it, and it
     * restores the list when the query is cleared.
     */
    public List<IsContent> nonSearchdataIsContents;
    /**
     * Holds the City entries of the list as given to the constructor, in order.
     */
    public List<City> dataSearch = new ArrayList<City>();
    private boolean mResetFilter = false;
    private CharSequence prevSearch = "";

    public PrayerTimeCityBaseAdapter(List<IsContent> dataIsContent, PrayerTimeCityFragment context){
        this.dataIsContent = dataIsContent;
        nonSearchdataIsContents = new ArrayList<IsContent>();
        // The snapshot must be taken here, before any filtering, because publishResults later
        // clears and refills dataIsContent.
        nonSearchdataIsContents.addAll(dataIsContent);
        try {
            for (IsContent isContent : dataIsContent) {
                if (isContent.isContent()) {
                    City city = (City) isContent;
                    dataSearch.add(city);
                }
            }
        }catch (ClassCastException cce){

        }
        this.fragment = context;
        vi = (LayoutInflater) fragment.getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return dataIsContent.size();
    }

    @Override
    public Object getItem(int position) {
        return dataIsContent.get(position);
    }

    /**
     * getView dynamic change background row color according to click event
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return usingLayout(position , convertView, parent);
    }

    public View usingLayout(int position, View convertView, ViewGroup parent) {
        View vi = convertView;
        Holder holder;
        // Rows are recycled through the Holder tag, so each branch below resets the visibility and
        // state that a row of the other kind may have left behind.
        if (convertView == null) {
            vi = this.vi.inflate(R.layout.prayertime_city_item, null);
            holder = new Holder();
            holder.countryName = (CustomTextView) vi.findViewById(R.id.tv_country_name_inner);
            holder.separator = (LinearLayout) vi.findViewById(R.id.ll_separator_country);
            holder.txtCityName = (TextView) vi.findViewById(R.id.tv_city_name);
            holder.llCityName = (LinearLayout) vi.findViewById(R.id.ll_city_item);
            holder.ivLocation = (ImageView) vi.findViewById(R.id.iv_location_icon);
            vi.setTag(holder);
        } else {
            holder = (Holder) vi.getTag();
        }

        if (dataIsContent.get(position).isContent()) {
            holder.llCityName.setVisibility(View.VISIBLE);
            holder.separator.setVisibility(View.GONE);
            final City city = (City) dataIsContent.get(position);

            // Selection is matched by city name against the fragment's selected data; when nothing
            // is selected, no row is highlighted.
            if (fragment.getSelectedData() != null && fragment.getSelectedData().equals(city.getCityName())) {
                holder.llCityName.setSelected(true);
                holder.ivLocation.setVisibility(View.VISIBLE);
            } else {
                holder.llCityName.setSelected(false);
                holder.ivLocation.setVisibility(View.INVISIBLE);
            }
            holder.txtCityName.setText(city.getCityName());

            // A new listener is set on each bind so it captures the city at the current position
            // rather than the one a recycled row showed before.
            holder.llCityName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    fragment.setSelectedData(city.getCityName());

                    // The entry named by the prayertime_city_header_desc string stands for the
                    // detected location. Any other city counts as a manual choice, so picking a
                    // listed city saves is_manual_location as true, while picking that entry saves
                    // false and starts a location search.
                    boolean isLocationManual = !city.getCityName().equals(fragment
                            .getActivity().
                                    getString(R.string.prayertime_city_header_desc));

                    PrayertimePreferencesUtility.getInstance().
                            saveData(fragment.getActivity(),
                                    "is_manual_location", isLocationManual);

                    if (isLocationManual) {
                        fragment.getController().setResultState(city);
                        // The refresh moves the highlight to the new city before the activity
                        // finishes.
                        PrayerTimeCityBaseAdapter.this.notifyDataSetChanged();
                        fragment.getActivity().finish();
                    } else {
                        fragment.getController().initSearchLocation();
                    }

                }
            });

        } else {
            holder.llCityName.setVisibility(View.GONE);
            holder.separator.setVisibility(View.VISIBLE);
            holder.ivLocation.setVisibility(View.INVISIBLE);
            // Rows that are not content must be City.Country; any other IsContent type would throw
            // ClassCastException here.
            City.Country country = (City.Country) dataIsContent.get(position);
            holder.countryName.setText(country.getCountry());

        }

        return vi;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * Caches a row's child views so that recycled rows skip the findViewById lookups.
     */
    static class Holder {
        CustomTextView countryName;
        LinearLayout separator;
        LinearLayout llCityName;
        ImageView ivLocation;
        TextView txtCityName;
    }

    @Override
    public Filter getFilter() {
        // A new Filter object is built on each call.
        return new Filter() {
            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                fragment.getlView().setVisibility(View.GONE);
                // An empty result only hides the list and leaves its last contents in place; any
                // match replaces the list's contents and shows it again.
                if(results.count <=0){
                    fragment.getlView().setVisibility(View.GONE);
                }else{
                    fragment.getlView().setVisibility(View.VISIBLE);
                    dataIsContent.clear();
                    dataIsContent.addAll((ArrayList<IsContent>)results.values);
                    notifyDataSetChanged();
                }

            }

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults filterResults = new FilterResults();
                ArrayList<IsContent> filteredList = new ArrayList<IsContent>();
                if (constraint != null && !constraint.equals("")) {
                    // Every query is matched against the full snapshot, so the displayed list is
                    // only changed on the UI thread in publishResults. Country headers are
                    // never added to the results.
                    for (int i=0; i<nonSearchdataIsContents.size(); i++) {
                        IsContent isContent = nonSearchdataIsContents.get(i);
                        City city = null;
                        if(isContent.isContent()) {
                            city = (City) isContent;
                        }

                        if (city != null && city.getCityName() != null) {
                            // The match is a case-insensitive substring test, so the query BAN
                            // matches a city named Banda Aceh.
                            if (city.getCityName().toLowerCase().contains(constraint.toString().toLowerCase())) {
                                filteredList.add(isContent);
                            }
                        }
                    }
                } else {
                    // An empty or null query restores the whole snapshot, country headers
                    // included, and clears the reset flag.
                    setmResetFilter(false);
                    filteredList.addAll(nonSearchdataIsContents);
                }
                // The query is recorded.
                prevSearch = constraint;
                filterResults.values = filteredList;
                filterResults.count = filteredList.size();
                return filterResults;
            }
        };
    }

    public boolean ismResetFilter() {
        return mResetFilter;
    }

    public void setmResetFilter(boolean mResetFilter) {
        this.mResetFilter = mResetFilter;
    }
}
