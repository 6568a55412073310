/*
 * Runs the prayer-time screen: onCreateView inflates the layout, creates a handler and a
 * controller through Factory, and routes every tappable row, button and bottom-bar entry to this
 * fragment's onClick. onClick checks the clicked view id against each branch in turn and opens
 * alarm dialogs, the city, calendar and Qibla activities, the share flow, or swaps the main
 * container to the home or Quran fragment. The controller is only set when a handler was created,
 * and it drives data loading, location, alarms, sharing and calendar steps. On Android Q and
 * later, a location disclosure dialog appears until the user presses continue, which is stored as
 * a preference. The temporary share directory is deleted when the share dialog is dismissed and
 * again when the fragment is destroyed.
 */
package com.samsung.msci.aceh.view;

import com.samsung.msci.aceh.features.prayertime.presentation.prayertime.CustomPrayerTimeCityActivity;
import com.samsung.msci.aceh.features.main.presentation.main.MainActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.fragment.app.FragmentTransaction;

import com.samsung.islamicservicessdk.Logger;
import com.samsung.msci.aceh.R;
import com.samsung.msci.aceh.controller.MainController;
import com.samsung.msci.aceh.module.prayertime.model.PrayerTime;
import com.samsung.msci.aceh.module.prayertime.utility.Factory;
import com.samsung.msci.aceh.module.prayertime.utility.StorageUtility;
import com.samsung.msci.aceh.module.prayertime.view.CollapsibleView;
import com.samsung.msci.aceh.module.prayertime.view.PrayerTimeCalendarActivity;
import com.samsung.msci.aceh.module.prayertime.view.PrayerTimeFragment;
import com.samsung.msci.aceh.module.prayertime.view.PrayerTimeHandler;
import com.samsung.msci.aceh.module.prayertime.view.QiblaActivity;
import com.samsung.msci.aceh.module.prayertime.view.ui.ObservableScrollView;
import com.samsung.msci.aceh.module.prayertime.view.ui.PrayerTimeShareDialog;
import com.samsung.msci.aceh.module.prayertime.view.ui.ScrollViewListener;
import com.samsung.msci.aceh.utility.MultiClickBlocker;
import com.samsung.msci.aceh.utility.PreferenceUtility;
import com.samsung.msci.aceh.utility.analytic.AnalyticUtility;

import java.io.File;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

/**
 * Implements ScrollViewListener so the scroll view reports its offsets back here, and the
 * disclosure dialog's listener so onContinuePressed is called when the user accepts.
 */
public class CustomPrayerTimeMainFragment extends PrayerTimeFragment implements ScrollViewListener, LocationDisclosureDialog.DialogListener {

	private CollapsibleView imsakView, syuruqView;
	private ImageView collapseButton, uncollapseButton;
	private LinearLayout ll_homescreen_shalat,ll_prayertime_sharable, prayertimeShare, ll_homescreen, ll_quran;
	private RelativeLayout rlLocation;
	private ObservableScrollView scrollview;
	public static PrayerTimeFragment fragment;

	private PrayerTimeShareDialog prayerTimeShareDialog;
	/**
	 * Tag handed to LocationDisclosureDialog when it is created in onCreateView.
	 */
	public String TAG_SHALAH = "sholah";
	private LocationDisclosureDialog locationDisclosureDialog;
	/**
	 * Preference key; once onContinuePressed saves it as true, onCreateView no longer shows the
	 * disclosure dialog.
	 */
	public static String SHOLAT_DISCLOSURE_TAG= "SHOLAT_DISCLOSURE";
	/**
	 * Sticky header view inside the layout, handed to the scroll view as its header.
	 */
	private View mQuickReturnView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The view returned by the base method is discarded; only the prayertime_fragment layout
		// inflated below is returned.
		super.onCreateView(inflater, container, savedInstanceState);
		Logger.ilog("ONCREATEVIEW", this);
		// The controller is set only when the handler is non-null, which is why initPrayerTime and
		// initCalendar check getController() for null first.
		Handler handler = Factory.getInstance().createHandler(
				PrayerTimeHandler.class, this);
		if (handler != null) {
			this.setController(Factory.getInstance()
					.createPrayertimeController(handler, this));
		}
		View returnedView = inflater.inflate(R.layout.prayertime_fragment, container,
				false);
		// Lets the base class bind its own views from this layout before the lookups below.
		super.initialComponentView(returnedView);

		mQuickReturnView = (LinearLayout) returnedView.findViewById(R.id.sticky);

		ll_homescreen_shalat = (LinearLayout) returnedView.findViewById(R.id.ll_homescreen_shalat);
		ll_homescreen_shalat.setSelected(true);

