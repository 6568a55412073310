/*
 * Drives the city picker screen from messages. Code 0 wraps a city list with country header rows
 * and installs it as the list adapter, and codes 1 and 2 show and dismiss the fragment's own
 * dialog. Code 3 hands city JSON to the presenter, code 4 refreshes location, and codes 5 and 6
 * set up and show the GPS dialog passed in at creation. The fragment is fixed at construction,
 * while the GPS dialog is set only through the two-argument constructor or forFragmentWithDialog,
 * so codes 5 and 6 need a handler built that way.
 */
package app.prayer.ui;

import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.samsung.msci.aceh.R;
import com.samsung.msci.aceh.features.prayertime.data.model.City;
import com.samsung.msci.aceh.features.prayertime.presentation.prayertime.PrayerTimeCityFragment;

import dialogs.GpsDisabledDialog;

import java.util.ArrayList;
import java.util.List;

public class CityHandler extends Handler {
    private final PrayerTimeCityFragment fragment;
    private GpsDisabledDialog dialog;


    /**
     * The cast throws ClassCastException for any fragment that is not a PrayerTimeCityFragment.
     */
    private CityHandler(Fragment fragment) {
        this.fragment = (PrayerTimeCityFragment) fragment;

    }

    /**
     * The header row's text is the raw countryId, not a looked-up name; a null or empty id throws
     * IllegalArgumentException.
     */
    private City.TextContent createCountryHeader(String countryName) {
        if (countryName == null || countryName.equals("")) {
            throw new IllegalArgumentException("need to supply country String");
        } else {
            City.TextContent item = new City.TextContent();
            item.text = countryName;

            return item;

        }

    }

    /**
     * Copies the list and adds a header before each run of cities whose countryId differs from the
     * one before, while the first run gets none. For example, cities a1, a2, b1, a3 with
     * countryIds A, A, B, A give a1, a2, header B, b1, header A, a3. A null list yields an empty
     * list; a non-null list must hold at least one City, since its first countryId is read.
     */
    private List withCountryHeaders(List cities) {

        List headeredCities = new ArrayList();
        if (cities != null) {
            City myLocationText = new City();

            if (fragment == null || fragment.getActivity() == null) {
                myLocationText.cityName = "Deteksi Otomatis";

            } else {
                myLocationText.cityName = fragment.getActivity().getResources().getString(R.string.prayertime_city_header_desc);
            }

            String currentCountry = ((City) cities.get(0)).countryId;

            for (int count = 0; count < cities.size(); count++) {
                if (!currentCountry.equals(((City) cities.get(count)).countryId)) {  // add header
                    headeredCities.add(createCountryHeader(((City) cities.get(count)).countryId));
                    currentCountry = ((City) cities.get(count)).countryId;
                }
                headeredCities.add(cities.get(count));

            }
        }

        return headeredCities;
    }

    public static CityHandler forFragment(Fragment fragment) {
        return new CityHandler(fragment);
    }

    public static CityHandler forFragmentWithDialog(PrayerTimeCityFragment fragment, GpsDisabledDialog dialog) {
        return new CityHandler(fragment, dialog);
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 0:
                // Skipped while the fragment is detached, since the header label and the adapter
                // both need its activity.
                if (fragment != null && fragment.getActivity() != null) {
                    PrayerTimeCityAdapter adapter = new PrayerTimeCityAdapter(withCountryHeaders((List) msg.obj), fragment);

                    // With no city chosen yet, the auto-detect header label is stored as the
                    // selected city name.
                    if (fragment.getSelectedCity() == null) {
                        fragment.saveSelectedCityName(fragment.getActivity().getResources().getString(R.string.prayertime_city_header_desc));
                    }

                    fragment.setCityAdapter(adapter);
                    fragment.getCityListView().setAdapter(fragment.getCityAdapter());
                }
                break;
            case 1:

                if (fragment.getDialog() != null) {
                    fragment.getDialog().show();
                }
                break;

            case 2:

                // Checking isShowing means a repeated code 2 does nothing once the dialog is
                // already gone.
                if (fragment.getDialog() != null && fragment.getDialog().isShowing()) {
                    fragment.getDialog().dismiss();
                }
                break;

            case 3:
                // obj carries the city list JSON and arg1 whether it came from the server (1),
                // so that it is cached, or from the bundled file (0).
                int position = msg.arg1;
                fragment.getPresenter().handleCityJson((String) msg.obj, position);
                break;

            case 4:
                // Without a controller on the presenter, code 4 has no effect.
                if (fragment.getPresenter().getController() != null) {
                    fragment.getPresenter().refreshLocation();
                }
                break;

            case 5:
                // Turns the GPS dialog into an OK-only notice with white message text, leaving the
                // message text as it is; OK clicks go to the fragment.
                dialog.getMessageView().setTextColor(Color.WHITE);
                dialog.setOkButtonVisible(true);
                dialog.getOkButton().setText(fragment.getResources().getString(R.string.ok));
                dialog.getOkButton().setOnClickListener(fragment);

                dialog.show();

                break;

            case 6:
                // Shows the GPS-disabled message with Cancel and Activate buttons; the fragment
                // receives both clicks and the dialog's cancel, so its listeners decide what
                // follows.
                dialog.getMessageView().setText(fragment.getResources().getString(R.string.dialog_message_gps_disable));
                dialog.getCancelButton().setVisibility(View.VISIBLE);
                dialog.getCancelButton().setText(fragment.getResources().getString(R.string.cancel));
                dialog.getCancelButton().setOnClickListener(fragment);
                dialog.setActivateButtonVisible(true);
                dialog.getActivateButton().setText(fragment.getResources().getString(R.string.activate));
                dialog.getActivateButton().setOnClickListener(fragment);

                dialog.setOnCancelListener(fragment);
                dialog.show();

                break;
        }
    }

    /**
     * Used by forFragmentWithDialog; the dialog kept here is the one that codes 5 and 6 configure
     * and show.
     */
    public CityHandler(PrayerTimeCityFragment fragment, GpsDisabledDialog dialog) {
        super();
        this.fragment = (PrayerTimeCityFragment) fragment;
        this.dialog = dialog;
    }

}
