/*
 * Handles the messages that drive the Quran verse screen, branching on each message's what code to
 * rebuild the verse list, toggle bookmarks, run the download and unzip dialogs, set the media
 * player buttons and open menus and dialogs. It also listens to the verse adapter's loading, and
 * once a surah is fully loaded it tells the controller, refreshes the list, hides the loading bar
 * and deletes that surah's temporary files. The fragment, the activity captured at construction,
 * the current adapter, the two progress dialogs and the bookmark ids are shared by every branch.
 * Most work goes back through the fragment's controller.
 */
package com.samsung.msci.aceh.module.quran.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;
import android.widget.TextView;

import com.samsung.islamicservicessdk.Logger;
import com.samsung.msci.aceh.module.quran.R;
import com.samsung.msci.aceh.module.quran.model.QuranDownloadModel;
import com.samsung.msci.aceh.module.quran.model.QuranModel;
import com.samsung.msci.aceh.module.quran.model.QuranVerseModel;
import com.samsung.msci.aceh.module.quran.utility.CommonUtility;
import com.samsung.msci.aceh.module.quran.utility.Factory;
import com.samsung.msci.aceh.module.quran.utility.OnSettingDialogDismissListener;
import com.samsung.msci.aceh.module.quran.view.ui.CustomProgressDialog;
import com.samsung.msci.aceh.module.quran.view.ui.QuranCustomSpinnerProgressDialog;
import com.samsung.msci.aceh.module.quran.view.ui.QuranMainDialogCustom;
import app.analytics.AnalyticsLogger;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

public class QuranVerseHandler extends Handler implements QuranVerseAdapter.OnLoadVerseListener
{
	/**
	 * Each code selects one branch of handleMessage; codes with no case there are ignored.
	 */
	public static final int WHAT_SURAH = 0;
	public static final int WHAT_MENU_VERSE = 1;
	public static final int WHAT_DISPLAY_PROGRESS = 2;
	public static final int WHAT_CANCEL_DOWNLOAD = 3;
	public static final int WHAT_UPDATE_PROGRESS = 4;
	public static final int WHAT_FINISH_DOWNLOAD = 5;
	public static final int WHAT_DISPLAY_ERROR = 6;
	public static final int WHAT_REFRESH_LIST = 7;
	public static final int WHAT_SURAH_WITH_BOOKMARK = 8;
	public static final int WHAT_SURAH_WITH_BOOKMARK_LAST_READ = 9;
	public static final int WHAT_SURAH_NAME = 10;
	public static final int WHAT_VALIDATE_PATH = 11;
	public static final int WHAT_DISPLAY_PROGRESS_UNZIP = 12;
	public static final int WHAT_FINISH_UNZIP = 13;
	public static final int WHAT_DISPLAY_ERROR_UNZIP = 14;
	public static final int WHAT_PLAY_MEDIAPLAYER = 15;
	public static final int WHAT_STOP_MEDIAPLAYER = 16;
	public static final int WHAT_PREV_MEDIAPLAYER = 17;
	public static final int WHAT_NEXT_MEDIAPLAYER = 18;
	public static final int WHAT_SHOW_MORE_MENU = 19;
	public static final int WHAT_REFRESH_LIST_FROM_SETTING = 20;
	public static final int WHAT_COMPLETE_LOAD_VERSES = 21;
	public static final int WHAT_COMPLETE_LOAD_VERSES_WITH_BOOKMARK = 22;
	public static final int WHAT_CANCEL_LOAD_IMAGE_TASK = 23;
	public static final int WHAT_SHOW_GOTO_VERSE = 24;
	public static final int WHAT_DISPLAY_STORAGE_DIALOG = 88;
	
	/**
	 * Values of the "state" entry read by playMp3, which only compares against play and pause, so
	 * any other value leaves the buttons unchanged.
	 */
	public static final String STATE_PLAY = "play";
	public static final String STATE_PAUSE = "pause";
	public static final String STATE_STOP = "stop";
	