		scrollview = (ObservableScrollView) returnedView.findViewById(R.id.scroll_prayer_time_main);
		scrollview.setScrollViewListener(this);
		// onScrollChanged passes each scroll change back to this view's onScroll, so it can act on
		// the header given here.
		scrollview.setHeaderView(mQuickReturnView);

		imsakView = (CollapsibleView) returnedView
				.findViewById(R.id.tr_prayertime_imsak);
		syuruqView = (CollapsibleView) returnedView
				.findViewById(R.id.tr_prayertime_syuruq);

		ll_homescreen_shalat = (LinearLayout) returnedView.findViewById(R.id.ll_homescreen_shalat);
		ll_homescreen_shalat.setSelected(true);

		collapseButton = (ImageView) returnedView
				.findViewById(R.id.prayertime_dll_button);
		uncollapseButton = (ImageView) returnedView
				.findViewById(R.id.prayertime_dll_button_un);

		ll_prayertime_sharable  = (LinearLayout) returnedView
				.findViewById(R.id.ll_prayertime_sharable);
		prayertimeShare = (LinearLayout) returnedView
				.findViewById(R.id.prayertime_share);

		ll_homescreen = (LinearLayout) returnedView.findViewById(R.id.ll_homescreen_home);
		ll_quran = (LinearLayout) returnedView.findViewById(R.id.ll_homescreen_quran);

		rlLocation = (RelativeLayout) returnedView.findViewById(R.id.rl_prayertime_location);
		// Each listener set here and below is this fragment, so every tap ends up in onClick,
		// which tells the views apart by id.
		rlLocation.setClickable(true);
		rlLocation.setOnClickListener(this);

		prayertimeShare.setClickable(true);
		ll_homescreen.setClickable(true);
		ll_quran.setClickable(true);

		ll_homescreen.setOnClickListener(this);
		ll_quran.setOnClickListener(this);

		prayertimeShare.setOnClickListener(this);
		returnedView.findViewById(R.id.tr_prayertime_fajr).setOnClickListener(
				this);
		returnedView.findViewById(R.id.tr_prayertime_dhur).setOnClickListener(
				this);
		returnedView.findViewById(R.id.tr_prayertime_asr).setOnClickListener(
				this);
		returnedView.findViewById(R.id.tr_prayertime_magrib)
				.setOnClickListener(this);
		returnedView.findViewById(R.id.tr_prayertime_isya).setOnClickListener(
				this);
		returnedView.findViewById(R.id.tr_prayertime_imsak).setOnClickListener(
				this);
		returnedView.findViewById(R.id.tr_prayertime_syuruq)
				.setOnClickListener(this);

		// Needed so the host calls onCreateOptionsMenu and the settings item appears.
		setHasOptionsMenu(true);
		// onStart calls initPrayerTime again, so the controller setup and the SCREEN_SHOLAT event
		// also run on every start.
		initPrayerTime();
		if(this.getController()!=null){
			this.getController().initCalendar();
		}

