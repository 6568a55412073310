/*
 * Builds the city selection screen: a city list, whose adapter the presenter supplies later
 * through setCityAdapter, and a card with a switch choosing automatic location detection or a
 * manual city choice. onCreateView wires a CityHandler with a GPS-disabled dialog and asks
 * AppContainer for a presenter bound to that handler. It runs presenter.initData, then restores
 * the switch from the is_manual_location preference. Toggling the switch updates the presenter's
 * state and the host activity's search action, then either refreshes location or stores manual
 * mode. Selected city names are kept under KEY_SELECTED_CITY through PrefsUtils.
 */
package com.samsung.msci.aceh.features.prayertime.presentation.prayertime;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.fragment.app.Fragment;

import com.google.android.material.materialswitch.MaterialSwitch;
import com.samsung.msci.aceh.R;
import com.samsung.msci.aceh.features.prayertime.data.utils.AppContainer;
import com.samsung.msci.aceh.features.prayertime.data.utils.PrefsUtils;

import androidx.core.graphics.Insets;

import app.prayer.ui.CityHandler;
import app.prayer.ui.PrayerTimeCityAdapter;

import dialogs.GpsDisabledDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import logging.Logger;

public class PrayerTimeCityFragment extends Fragment implements View.OnClickListener, DialogInterface.OnCancelListener {

    private ListView cityListView;
    private List cities;
    /**
     * Set from outside through setDialog. It is dismissed on pause here and by the host activity
     * on back.
     */
    private AlertDialog dialog = null;
    private Handler handler;
    private PrayerTimeCityPresenter presenter;
    private PrayerTimeCityAdapter cityAdapter;

    /**
     * registerForActivityResult must run before the fragment is started, which onCreateView
     * satisfies. Any result from the launched activity leads to a location refresh.
     */
    private androidx.activity.result.ActivityResultLauncher<android.content.Intent> locationLauncher;

    private ConstraintLayout automaticDetectionContainer;
    private MaterialSwitch automaticDetectionSwitch;
    private TextView automaticDetectionText;
    private CardView cityCard;
    private CardView automaticDetectionCard;
    private TextView automaticDetectionWarningOn;
    private TextView automaticDetectionWarningOff;

    /**
     * Given to CityHandler so the handler can show it; its title is set once in onCreateView.
     */
    private GpsDisabledDialog gpsDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        Logger.debug("ONCREATEVIEW", this);

        cities = new ArrayList();
        View out = inflater.inflate(R.layout.fragment_prayertime_city, container, false);

        gpsDialog = new GpsDisabledDialog(getActivity());
        gpsDialog.getTitleView().setText(R.string.dialog_message_gps_disable_title);

        // The handler is built first because the presenter is created around it.
        handler = CityHandler.forFragmentWithDialog(this, gpsDialog);
        presenter = AppContainer.getSharedInstance().createCityPresenter(handler, this);
        presenter.setActivity(requireActivity());
        cityListView = out.findViewById(R.id.citylist);
        cityListView.setTextFilterEnabled(true);
        cityListView.setVisibility(View.VISIBLE);
        presenter.initData();
        // Sets the process-wide default locale to Indonesian ("id"), which affects later
        // locale-dependent formatting everywhere, not just on this screen.
        Locale locale = new Locale("id");
        Locale.setDefault(locale);

        automaticDetectionContainer = out.findViewById(R.id.automatic_detection_container);
        automaticDetectionSwitch = out.findViewById(R.id.automatic_detection_switch);
        automaticDetectionText = out.findViewById(R.id.automatic_detection_text);
        cityCard = out.findViewById(R.id.cityCard);
        automaticDetectionCard = out.findViewById(R.id.automatic_detection_card);
        automaticDetectionWarningOn = out.findViewById(R.id.automatic_detection_warning_on);
        automaticDetectionWarningOff = out.findViewById(R.id.automatic_detection_warning_off);
        // The listener is attached before setChecked below, so restoring the stored state fires it
        // whenever that value differs from the switch's current state.
        automaticDetectionSwitch.setOnCheckedChangeListener(this::onAutomaticDetectionToggled);

        locationLauncher = registerForActivityResult(new androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult(),
                this::onLocationSettingsResult);

        boolean isManual = PrefsUtils.getInstance().getBoolean2(getActivity(), "is_manual_location");

        // Checked means automatic. For example, is_manual_location true gives an unchecked switch
        // and applySelectedState(true).
        automaticDetectionSwitch.setChecked(!isManual);
        presenter.applySelectedState(isManual);

