/*
 * Handles the messages that drive the city screen, switching on msg.what and acting on the
 * fragment's widgets and controller. For a city-list message it turns a flat city list into
 * display rows: an automatic-detection header, a country row at each change of country id, then
 * the cities. The adapter built from these rows is installed on the list. Other codes show or hide
 * the progress spinner, forward a fetch request or a stop-location request to the controller, or
 * fill the fragment's shared city dialog for one of two alerts. Instances come only from
 * getInstance, and each one is tied to a single fragment.
 */
package com.samsung.msci.aceh.module.prayertime.view;

import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.samsung.msci.aceh.module.prayertime.R;
import com.samsung.msci.aceh.module.prayertime.model.City;
import com.samsung.msci.aceh.module.prayertime.model.IsContent;
import com.samsung.msci.aceh.module.prayertime.view.ui.PrayerTimeDialog;

import java.util.ArrayList;
import java.util.List;

public class PrayerTimeCityHandler extends Handler
{

	/**
	 * Values expected in msg.what. Any other value reaches the default branch and does nothing.
	 */
	public static final int WHAT_DISPLAY_CITYLIST = 0;
	public static final int WHAT_DISPLAY_PROGRESS_DIALOG = 1;
	public static final int WHAT_DISMISS_PROGRESS_DIALOG = 2;
	public static final int WHAT_GET_FROM_SERVER = 3;
	public static final int WHAT_STOP_SEARCH_LOCATION = 4;
	public static final int WHAT_SHOW_DIALOG_DEVICE_NOT_SUPPORTED = 5;
	public static final int WHAT_SHOW_DIALOG_GPS_DISABLED = 6;

	private PrayerTimeCityFragment fragment;
	private PrayerTimeDialog alertDialog;

	private PrayerTimeCityHandler(Fragment fragment)
	{
		// Throws ClassCastException if given any Fragment that is not a PrayerTimeCityFragment.
		this.fragment = (PrayerTimeCityFragment) fragment;
	}

	public static PrayerTimeCityHandler getInstance(Fragment prayerTimeCityFragment)
	{
		return new PrayerTimeCityHandler(prayerTimeCityFragment);
	}

	@Override
	public void handleMessage(Message msg)
	{
		switch (msg.what)
		{
			case WHAT_DISPLAY_CITYLIST:

				// Only this case checks for an attached activity, because it needs resources and
				// the list view. The other cases use the fragment directly.
				if (fragment != null && fragment.getActivity() != null) {
					// msg.obj must hold a List<City>. The cast is unchecked, so elements of
					// another type fail later, when they are read.
					PrayerTimeCityBaseAdapter adapter = new PrayerTimeCityBaseAdapter(example((List<City>) msg.obj), fragment);
					// When nothing has been stored yet, the header label is saved as the
					// selection, so the automatic-detection row counts as chosen.
					if(PrayerTimeCityHandler.this.fragment.getSelectedData() == null){
						PrayerTimeCityHandler.this.fragment.setSelectedData(this.fragment.getActivity().getResources().getString(R.string.prayertime_city_header_desc));
					}
					PrayerTimeCityHandler.this.fragment.setAdapter(adapter);
					// A new adapter replaces the old one each time this message arrives.
					PrayerTimeCityHandler.this.fragment.getlView().setAdapter(PrayerTimeCityHandler.this.fragment.getAdapter());
				}

				break;

			case WHAT_DISPLAY_PROGRESS_DIALOG:
				if (fragment.getDialog() != null) {
					fragment.getDialog().show();
				}
				break;

			case WHAT_DISMISS_PROGRESS_DIALOG:
				if (fragment.getDialog() != null) {
					fragment.getDialog().dismiss();
				}
				break;

			case WHAT_GET_FROM_SERVER:
				// arg1 carries the country id, and obj carries a String. Both are passed unchanged
				// to the controller.
				int countryID = msg.arg1;
				fragment.getController().getCountryListPref((String)msg.obj,countryID);
				break;

			case WHAT_STOP_SEARCH_LOCATION:
				// Stops the search only when the controller has a location utility.
				if (fragment.getController().getUtilityLocation() != null) {
					fragment.getController().stopSearchLocation();
				}

				break;

			case WHAT_SHOW_DIALOG_DEVICE_NOT_SUPPORTED:
				fragment.getCityDialog().getTextViewDialog().setText(fragment.getResources().getString(R.string.dialog_message_device_notsupported));
				fragment.getCityDialog().getTextViewDialog().setTextColor(Color.WHITE);
				// Only button C (OK, which the fragment maps to index 2) is made visible. Buttons
				// A and B keep whatever visibility an earlier message gave them on this shared
				// dialog.
				fragment.getCityDialog().getButtonC().setVisibility(View.VISIBLE);
				fragment.getCityDialog().getButtonC().setText(fragment.getResources().getString(R.string.ok));
				fragment.getCityDialog().getButtonC().setOnClickListener(fragment);
				fragment.getCityDialog().show();
				break;

			case WHAT_SHOW_DIALOG_GPS_DISABLED:
				fragment.getCityDialog().getTextViewDialog().setText(fragment.getResources().getString(R.string.dialog_message_gps_disable));
				// Cancel is button A (index 0) and Continue is button B (index 1). The fragment
				// receives both clicks.
				fragment.getCityDialog().getButtonA().setVisibility(View.VISIBLE);
				fragment.getCityDialog().getButtonA().setText(fragment.getResources().getString(R.string.cancel));
				fragment.getCityDialog().getButtonA().setOnClickListener(fragment);
				fragment.getCityDialog().getButtonB().setVisibility(View.VISIBLE);
				fragment.getCityDialog().getButtonB().setText(fragment.getResources().getString(R.string.continues));
				fragment.getCityDialog().getButtonB().setOnClickListener(fragment);
				fragment.getCityDialog().show();
				break;

				default:
					break;
		}
	}