		// A new share dialog is made each time the view is created; on dismiss, the files written
		// to the share directory are removed.
		setPrayerTimeShareDialog(new PrayerTimeShareDialog(getActivity()));
		getPrayerTimeShareDialog().setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				getController().deleteDirectory(new File(
						StorageUtility.getSharePath("get_dir")));
			}
		});

		// Shown only on API 29 and later, and only while the preference is still false; an
		// existing dialog instance is reused rather than created again.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && !PreferenceUtility.getInstance().getPreference(getContext(), SHOLAT_DISCLOSURE_TAG, false)){
			if(locationDisclosureDialog == null){
				locationDisclosureDialog = new LocationDisclosureDialog(getContext(), this, TAG_SHALAH);
			}
			locationDisclosureDialog.show();
		}

		return returnedView;
	}

	/**
	 * Order matters: data is initialised before the location sensor and alarm preferences. Each
	 * controller call is guarded because the controller may be missing. The last stored location
	 * is read only to go into the CURRENT_LOCATION analytics parameter.
	 */
	private void initPrayerTime(){
		if(this.getController()!=null){
			this.getController().initData();
		}
		String currentLocPrayerTime = MainController.loadLastLocation(null, getActivity());
		if(this.getController()!=null){
            this.getController().initLocationSensor();
        }
		if(this.getController() != null){
			this.getController().getAlarmPreference();
		}

		Map<String, String> params = new HashMap<String, String>();
		params.put("CURRENT_LOCATION", currentLocPrayerTime);
		AnalyticUtility.logAnalytics("SCREEN_SHOLAT", params, getActivity().getApplicationContext());
	}

	@Override
	public void onScrollChanged(ObservableScrollView scrollView, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
		// Forwards the offsets to the scrolled view itself, which owns the header set in
		// onCreateView.
		scrollView.onScroll(scrollX, scrollY, oldScrollX, oldScrollY);
	}

	@Override
	public void onStart(){
		super.onStart();
		initPrayerTime();
		AnalyticUtility.logAnalytics("SCREEN_SHOLAT", null, true, getActivity().getApplicationContext());
	}

	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.bt_prayertime_share_a) {
            getPrayerTimeShareDialog().dismiss();
		}
		else if(v.getId() == R.id.bt_prayertime_share_b_dialog_share) {
			try {
				getController().share(getPrayerTimeShareDialog().getRlSharable());
			} catch(IllegalStateException e) {
				e.printStackTrace();
			}
		}
		// Both this branch and the next call the same collapse(). They differ only in which of the
		// two buttons stays visible, and only the expand tap is logged.
		if (v.getId() == R.id.prayertime_dll_button_un) {
			collapseButton.setVisibility(View.VISIBLE);
			uncollapseButton.setVisibility(View.GONE);
			collapse();
		}

		if (v.getId() == R.id.prayertime_dll_button) {
			collapseButton.setVisibility(View.GONE);
			uncollapseButton.setVisibility(View.VISIBLE);
			AnalyticUtility.logAnalytics("SHOLAT_EXPAND_LIST", null, getActivity().getApplicationContext());
			collapse();
		}

		// MultiClickBlocker drops rapid repeated taps on launching views; onResume sets its
		// lastClick to -1.
		if (v.getId() == R.id.rl_prayertime_location && !MultiClickBlocker.isDoubleClicked()) {
			Intent intent = Factory.getInstance().createIntent(
					getActivity(),
					CustomPrayerTimeCityActivity.class);
			// Request code 0 is also used by the Qibla launch; onActivityResult here only reacts
			// to 999.
			startActivityForResult(intent, 0);
		}

		if (v.getId() == R.id.btnLeft_) {
			// Passes the shown date with a step of -1 here and +1 for the right button.
			getController().clickRightLeftCalendar(getDate(), -1);
		}

		if (v.getId() == R.id.btnRight_) {
			getController().clickRightLeftCalendar(getDate(), 1);
		}

		if (v.getId() == R.id.inner_prayertime_calendar && !MultiClickBlocker.isDoubleClicked()) {
			Logger.ilog("clickButtonDate()", this);
			Intent intent = Factory.getInstance().createIntent(getActivity(),
					PrayerTimeCalendarActivity.class);
			// The date is split into separate extras. Calendar.MONTH is zero-based, so March is
			// sent as month 2.
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(getDate());
			int day = calendar.get(Calendar.DAY_OF_MONTH);
			int month = calendar.get(Calendar.MONTH);
			int year = calendar.get(Calendar.YEAR);
			intent.putExtra("day", day);
			intent.putExtra("month", month);
			intent.putExtra("year", year);
			intent.putExtra("isFromProfile", false);
			startActivityForResult(intent, 1);
		}

		// The clicked flag is set before the dialog opens, so further prayer taps are ignored
		// while it stays true. Both the row id and the button id of a prayer lead to the same
		// prayer type.
		if ((v.getId() == R.id.btnFajr || v.getId() == R.id.tr_prayertime_fajr) && !getClicked()){
			setClicked(true);
			getController().showAlarmDialog(PrayerTime.PrayerType.FAJR);
		}

		if ((v.getId() == R.id.btnDhuhr || v.getId() == R.id.tr_prayertime_dhur) && !getClicked()){
			setClicked(true);
			getController().showAlarmDialog(PrayerTime.PrayerType.DHUHR);

		}
		if ((v.getId() == R.id.btnAsr || v.getId() == R.id.tr_prayertime_asr) && !getClicked()){
			setClicked(true);
			getController().showAlarmDialog(PrayerTime.PrayerType.ASR);

		}
		if ((v.getId() == R.id.btnMaghrib || v.getId() == R.id.tr_prayertime_magrib) && !getClicked()){
			setClicked(true);
			getController().showAlarmDialog(PrayerTime.PrayerType.MAGHRIB);

		}
		if ((v.getId() == R.id.btnIsha || v.getId() == R.id.tr_prayertime_isya) && !getClicked()){
			setClicked(true);
			getController().showAlarmDialog(PrayerTime.PrayerType.ISHA);

		}
		if ((v.getId() == R.id.tr_prayertime_imsak || v.getId() == R.id.btnImsyak) && !getClicked()) {
			setClicked(true);
			getController().showAlarmDialog(PrayerTime.PrayerType.IMSAK);

		}
		if ((v.getId() == R.id.tr_prayertime_syuruq || v.getId() == R.id.btnSyuruq) && !getClicked()) {
			setClicked(true);
			getController().showAlarmDialog(PrayerTime.PrayerType.SYURUQ);

		}

		if (v.getId() == R.id.prayertime_share) {
			// Hands the sharable layout to the controller, which builds the content to share from
			// it.
			getController().sharePrayerTime(ll_prayertime_sharable);
		}

		if (v.getId() == R.id.prayertime_findQibla && !MultiClickBlocker.isDoubleClicked()) {
			Map<String, String> params = new HashMap<String, String>();
			// Logs whether GPS is on as YES or NO before the Qibla screen opens.
			params.put("GPS", getController().getEnabledGPS() ? "YES" : "NO");
			AnalyticUtility.logAnalytics("SHOLAT_TAP_QIBLA", params, getActivity().getApplicationContext());
			Intent intent = Factory.getInstance().createIntent(getActivity(), QiblaActivity.class);
			startActivityForResult(intent, 0);
		}

		// The base handler also sees every click, after this class's own branches have run.
		super.onClick(v);

		FragmentTransaction fragmentTransaction;
		switch (v.getId()) {
			case R.id.ll_homescreen_home:
				// Uses the Quran module's Factory for the transaction. The new fragment replaces
				// whatever is in R.id.fragment under TAG_HOME, and the side menu is updated only
				// when the host is a MainActivity.
				fragmentTransaction = com.samsung.msci.aceh.module.quran.utility.Factory.getInstance().createFragmentTransaction(getActivity());
				fragmentTransaction.replace(R.id.fragment, new MainFragment(), MainActivity.TAG_HOME);
				fragmentTransaction.commit();
				if(getActivity() instanceof MainActivity){
					((MainActivity)getActivity()).setSelected(
							((MainActivity)getActivity()).getLeftMenuBeranda());
				}
				break;
			case R.id.ll_homescreen_quran:
				fragmentTransaction = com.samsung.msci.aceh.module.quran.utility.Factory.getInstance().createFragmentTransaction(getActivity());
				// Reuses the Quran fragment held by MainActivity instead of creating a new one,
				// unlike the home case.
				fragmentTransaction.replace(R.id.fragment, ((MainActivity)getActivity()).getQuranMainFragment(), MainActivity.TAG_QURAN);
				fragmentTransaction.commit();

				if(getActivity() instanceof MainActivity){
					((MainActivity)getActivity()).setSelected(
							((MainActivity)getActivity()).getLeftMenuQuran());
				}
				break;
			default:
				Log.d("DEBUG", "Nothing to Do !");
				break;
		}
	}

	/**
	 * The imsak and syuruq rows are always collapsed together.
	 */
	private void collapse() {
		imsakView.collapse();
		syuruqView.collapse();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request 999 closes the share dialog; any other code is only passed to the base class.
		if(requestCode == 999) {
			getPrayerTimeShareDialog().dismiss();
		}
	}

	@Override
	public void onResume() {
		((MainActivity) getActivity()).getTvActionBarTitle().setText(getActivity().getString(R.string.main_left_menu_sholah));
		// Resets the multi-click blocker before the base resume, and restores the action bar title
		// each time the screen returns.
		MultiClickBlocker.lastClick = -1;
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Dismissing on pause does not save the preference, so the dialog shows again the next
		// time the view is created.
		if(this.locationDisclosureDialog!=null){
			this.locationDisclosureDialog.dismiss();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Also clears the share directory here, which covers the case where the share dialog was
		// never dismissed.
		getController().deleteDirectory(
				new File(StorageUtility.getSharePath("get_dir")));
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Inflates this screen's menu before the base class adds its own items.
		inflater.inflate(R.menu.activity_prayertime, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem menu) {
		// Only the settings item is handled here; every selection is still passed to the base
		// class, and its result is returned.
		switch (menu.getItemId()) {
			case R.id.menu_settings:
				getController().clickSetting();
				break;
		}

		return super.onOptionsItemSelected(menu);
	}

	@Override
	public PrayerTimeShareDialog getPrayerTimeShareDialog() {
		return prayerTimeShareDialog;
	}
	@Override
	public void setPrayerTimeShareDialog(PrayerTimeShareDialog prayerTimeShareDialog) {
		this.prayerTimeShareDialog = prayerTimeShareDialog;
	}

	@Override
	public void onContinuePressed() {
		// Saving true before dismissing makes the check in onCreateView skip the dialog from then
		// on.
		PreferenceUtility.getInstance().savePreference(getContext(), SHOLAT_DISCLOSURE_TAG, true);
		locationDisclosureDialog.dismiss();
	}
}