	private QuranVerseFragment fragment;
	/**
	 * Taken from the fragment once in the constructor; setFragment does not refresh it.
	 */
	private Activity activity;
	private CustomProgressDialog dialogCustom;
	/**
	 * Replaced by a new adapter on every surah load and null until the first one, so branches that
	 * use it without a null check need a surah loaded first.
	 */
	private QuranVerseAdapter adapter;
	/**
	 * Set by the WHAT_MENU_VERSE branch just before showVersekMenu, which reads these fields
	 * rather than its arguments.
	 */
	private int surahIdBookmark;
	private int verseBookmark;
	
	/**
	 * Spinner shown while unzipping; showErrorInfo and finishUnzip dismiss it.
	 */
	private QuranCustomSpinnerProgressDialog dialog;
	
	public QuranVerseHandler(QuranVerseFragment fragment)
	{
		this.fragment = fragment;
		// Fragment.getActivity() returns null when the fragment is not attached, so the handler
		// should be built after attachment.
		activity = fragment.getActivity();
	}
	
	public QuranVerseFragment getQuranVerseFragment()
	{
		return this.fragment;
	}

	public Activity getActivity()
	{
		return activity;
	}

	public QuranVerseAdapter getAdapter()
	{
		return adapter;
	}
	
	@Override
	@SuppressWarnings("unchecked")
	public void handleMessage(Message msg) 
	{
		super.handleMessage(msg);
		switch(msg.what)
		{
			// arg1 carries the surah id and obj the tapped verse; both are stored first so the
			// bookmark toggle acts on this verse.
			case WHAT_MENU_VERSE:
				this.surahIdBookmark = msg.arg1;
				this.verseBookmark = ((QuranVerseModel) msg.obj).getVerseId();
				showVersekMenu((QuranVerseModel) msg.obj,msg.arg2);
				break;
			case WHAT_SURAH:
				// prevNext with check false can only reach its last branch, so this resets prev
				// and next only if the controller reports completion. All four buttons are then
				// disabled until WHAT_COMPLETE_LOAD_VERSES enables play.
				showVerses(msg.arg1,(QuranVerseModel[]) msg.obj);
				prevNext(false,msg.arg1,null);
				disablePlayStop();
				break;
			case WHAT_SURAH_WITH_BOOKMARK:
				showVersesWithBookmark(msg.arg1,(QuranVerseModel[]) msg.obj,msg.arg2);
				prevNext(false,msg.arg1,null);
				disablePlayStop();
				break;
			// Handled the same way as WHAT_SURAH_WITH_BOOKMARK: arg2 is the bookmark position to
			// scroll to.
			case WHAT_SURAH_WITH_BOOKMARK_LAST_READ:
		        showVersesWithBookmark(msg.arg1,(QuranVerseModel[]) msg.obj,msg.arg2);
		        prevNext(false,msg.arg1,null);
				disablePlayStop();
				break;
			case WHAT_DISPLAY_PROGRESS:
				startDownload();
				break;
			case WHAT_CANCEL_DOWNLOAD:
				onCancelDownload();
				break;
			case WHAT_UPDATE_PROGRESS:
				updateDialog(msg);
				break;
			case WHAT_FINISH_DOWNLOAD:
				finishDownload();
				break;
			case WHAT_REFRESH_LIST:
				// Needs an adapter from an earlier surah load; obj holds the new verse array.
				adapter.refreshListView((QuranVerseModel[]) msg.obj);
				break;
			case WHAT_DISPLAY_ERROR:
				stopDialog();
				showErrorInfo((String) msg.obj);
				// obj must be a String. When it is the write-file error and removable storage is
				// present, the saving setting opens after the toast so another location can be
				// chosen.
				if(((String) msg.obj).equals(activity.getString(R.string.quran_audio_download_error_write_file)) && CommonUtility.isRemovableStorageAvailable() ) {					
					startSavingSetting();
				}
				break;
			case WHAT_SURAH_NAME:
				QuranModel quranModel = (QuranModel) msg.obj;
				
				String suraName = quranModel.getSurahName();
				String suraNameEng = quranModel.getSurahMeaning();
				
				// The meaning goes into the fragment's text and the name into the activity title,
				// which requires the activity to be a QuranVerseActivity.
				fragment.getTxtSuraName().setText(suraNameEng);
				((QuranVerseActivity) fragment.getActivity()).getTvQuranTitle().setText(suraName);
    			break;
			case WHAT_VALIDATE_PATH:
				// arg1 of 0 means obj holds the files to download; any other value means the audio
				// is ready and playback starts.
				if(msg.arg1 == 0) {
					ArrayList<QuranDownloadModel> modelList = (ArrayList<QuranDownloadModel>) msg.obj;
					downloadSelected(modelList);
				}
				else {
					getFragment().getController().playMediaPlayer();
				}
				break;
			case WHAT_DISPLAY_PROGRESS_UNZIP:
				startUnzip();
				break;
			case WHAT_DISPLAY_ERROR_UNZIP:
				stopDialog();
				showErrorInfo((String) msg.obj, msg.arg1);
				break;
			case WHAT_FINISH_UNZIP:
				finishUnzip();
				break;
			case WHAT_PLAY_MEDIAPLAYER:
				HashMap<String, String> map1 = (HashMap<String, String>) msg.obj;
				// The map must hold a numeric "counter" string; Integer.valueOf throws
				// NumberFormatException otherwise, and that is not caught here.
				int counter = Integer.valueOf(map1.get("counter"));
				try {
					// If playMp3 throws, the prevNext call after it is skipped, but an arg1 of 1
					// still updates the buttons below.
					playMp3((HashMap<String, String>) msg.obj);
					prevNext(true, counter,map1);
				} catch (IOException e) {
					e.printStackTrace();
				}
				if(msg.arg1 == 1) {
					prevNext(true, counter,map1);
				}
				break;
			case WHAT_STOP_MEDIAPLAYER:
				stopMp3();
				// prevNext with check false only acts when the controller is complete; prev, next
				// and stop are then disabled regardless, leaving play as the only enabled control.
				prevNext(false, getFragment().getController().getCounter(),null);
				fragment.getIvPrev().setEnabled(false);
				fragment.getIvNext().setEnabled(false);
				fragment.getIvStop().setEnabled(false);
				break;
			case WHAT_SHOW_MORE_MENU:
				showMoreMenuDialog();
				break;	
			case WHAT_REFRESH_LIST_FROM_SETTING:
				adapter.refreshListViewFromSetting();
				break;
			case WHAT_COMPLETE_LOAD_VERSES:
				fragment.getIvPlay().setEnabled(true);
				break;
			case WHAT_COMPLETE_LOAD_VERSES_WITH_BOOKMARK:
				fragment.getIvPlay().setEnabled(true);
				break;
			case WHAT_CANCEL_LOAD_IMAGE_TASK:
				// Skipped before any surah has been loaded, since there is no adapter or task to
				// cancel yet.
				if (adapter != null) {
					adapter.cancelTask();
					adapter.cleanVariables();
				}
				break;
			case WHAT_SHOW_GOTO_VERSE:
				showGoToVerseDialog(msg.arg1);
				break;
			case WHAT_DISPLAY_STORAGE_DIALOG:
				showStorageDialog();
				break;
		}
	}

