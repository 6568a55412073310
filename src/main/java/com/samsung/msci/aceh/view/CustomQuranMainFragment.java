/*
 * Runs the Quran surah list screen: onCreateView builds the list with a blank header and a sticky
 * view, creates a handler and then a controller through Factory, loads the surahs, and jumps to a
 * surah and verse given in the arguments. The controller does the list work, and this fragment
 * exposes its views and dialogs to it through getters. onResume publishes the fragment in the
 * static mThis, re-filters the list when no download is active and refreshes it; onStop clears
 * mThis and stops the phone-state listener. The options menu and the bottom-bar entries either
 * call the controller or replace the main container's fragment.
 */
package com.samsung.msci.aceh.view;

import com.samsung.msci.aceh.features.main.presentation.main.MainActivity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.fragment.app.FragmentTransaction;

import com.samsung.islamicservicessdk.Logger;
import com.samsung.msci.aceh.R;
import com.samsung.msci.aceh.module.quran.controller.QuranMainController;
import com.samsung.msci.aceh.module.quran.utility.DownloadFile;
import com.samsung.msci.aceh.module.quran.utility.Factory;
import com.samsung.msci.aceh.module.quran.utility.PreferenceUtility;
import com.samsung.msci.aceh.module.quran.view.GotoVerseDialog;
import com.samsung.msci.aceh.module.quran.view.QuranMainFragment;
import com.samsung.msci.aceh.module.quran.view.StorageDialog;
import com.samsung.msci.aceh.module.quran.view.ui.CustomQuickReturnListView;
import com.samsung.msci.aceh.module.quran.view.ui.QuranCustomNotificationDialog;
import com.samsung.msci.aceh.utility.analytic.AnalyticUtility;

public class CustomQuranMainFragment extends QuranMainFragment implements View.OnClickListener {

	private QuranMainController controller;
	private Handler handler;
	/**
	 * Set in onResume and cleared in onStop, so it is non-null only while this fragment is between
	 * those two calls.
	 */
	public static QuranMainFragment mThis;
	private GotoVerseDialog verseDialog;
	private StorageDialog storageDialog;
	/**
	 * Fetched in onCreateView and handed out through getTelephonyManager.
	 */
	private TelephonyManager telephonyManager = null;
	private ListView lvQuranSuraSearch;
	private CustomQuickReturnListView surahListView;
	private View mHeader;
	private LinearLayout llHomeScreen;
	private LinearLayout llShalahScreen;
	/**
	 * Sticky view that the list receives as its header view and moves as it scrolls.
	 */
	private View mQuickReturnView;