        return out;
    }

    /**
     * Ignores changes while the activity is missing or finishing. Otherwise it hides search when
     * automatic detection is on and shows it when off. It passes the manual flag, the inverse of
     * isChecked, to the presenter, then either refreshes location or stores manual mode. The host
     * is cast to CustomPrayerTimeCityActivity without a check.
     */
    private void onAutomaticDetectionToggled(CompoundButton buttonView, boolean isChecked) {

        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }

        if (getActivity() != null &&
                ((CustomPrayerTimeCityActivity) getActivity()).getSearchItem() != null) {
            ((CustomPrayerTimeCityActivity) getActivity())
                    .getSearchItem()
                    .setVisible(!isChecked);
        }

        getPresenter().applySelectedState(!isChecked);

        if (isChecked) {
            // Automatic ON
            getPresenter().refreshLocation();
        } else {
            // Automatic OFF
            PrefsUtils.getInstance().putBoolean2(
                    getActivity(),
                    "is_manual_location",
                    true
            );
        }
    }

    /**
     * Refreshes regardless of the result code, so both accepting and backing out of the launched
     * screen query location again.
     */
    private void onLocationSettingsResult(ActivityResult result) {
        getPresenter().refreshLocation();
    }

    /**
     * A dialog still showing at pause is dismissed; nothing here shows it again on resume.
     */
    public void onPause() {
        if (getDialog() != null) {
            if (getDialog().isShowing()) {
                getDialog().dismiss();
            }
        }
        super.onPause();
    }

    /**
     * Turns the system bar insets into left, right and bottom margins and leaves the top alone.
     * The view's layout params must be margin params. Consuming the insets keeps child views from
     * applying them again.
     */
    private static WindowInsetsCompat applyBottomInsets(View view, WindowInsetsCompat insets) {
        Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        layoutParams.leftMargin = systemBars.left;
        layoutParams.rightMargin = systemBars.right;
        layoutParams.bottomMargin = systemBars.bottom;
        view.setLayoutParams(layoutParams);
        return WindowInsetsCompat.CONSUMED;
    }

    /**
     * Cancelling a dialog is treated like pressing its first button, index 0.
     */
    public void onCancel(DialogInterface dialog) {
        getPresenter().onDialogButtonClick(0);
    }

    /**
     * Both save methods write the same KEY_SELECTED_CITY key. This one uses the host activity as
     * the context, so it needs the fragment to be attached.
     */
    public void saveSelectedCityName(String w) {
        Context accessType = getActivity();
        PrefsUtils.getInstance().putString2(accessType, "KEY_SELECTED_CITY", w);
    }

    public void saveSelectedCity(Context context, String w) {
        PrefsUtils.getInstance().putString2(context, "KEY_SELECTED_CITY", w);
    }

    /**
     * Maps the three dialog buttons to indices 0, 1 and 2 for the presenter. Other ids and a null
     * view do nothing.
     */
    @Override
    public void onClick (View v) {
        if (v == null) {
        } else {

            Logger.debug("ONCLICK", this);

            if (v.getId() == R.id.bt_prayertime_a) {
                presenter.onDialogButtonClick(0);
            } else if (v.getId() == R.id.bt_prayertime_b) {
                presenter.onDialogButtonClick(1);
            } else if (v.getId() == R.id.bt_prayertime_c) {
                presenter.onDialogButtonClick(2);
            }
        }
    }

    /**
     * The insets listener is set on every resume. Setting it again replaces the earlier listener
     * rather than adding another.
     */
    public void onResume() {
        super.onResume();
        ViewCompat.setOnApplyWindowInsetsListener(requireView(), (v, insets) -> {
            return applyBottomInsets(v, insets);
        });
    }

    /**
     * Null until the presenter calls setCityAdapter; the activity checks for null before
     * filtering.
     */
    public PrayerTimeCityAdapter getCityAdapter() {
        return this.cityAdapter;
    }

    public ConstraintLayout getAutomaticDetectionContainer() {
        return this.automaticDetectionContainer;
    }

    public MaterialSwitch getAutomaticDetectionSwitch() {
        return this.automaticDetectionSwitch;
    }

    public TextView getAutomaticDetectionText() {
        return this.automaticDetectionText;
    }

    public TextView getAutomaticDetectionWarningOn() {
        return this.automaticDetectionWarningOn;
    }

    public CardView getCityCard() {
        return this.cityCard;
    }

    public GpsDisabledDialog getGpsDialog() {
        return this.gpsDialog;
    }

    public PrayerTimeCityPresenter getPresenter() {
        return this.presenter;
    }

    public TextView getAutomaticDetectionWarningOff() {
        return this.automaticDetectionWarningOff;
    }

    public AlertDialog getDialog() {
        return this.dialog;
    }

    /**
     * Reads the name written by the save methods.
     */
    public String getSelectedCity() {
        return PrefsUtils.getInstance().getString2(getActivity(), "KEY_SELECTED_CITY");
    }

    /**
     * Launching through this routes the result to onLocationSettingsResult.
     */
    public androidx.activity.result.ActivityResultLauncher<android.content.Intent> getLocationLauncher() {
        return this.locationLauncher;
    }

    public ListView getCityListView() {
        return this.cityListView;
    }

    public void setCityAdapter(PrayerTimeCityAdapter adapter) {
        this.cityAdapter = adapter;
    }

    /**
     * Showing brings back only the card. Hiding also hides the on-warning, which stays hidden
     * after the card returns unless something else shows it.
     */
    public void setAutomaticDetectionVisible(boolean m) {
        if (m){
            automaticDetectionCard.setVisibility(View.VISIBLE);
        } else{
            automaticDetectionCard.setVisibility(View.GONE);
            automaticDetectionWarningOn.setVisibility(View.GONE);
        }
    }

    public void setDialog(AlertDialog d) {
        this.dialog = d;
    }
}
