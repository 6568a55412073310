/*
 * Shows a list of cities to pick from and passes user choices to a controller. onCreateView builds
 * a handler and a controller through Factory, and the controller gets that handler. The handler
 * later writes results back through this fragment's getters and setters: the list adapter, the
 * progress spinner and the city dialog. Clicks on the dialog's three buttons become indexes 0 to 2
 * for the controller. The chosen city is kept in preferences under "KEY_SELECTED_CITY".
 */
package com.samsung.msci.aceh.module.prayertime.view;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.samsung.islamicservicessdk.Logger;
import com.samsung.msci.aceh.module.prayertime.R;
import com.samsung.msci.aceh.module.prayertime.controller.PrayerTimeCityController;
import com.samsung.msci.aceh.module.prayertime.model.IsContent;
import com.samsung.msci.aceh.module.prayertime.utility.Factory;
import com.samsung.msci.aceh.module.prayertime.utility.PrayertimePreferencesUtility;
import com.samsung.msci.aceh.module.prayertime.view.ui.PrayerTimeDialog;
import com.samsung.msci.aceh.module.prayertime.view.ui.PrayertimeCustomSpinnerProgress;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class PrayerTimeCityFragment extends Fragment implements View.OnClickListener
{
	/**
	 * Stays null until the handler handles a city-list message and installs an adapter built from
	 * the loaded cities.
	 */
	private PrayerTimeCityBaseAdapter adapter;
	private PrayertimeCustomSpinnerProgress dialog = null;
	private ListView lView = null;
	private Handler handler;
	private PrayerTimeCityController controller;
	private PrayerTimeDialog cityDialog;
	/**
	 * A fresh empty list on every onCreateView. getData returns this same instance, so callers
	 * share it.
	 */
	private List<IsContent> data;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		Logger.ilog("ONCREATEVIEW", this);
		data = new ArrayList<IsContent>();

		View view = inflater.inflate(R.layout.fragment_prayertime_city, container, false);

		// The handler is created first because the controller is built with it and posts its
		// results through it.
		handler = Factory.getInstance().createHandler(PrayerTimeCityHandler.class, this);
		controller = Factory.getInstance().createPrayertimeCityController(handler, this);

		// The handler shows and dismisses this spinner on its progress messages.
		dialog = new PrayertimeCustomSpinnerProgress(getActivity(), R.style.CustomPrayertimeSpinnerDialog, getString(R.string.loading_default));

		// Widget Initialization.
		lView = (ListView) view.findViewById(R.id.citylist);
		lView.setTextFilterEnabled(true);
		lView.setVisibility(View.VISIBLE);

		// With no connection the list is hidden and a toast is shown, but initData below still
		// runs.
		if (!Factory.checkInternetConnection(getActivity()))
		{
			lView.setVisibility(View.GONE);
			Toast.makeText(getActivity(), R.string.no_connection, Toast.LENGTH_LONG).show();
		}
		
		// Runs after lView exists, since the city-list message sets its adapter.
		controller.initData();
		// Dialog Initialization.
		cityDialog = new PrayerTimeDialog(getActivity());
		// Only the title is fixed here. The handler fills in the message and buttons for each
		// alert it shows.
		cityDialog.getTitleView().setText(R.string.qibla_gps_status_location);

		// Changes the default locale for the whole process, not just this fragment, so later
		// locale-sensitive formatting anywhere uses the "in" locale.
		Locale.setDefault(new Locale("in"));

		return view;
	}

	@Override
	public void onClick(View v){
		if (v == null)
		{
			return;
		}

		Logger.ilog("ONCLICK", this);

		// The three button ids map to controller indexes 0, 1 and 2. Any other id is ignored.
		if(v.getId() == R.id.bt_prayertime_a){
			controller.dialogButtonClick(0);
		}else if(v.getId() == R.id.bt_prayertime_b){
			controller.dialogButtonClick(1);
		}else if(v.getId() == R.id.bt_prayertime_c){
			controller.dialogButtonClick(2);
		}
	}

	@Override
	public void onPause()  {
		super.onPause();
	}

	@Override
	public void onResume()
	{
		super.onResume();
	}

	public Handler getHandler()
	{
		return handler;
	}

	public PrayerTimeCityController getController()
	{
		return controller;
	}

	public ProgressDialog getDialog()
	{
		return dialog;
	}

	public ListView getlView() {
		return lView;
	}

	public void setlView(ListView lView) {
		this.lView = lView;
	}

	public PrayerTimeCityBaseAdapter getAdapter()
	{
		return adapter;
	}

	public void setAdapter(PrayerTimeCityBaseAdapter adapter) {
		this.adapter = adapter;
	}

	public PrayerTimeDialog getCityDialog()
	{
		return cityDialog;
	}

	public void setCityDialog(PrayerTimeDialog cityDialog) {
		this.cityDialog = cityDialog;
	}

	public List<IsContent> getData()
	{
		return data;
	}
	/**
	 * Persists the value under "KEY_SELECTED_CITY", the key getSelectedData reads. The handler
	 * treats a null result as nothing chosen yet.
	 */
	public void setSelectedData(String data){
		PrayertimePreferencesUtility.getInstance().saveData(getActivity(), "KEY_SELECTED_CITY", data);
	}

	public String getSelectedData(){
		return PrayertimePreferencesUtility.getInstance().loadData(getActivity(), "KEY_SELECTED_CITY");
	}
}