	@Override
	public void onStart(){
		super.onStart();
		AnalyticUtility.logAnalytics("QURAN_LIST", null, true, getActivity().getApplicationContext());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Logger.ilog("ONCREATEVIEW", this);

		View returnedView = inflater.inflate(R.layout.quran_fragment,
				container, false);
		returnedView.findViewById(R.id.ll_homescreen_quran).setSelected(true);
		// Inflated with no parent and added with no data and isSelectable false. Tapping it does
		// not count as an item click, but it still takes list position 0.
		mHeader = inflater.inflate(R.layout.header_lv_empty, null);
		mQuickReturnView = (View)returnedView.findViewById(R.id.sticky);
		this.surahListView = (CustomQuickReturnListView) returnedView.findViewById(R.id.lv_quran_sura);
		this.surahListView.addHeaderView(mHeader, null, false);
		surahListView.setHeaderView(mQuickReturnView);
		// Every scroll callback is forwarded to the list's own onScroll; changes of scroll state
		// are ignored.
		surahListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				surahListView.onScroll();
			}
		});

		// The handler has to exist first because the controller is built with it.
		this.handler = Factory.getInstance().createQuranMainHandler(this);
		this.controller = Factory.getInstance().createQuranMainController(
				this.handler, this);

		this.setNotifDialog(getActivity());

		this.telephonyManager = (TelephonyManager) this.getActivity()
				.getSystemService(Context.TELEPHONY_SERVICE);
		// initSurah runs once per view creation here, and again after request 912 returns.
		this.controller.initSurah();
		this.lvQuranSuraSearch = (ListView) returnedView
				.findViewById(R.id.lv_quran_sura_search);

		setHasOptionsMenu(true);

		this.llHomeScreen = (LinearLayout) returnedView.findViewById(R.id.ll_homescreen_home);
		this.llHomeScreen.setOnClickListener(this);

		this.llShalahScreen = (LinearLayout) returnedView.findViewById(R.id.ll_homescreen_shalat);
		this.llShalahScreen.setOnClickListener(this);

		// Both dialogs are made once per view and reached through getVerseDialog and
		// getStorageDialog.
		this.verseDialog = new GotoVerseDialog(getActivity());
		storageDialog = new StorageDialog(getActivity());
		// Runs last, so the controller already exists when a deep link navigates.
		openQuranFromDeepLink();
		return returnedView;
	}

	/**
	 * Check whether request has deep link data
	 */
	public void openQuranFromDeepLink(){
		// The argument keys are string resources. Navigation happens only when both surah and
		// verse are present and non-empty; with no arguments it returns at once.
		Bundle bundle = getArguments();
		if(bundle == null){
			return;
		}
		String surahId = bundle.getString(getString(R.string.deep_link_data_quran_surah));
		String verseId = bundle.getString(getString(R.string.deep_link_data_quran_verse));

		if(surahId != null && verseId != null && surahId.length()>0 && verseId.length()>0){
			this.controller.gotoLastRead(surahId, verseId);
		}
	}

	@Override
	public void onClick(View v) {

		// Created before the switch; for any id other than the two cases it is never committed.
		FragmentTransaction fragmentTransaction = Factory.getInstance().createFragmentTransaction(getActivity());
		switch (v.getId()) {
			case R.id.ll_homescreen_home:
				fragmentTransaction.replace(R.id.fragment, new MainFragment(), MainActivity.TAG_HOME);
				fragmentTransaction.commit();
				if(getActivity() instanceof MainActivity){
					((MainActivity)getActivity()).setSelected(
							((MainActivity)getActivity()).getLeftMenuBeranda());
				}
				break;
			case R.id.ll_homescreen_shalat:

				// A new prayer-time fragment is created on every tap.
				fragmentTransaction.replace(R.id.fragment, new CustomPrayerTimeMainFragment(), MainActivity.TAG_SHALAH);
				fragmentTransaction.commit();
				if(getActivity() instanceof MainActivity){
					((MainActivity)getActivity()).setSelected(
							((MainActivity)getActivity()).getLeftMenuShalat());
				}
				break;
		}
	}

	@Override
	public void onStop() {
		Logger.ilog("onStop()", this);
		// Clears the static reference before the controller stops its listener and toast.
		mThis = null;
		this.controller.stopPhoneStateListener();
		this.controller.dismissToast();
		super.onStop();
	}

	@Override
	public void onResume() {
		((MainActivity)getActivity()).getTvActionBarTitle().setText(getActivity().getString(R.string.main_left_menu_quran));
		mThis = this;
		// The surah filter is rebuilt only when there is no download or it was cancelled; the list
		// is refreshed and its header reset every time.
		DownloadFile downloadFile = this.controller.getDownloadFile();
		if (downloadFile == null || downloadFile.isCanceled()) {
			this.controller.initSurahFilter();
		}
		this.controller.refreshSurahList();
		getSurahListView().resetHeaderPos();
		super.onResume();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Logger.ilog("ONACTIVITYRESULT", this);
		super.onActivityResult(requestCode, resultCode, data);
		// 114 is the request code used for the bookmark list below, and its return refreshes the
		// list. 912 stores second_time as true and reloads the surahs.
		if (requestCode == 114) {
			this.controller.refreshSurahList();
		}
		else if (requestCode == 912){
			super.onActivityResult(requestCode, resultCode, data);
			PreferenceUtility.getInstance().saveData(getActivity(), "second_time", true);
			this.controller.initSurah();
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.menu_quran_fragment, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {

		super.onPrepareOptionsMenu(menu);
		MenuItem itemRead = menu.findItem(R.id.menu_quran_last_read);

		String lastReadSurah = PreferenceUtility.getInstance()
				.loadDataString(getActivity(), "LAST_READ_SURAH");

		// The last-read item is disabled when the stored surah equals "", and enabled otherwise.
		if ("".equals(lastReadSurah)) {
			itemRead.setEnabled(false);
		} else {
			itemRead.setEnabled(true);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem menu) {

		switch (menu.getItemId()) {
			case R.id.menu_quran_goto_verse:
				controller.showGotoVerseDialog();
				break;
			case R.id.menu_quran_last_read:
				// Reads both stored values and goes through the same gotoLastRead path as a deep
				// link.
				String lastReadSurah = PreferenceUtility.getInstance()
						.loadDataString(getActivity(),
								"LAST_READ_SURAH");
				String lastReadVerse = PreferenceUtility.getInstance()
						.loadDataString(getActivity(),
								"LAST_READ_VERSE");
				AnalyticUtility.logAnalytics("QURAN_TAP_LAST_READ", null, getActivity().getApplicationContext());
				controller.gotoLastRead(lastReadSurah, lastReadVerse);
				break;
			case R.id.menu_quran_bookmark_list:
				Intent intent = new Intent(getActivity(), RvmpQuranBookmarkActivity.class);
				// Started with request code 114, so onActivityResult refreshes the list when it
				// returns.
				startActivityForResult(intent, 114);
				break;
			case R.id.menu_quran_download_all:
				controller.initDownloadAllSurah();
				break;
			case R.id.menu_quran_setting:
				controller.clickSettingMenu();
				break;
		}

		return super.onOptionsItemSelected(menu);
	}


	@Override
	public CustomQuickReturnListView getSurahListView() {
		return surahListView;
	}

	@Override
	public QuranMainController getController() {
		return controller;
	}

	@Override
	public Handler getHandler() {
		return handler;
	}

	@Override
	public QuranCustomNotificationDialog getNotifDialog() {
		return super.getNotifDialog();
	}

	@Override
	public TelephonyManager getTelephonyManager() {
		return telephonyManager;
	}

	@Override
	public android.widget.ListView getLvQuranSuraSearch() {
		return lvQuranSuraSearch;
	}

	@Override
	public void setLvQuranSuraSearch(ListView lvQuranSuraSearch) {
		this.lvQuranSuraSearch = lvQuranSuraSearch;
	}

	@Override
	public View getmQuickReturnView() {
		return mQuickReturnView;
	}

	@Override
	public GotoVerseDialog getVerseDialog() {
		return verseDialog;
	}

	@Override
	public StorageDialog getStorageDialog() {
		return storageDialog;
	}

	@Override
	public int getSelectedSurahId() {
		return super.getSelectedSurahId();
	}
}