	/**
	 * Example: cities with country ids [X, X, Y] give [header, country X, city1, city2, country Y,
	 * city3]. A country row is added whenever the id differs from the previous city's, so
	 * ungrouped input such as [X, Y, X] repeats country X. Null input gives an empty list. An
	 * empty list throws at get(0), and a null or empty id throws in createCountry.
	 */
	private List<IsContent> example(List<City> cities) {
		List<IsContent> newCities = new ArrayList<IsContent>();
		if (cities != null) {
			City city = new City();
			if (fragment != null && fragment.getActivity() != null) {
				city.setCityName(this.fragment.getActivity().getResources().getString(R.string.prayertime_city_header_desc));
			} else {
				// Fixed label used when no activity is available for resources.
				city.setCityName("Deteksi Otomatis");
			}

			newCities.add(city);

			String countryOfCity = cities.get(0).getCountryId();
			newCities.add(createCountry(cities.get(0).getCountryId()));

			for (int i = 0; i < cities.size(); i++) {
				if (!countryOfCity.equals(cities.get(i).getCountryId())) {
					countryOfCity = cities.get(i).getCountryId();
					newCities.add(createCountry(cities.get(i).getCountryId()));
				}
				newCities.add(cities.get(i));
			}
		}
		return newCities;
	}

	/**
	 * Counts the entries whose isContent() is false. An empty list gives 0.
	 */
	public static final int calculateSeparator(List<IsContent> entries) {
		int separator = 0;
		for(IsContent entry : entries) {
			if(!entry.isContent()) {
				separator++;
			}
		}
		return separator;
	}

	/**
	 * Copies elements pos up to resultSize minus 1. For a size of 5, pos 1 and resultSize 3 copy
	 * elements 1 and 2, and pos ≥ resultSize gives an empty list. Both arguments must lie between
	 * 0 and size minus 1, otherwise it throws.
	 */
	private List<IsContent> convListCity(List<City> allCity,int pos,int resultSize){
		List<IsContent> cities ;
		if (pos < 0 || resultSize < 0 || pos >allCity.size()-1 || resultSize > allCity.size()-1 || allCity.size() <= 0) {
			throw new IllegalArgumentException("need to supply resultSize, start and end or cities");
		}else{
			cities = new ArrayList<IsContent>();
			for(int i=pos;i<resultSize;i++){
				cities.add(allCity.get(i));
			}
		}
		return cities;
	}

	private City.Country createCountry(String countryName){
		// Rejects null and "" before building the country row.
		if (countryName == null || countryName.equals("") ) {
			throw new IllegalArgumentException("need to supply country String");
		}else{
			City.Country country = new City.Country();
			country.setCountry(countryName);
			return country;
		}
	}
}