	/**
	 * Reuses the fragment's dialog with the surah spinner hidden, so only a verse of the surah in
	 * arg1 can be chosen. The description takes a zero-based index: surah 2 becomes index 1.
	 */
	private void showGoToVerseDialog(int arg1) {
		final GotoVerseDialog verseDialog = getQuranVerseFragment().getVerseDialog();
		final int selectedSurahId = arg1;
		// Clears any pending go-to target on the fragment before a new one can be chosen.
		getQuranVerseFragment().setGotoSurahId(null);
		getQuranVerseFragment().setGotoVerseId(null);
		verseDialog.surahSpinner.setVisibility(View.GONE);
		verseDialog.clearVerseSelection();
		verseDialog.reinitDesc(selectedSurahId-1);
		// Changing the surah position rebuilds both the verse choices and the description for that
		// position.
		verseDialog.setSurahChangeListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
			                           int position, long id) {
			    verseDialog.reinitVerse(position);
			    verseDialog.reinitDesc(position);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
			
		});
		verseDialog.getActionButton().setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String selectedVerse = verseDialog.getSelectedVerse();
				// The selected verse must be numeric or parseInt throws. Navigation uses the surah
				// from the message, while the analytics event records the dialog's own selected
				// surah id.
				int verseId = Integer.parseInt(selectedVerse);
				getQuranVerseFragment().getController().validatePath(selectedSurahId, verseId);
				HashMap<String, String> params = new HashMap<>();
				params.put("SURAH", Integer.toString(verseDialog.getSelectedSurahId()));
				params.put("AYAH", Integer.toString(verseId));
				AnalyticsLogger.logEventWithParameters("QURAN_GOTO_VERSE", getQuranVerseFragment().getActivity().getApplicationContext(), params);
				verseDialog.dismiss();
			}
		});
		verseDialog.getCancelButton().setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				verseDialog.dismiss();
			}
		});
	    verseDialog.show();
		 // Runs 200 ms after show(), on the thread that made this Handler, and sends a down then
		 // an up touch at (0,0) to the verse selector as a tap. Both events are recycled after
		 // dispatch so they return to the MotionEvent pool.
		 new Handler().postDelayed(new Runnable() {
			   @Override
			   public void run() {
					  //Send Click event
				    MotionEvent motionEvent0 = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 0, 0, 0);
				    MotionEvent motionEvent1 = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 0, 0, 0);
				    verseDialog.verseSelection.dispatchTouchEvent(motionEvent0); 
				    verseDialog.verseSelection.dispatchTouchEvent(motionEvent1); 
				    motionEvent0.recycle();
				    motionEvent1.recycle();	
				}
			}, 200);
	}

	/**
	 * Used after each surah load so no playback control works before the verses finish loading.
	 */
	private void disablePlayStop() 
	{
		Logger.ilog("disablePlayStop()", this);
		
		fragment.getIvPlay().setEnabled(false);
		fragment.getIvStop().setEnabled(false);
		fragment.getIvNext().setEnabled(false);
		fragment.getIvPrev().setEnabled(false);
	}

	/**
	 * check is true while audio plays and counter indexes the controller's data. Counter 0 with
	 * loading incomplete enables next but not prev; the last index disables next; any other index
	 * enables both. Otherwise, once the controller is complete, prev and next are disabled and
	 * playback is stopped. Example: with 5 verses, counter 4 gives prev on and next off.
	 */
	private void prevNext(boolean check, int counter, HashMap<String, String> map)
	{
		Logger.ilog("prevNext()", this);
		
		if(check && counter == 0 && !fragment.getController().isComplete()) {
			fragment.getIvPrev().setEnabled(false);
			fragment.getIvNext().setEnabled(true);
			fragment.getIvStop().setEnabled(true);
		}
		else if(check && counter == getFragment().getController().getData().length - 1){
			fragment.getIvPrev().setEnabled(true);
			fragment.getIvNext().setEnabled(false);
			fragment.getIvStop().setEnabled(true);
		}
		else if(check && counter != 0 && counter != getFragment().getController().getData().length - 1){
			fragment.getIvPrev().setEnabled(true);
			fragment.getIvNext().setEnabled(true);
			fragment.getIvStop().setEnabled(true);
		}
		else if(fragment.getController().isComplete()) {
			fragment.getIvPrev().setEnabled(false);
			fragment.getIvNext().setEnabled(false);
			stopMp3();
		}
	}
	
	private void playMp3(HashMap<String, String> map) throws IOException {
		Logger.ilog("playMp3()", this);
		
		// A missing or non-digit verseId falls back to 1, and surahId does the same below.
		String temp = map.get("verseId");

		// The verseId value can be null
		int verseId = 1;
		if (!TextUtils.isEmpty(temp) && TextUtils.isDigitsOnly(temp)) {
			verseId = Integer.parseInt(temp);
		}

		int suraId;
		temp = map.get("surahId");


		// The surahId value can be null
		if (!TextUtils.isEmpty(temp) && TextUtils.isDigitsOnly(temp)) {
			suraId = Integer.parseInt(temp);
		} else {
			suraId = 1;
		}

		String state = map.get("state");
		
		// For surahs 1 and 9 the verse number is lowered by one before it is used as a list
		// position, so surah 9 verse 5 becomes 4.
		if(suraId ==1 || suraId == 9)
		{
			verseId--;
		}
		
		int skip = 0;
		if(fragment.getActivity() != null)
			skip = fragment.getActivity().getResources().getDimensionPixelSize(R.dimen.quran_verse_fragment_height_sticky);
		// Scrolls to verseId + 1 and places it below the sticky header height; skip stays 0 when
		// the fragment is detached.
		fragment.getLvVerse().setSelectionFromTop(verseId+1, skip);
		
		// The list wraps its adapter in a HeaderViewListAdapter, so the verse adapter is taken
		// from inside it; any other adapter type makes this cast fail.
		QuranVerseAdapter adapterVerse = (QuranVerseAdapter) ((HeaderViewListAdapter) fragment.getLvVerse().getAdapter()).getWrappedAdapter();
		
		if(adapterVerse != null) {
			((QuranVerseAdapter) ((HeaderViewListAdapter) fragment.getLvVerse().getAdapter()).getWrappedAdapter()).setPlaying(true);
			int selectedPos =  ((QuranVerseAdapter) ((HeaderViewListAdapter) fragment.getLvVerse().getAdapter()).getWrappedAdapter()).getSelectedPlayPosition();
			
			// Rows are looked up by an id equal to their play position. A row that is off screen
			// is not found, so only the adapter's stored position changes for it.
			View previousView = fragment.getLvVerse().findViewById(selectedPos);
			if(previousView != null) {
				previousView.findViewById(R.id.rl_quran_verse_background).setSelected(false);
			}
			
			adapterVerse.setSelectedPlayPosition(verseId);
			View selectedView = fragment.getLvVerse().findViewById(verseId);
			if(selectedView != null) {
				selectedView.findViewById(R.id.rl_quran_verse_background).setSelected(true);
			}
		}
		
		// The state entry must be present, since equals is called on it directly. Pause shows the
		// play icon and play shows the pause icon.
		if(state.equals(STATE_PAUSE))
		{
			fragment.getIvPrev().setEnabled(true);
			fragment.getIvNext().setEnabled(true);
			fragment.getIvStop().setEnabled(true);
			fragment.getIvPlayImage().setImageResource(R.drawable.quran_mediaplayer_play_drawable);
		}
		else if(state.equals(STATE_PLAY))
		{
			fragment.getIvPrev().setEnabled(true);
			fragment.getIvNext().setEnabled(true);
			fragment.getIvStop().setEnabled(true);
			fragment.getIvPlay().setEnabled(true);
			fragment.getIvPlayImage().setImageResource(R.drawable.quran_mediaplayer_pause_drawable);
		}
	}

	/**
	 * Reverses playMp3's highlight: clears the playing flag, unselects the highlighted row, resets
	 * the play position to -1 and restores the play icon.
	 */
	private void stopMp3() {
		Logger.ilog("stopMp3()", this);
		
		QuranVerseAdapter adapterVerse = (QuranVerseAdapter) ((HeaderViewListAdapter) fragment.getLvVerse().getAdapter()).getWrappedAdapter();
		if(adapterVerse != null) {
			adapterVerse.setPlaying(false);
			int selectedPos =  ((QuranVerseAdapter) ((HeaderViewListAdapter) fragment.getLvVerse().getAdapter()).getWrappedAdapter()).getSelectedPlayPosition();
			
			View selectedView = fragment.getLvVerse().findViewById(selectedPos);
			if(selectedView != null) {
				selectedView.findViewById(R.id.rl_quran_verse_background).setSelected(false);
			}
			adapterVerse.setSelectedPlayPosition(-1);
		}
		fragment.getIvPlayImage().setImageDrawable(fragment.getResources().getDrawable(R.drawable.quran_mediaplayer_play_drawable));
	}
	
	/**
	 * Dismisses the unzip spinner, shows the error as a toast, then has the controller delete its
	 * temporary file.
	 */
	private void showErrorInfo(String error) 
	{
		if(dialog != null && dialog.isShowing())
			dialog.dismissDialog();	
		Logger.ilog("showErrorInfo(), error = " + error, this);
		CommonUtility.showToastInfo(getActivity(), error, 1);
		getFragment().getController().deleteTempFile();
	}
	
	private void showErrorInfo(String error, int arg)
	{
		showErrorInfo(error);
	}

	private void showVerses(int surahId, QuranVerseModel[] listVerse) 
	{
		// A detached fragment has no activity to build the adapter with, so the load is dropped.
		if(fragment.getActivity() == null)
			return;
		
		adapter = new QuranVerseAdapter(fragment.getActivity(), 
				R.layout.row_quran_verse_item, 
				fragment.getController(), 
				listVerse, 
				surahId);
		
		// Registers this handler for load callbacks so onFinishLoadVerse can complete the load.
		adapter.setOnLoadVerseListener(this);
		
		fragment.getLvVerse().setAdapter(adapter);
		// The adapter's scroll listener is installed only on API 21 and above.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP)
			fragment.getLvVerse().setOnScrollListener(adapter.getOnScrollListener());
	}
	
	private void showVersesWithBookmark(int surahId, QuranVerseModel[] listVerse, int bookmarkPosition)
	{
		adapter = new QuranVerseAdapter(fragment.getActivity(),
				R.layout.row_quran_verse_item, 
				fragment.getController(), 
				listVerse, 
				surahId, 
				bookmarkPosition,
				fragment.getLvVerse());
		adapter.setOnLoadVerseListener(this);
		
		fragment.getLvVerse().setAdapter(adapter);
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP)
			fragment.getLvVerse().setOnScrollListener(adapter.getOnScrollListener());
		// The list position is one past the bookmark index, matching the + 1 playMp3 applies to
		// verse positions; bookmark 0 scrolls to position 1.
		bookmarkPosition++;
		
		int skip = fragment.getActivity().getResources().getDimensionPixelSize(R.dimen.quran_verse_fragment_height_sticky);
		fragment.getLvVerse().setSelectionFromTop(bookmarkPosition, skip);
		// Records the surah on the controller once the list has been set up.
		fragment.getController().setSuraId(surahId);
	}
	
	private void showVersekMenu(QuranVerseModel verseModel, int position) 
	{
		// Toggles the bookmark; only adding one logs an analytics event.
		if (verseModel.isBookmark()) {
			fragment.getController().clickUnBookmarkVerse(surahIdBookmark, verseBookmark);
		}else{
			HashMap<String, String> params = new HashMap<>();
			params.put("SURAH", Integer.toString(surahIdBookmark));
			params.put("AYAH", Integer.toString(verseBookmark));
			AnalyticsLogger.logEventWithParameters("QURAN_BOOKMARK", getActivity().getApplicationContext(), params);
			fragment.getController().clickBookmarkVerce(surahIdBookmark, verseBookmark);
		}
	}
	
	private void showMoreMenuDialog()
	{
		Logger.ilog("showMoreMenuDialog()", this);
		
		final QuranMainDialogCustom  dialog = new QuranMainDialogCustom(fragment.getActivity(), 1, false, false);
		
		dialog.getListview().setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
			{
				// Position 0 opens settings and 1 starts the about screen; other positions leave
				// the dialog open.
				switch (position) 
				{
					case 0:
						fragment.getController().clickSettingMenu();
						dialog.dismiss();
						break;
					case 1:
						Intent intentAbout = new Intent(fragment.getActivity(), QuranMainAboutActivity.class);
						fragment.getActivity().startActivity(intentAbout);
						dialog.dismiss();	
						break;
				}
				
			}

		});
		dialog.show();
	}
	
	public QuranVerseFragment getFragment() 
	{
		return fragment;
	}

	private void startDownload() {
		Logger.ilog("startDownload()", this);
		
		// Not cancelable by back or outside touch, so its cancel button is the only way out, and
		// it routes through the controller. Progress runs from 0 to 100 and is fed by
		// WHAT_UPDATE_PROGRESS.
		dialogCustom = new CustomProgressDialog(fragment.getActivity(), fragment.getController());
		dialogCustom.setCancelable(false);
		dialogCustom.getBtnCancel().setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				getFragment().getController().onCancelDownload();
				
			}
		});
		
		dialogCustom.setProgress(0);
		dialogCustom.setMax(100);
		dialogCustom.show();
	}

	public void setFragment(QuranVerseFragment fragment) {
		this.fragment = fragment;
	}

	public void onCancelDownload() {
		Logger.ilog("onCancelDownload()", this);
		// Hides and then dismisses the progress dialog if one exists, and tells the controller to
		// cancel the download either way.
		if(dialogCustom != null)
			dialogCustom.hide();
		if(dialogCustom != null)
			dialogCustom.dismiss();
		getFragment().getController().cancelDownload();
	}

	private void closeDialog() {
		if(dialogCustom != null && dialogCustom.isShowing())
			dialogCustom.dismiss();
	}

	private void finishDownload() {
		Logger.ilog("finishDownload()", this);
		stopDialog();
	}

	private void stopDialog() {
		if(dialogCustom != null && dialogCustom.isShowing())
			dialogCustom.dismiss();
	}

	private void startSavingSetting() {
		// The saving settings fragment comes from Factory and is shown with a fixed tag; its
		// dismiss listener only logs.
		QuranSettingSavingFragment settingFragment = (QuranSettingSavingFragment) Factory.getInstance().getFragment(QuranSettingSavingFragment.class);
		
		settingFragment.setOnSettingDialogDismissListener(new OnSettingDialogDismissListener() {
			@Override
			public void onSettingDismiss() {
				Log.d("QuranVerseHandler", "onSettingDismiss");
			}
		});
		
		settingFragment.show(getQuranVerseFragment().getFragmentManager(), "QURAN_ITEM_SETTING_SAVING");
	}

	private void updateDialog(Message msg) {
		// obj must be an Integer between 0 and the dialog maximum of 100. Updates arriving when no
		// dialog is showing are dropped.
		if(dialogCustom != null && dialogCustom.isShowing())
			dialogCustom.setProgress((Integer) msg.obj);
	}
	
	private void startUnzip() {
		Logger.ilog("startUnzip()", this);

		// Any spinner already showing is dismissed first so only one is on screen; no new one is
		// made while the fragment is detached.
		if(dialog != null && dialog.isShowing())
			dialog.dismissDialog();
		
		Activity activity = getFragment().getActivity();
		if(activity != null) {
			dialog = new QuranCustomSpinnerProgressDialog(activity);
			dialog.showDialog(activity.getString(R.string.unzip_progress));
		}
	}
	
	private void finishUnzip() {
		Logger.ilog("finishUnzip()", this);
		if(dialog != null && dialog.isShowing())
			dialog.dismissDialog();
		// The temporary file is deleted before the audio path is validated again.
		getFragment().getController().deleteTempFile();
		getFragment().getController().validateAudioPath();
	}

	public void downloadSelected(ArrayList<QuranDownloadModel> modelList) {
		getFragment().getController().initDownload(modelList);	
	}
	
	@Override
	public void onStartLoadVerse(final int surahId, boolean isBookmark,
			int selectedVerse) {
		Logger.dlog("onStartLoadVerse(), isBookmark = " + isBookmark + ", selectedVerse = " + selectedVerse, this);
	}

	@Override
	public void onFinishFirstLoadPage(int surahId, boolean isBookmark,
			int selectedVerse) {
		Logger.dlog("onFinishFirstLoadPage(), isBookmark = " + isBookmark + ", selectedVerse = " + selectedVerse, this);
		// Shown after the first page appears and hidden again in onFinishLoadVerse once all verses
		// are in.
		getQuranVerseFragment().getPbLoading().setVisibility(View.VISIBLE);
	}

	@Override
	public void onFinishLoadVerse(int surahId, boolean isBookmark,
			int selectedVerse) {
		Logger.dlog("onFinishLoadVerse(), isBookmark = " + isBookmark + ", selectedVerse = " + selectedVerse, this);
	// The bookmark flag selects which completion the controller reports.
	if(isBookmark)
			getQuranVerseFragment().getController().completeLoadVersesWithBookmark();
		else
		getQuranVerseFragment().getController().completeLoadVerses();
		
		// Marks the adapter complete and refreshes it. This needs the adapter built by showVerses
		// or showVersesWithBookmark.
		adapter.setVersesComplete(true);
		adapter.refreshListViewFromSetting();
		getQuranVerseFragment().getPbLoading().setVisibility(View.GONE);
		
		
		String lang = Factory.getInstance().getCurrentLanguage(getQuranVerseFragment().getActivity());
		String path = CommonUtility.getStoragePath(activity);
		
		// Builds three per-surah files under the storage path; for surah 2 and language "en" the
		// translation file is path + "/Salaam/.quran/translation/en/2".
		File arabicFile = new File( path + 
				String.format("/Salaam/.quran/arabic/%s", surahId));

		File translationFile = new File( path + 
				String.format("/Salaam/.quran/translation/%s/%s", lang, surahId));
		
		File transliterationFile = new File( path + 
				String.format("/Salaam/.quran/transcription/%s/%s", lang, surahId));
		
		getQuranVerseFragment().getController().deleteTempFile(arabicFile);
		getQuranVerseFragment().getController().deleteTempFile(translationFile);
		getQuranVerseFragment().getController().deleteTempFile(transliterationFile);
	}

	@Override
	public void onCancelLoadVerse(int surahId) {
		Logger.dlog("onCancelLoadVerse()", this);
		
		String language = Factory.getInstance().getCurrentLanguage(getActivity());
		String storagePath = CommonUtility.getStoragePath(activity);
		// Builds the arabic, transcription and translation files under the data folder with the
		// surah as a decimal number. Each is deleted, and then the image loading task is
		// cancelled.
		String tempFilePath = String.format("/Salaam/.quran/data/%s/%d", "arabic", surahId);
		File tempFile = new File(storagePath + tempFilePath);
		getQuranVerseFragment().getController().deleteTempFile(tempFile);
		
		String transcriptionDir = String.format("%s/%s", "transcription", language);
		tempFilePath = String.format("/Salaam/.quran/data/%s/%d", transcriptionDir, surahId);
		tempFile = new File(storagePath + tempFilePath);
		getQuranVerseFragment().getController().deleteTempFile(tempFile);
		
		String translationDir = String.format("%s/%s", "translation", language);
		tempFilePath = String.format("/Salaam/.quran/data/%s/%d", translationDir, surahId);
		tempFile = new File(storagePath + tempFilePath);
		getQuranVerseFragment().getController().deleteTempFile(tempFile);
		getQuranVerseFragment().getController().cancelLoadImageTask();
	}
	private void showStorageDialog(){
		
		// Highlights the saved choice. item1 is highlighted when the saved value equals the
		// quran_audio_saving_external string, item2 when a different value is saved, and neither
		// when nothing is saved.
		final StorageDialog storageDialog= new StorageDialog(getActivity());
		final TextView item1 = storageDialog.getItem1();
		final TextView item2 = storageDialog.getItem2();

		String savedSelection = fragment.getController().getSavedSavingSelection();

		boolean isItSaved = false;
		boolean isInternalSelected = false;

		if (savedSelection != null) {
			isItSaved = true;
			if (savedSelection.equals(fragment.getString(R.string.quran_audio_saving_external))) {
				isInternalSelected = true;
			}
		}

		int background = fragment.getResources().getColor(R.color.dialog_background);
		int backgroundSelected = fragment.getResources().getColor(R.color.dialog_item_selected);

		item1.setBackgroundColor(isItSaved && isInternalSelected ? backgroundSelected : background);
		item2.setBackgroundColor(isItSaved && !isInternalSelected ? backgroundSelected : background);

		item1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				item1.setBackgroundColor(backgroundSelected);
				item2.setBackgroundColor(background);
				// Tapping an item highlights it, saves its text under "setting_saving" and closes
				// the dialog.
				fragment.getController().saveSavingSelection("setting_saving", item1.getText().toString());
				storageDialog.dismiss();
			}
		});
		item2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				item1.setBackgroundColor(background);
				item2.setBackgroundColor(backgroundSelected);
				fragment.getController().saveSavingSelection("setting_saving", item2.getText().toString());
				storageDialog.dismiss();
			}
		});
		
		storageDialog.show();
		
	
	}
}
