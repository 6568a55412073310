/*
 * Drives the Quran verse screen: it builds per-verse file paths for a sura, keeps bookmarks in a
 * local provider and mirrors them to a remote service, downloads and unzips missing audio, and
 * plays verse audio one after another. Results reach the screen only as Message objects posted to
 * the handler, where the what code tells which update it is and arg1, arg2 and obj carry the
 * payload. The array filled by loadVerse is the shared state: playback indexes it by counter, so a
 * sura must be loaded before any play, next or previous call. Downloads run from initDownload
 * through the DownloadFileAudio callbacks to unzipDownloadedFile and the Zip callbacks. Playback
 * runs from playMediaPlayer, and each completion advances through onCompletionMe; phone calls
 * pause it through PhoneStateUtility.
 */
package com.samsung.msci.aceh.module.quran.controller;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.telephony.PhoneStateListener;
import android.util.Log;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.samsung.islamicservicessdk.IslamicServices;
import com.samsung.islamicservicessdk.Logger;
import com.samsung.msci.aceh.module.quran.R;
import com.samsung.msci.aceh.module.quran.db.QuranProvider;
import com.samsung.msci.aceh.module.quran.model.QuranBookmarkModel;
import com.samsung.msci.aceh.module.quran.model.QuranDownloadModel;
import com.samsung.msci.aceh.module.quran.model.QuranModel;
import com.samsung.msci.aceh.module.quran.model.QuranVerseCacheModel;
import com.samsung.msci.aceh.module.quran.model.QuranVerseModel;
import com.samsung.msci.aceh.module.quran.utility.AudioPlayer;
import com.samsung.msci.aceh.module.quran.utility.AudioPlayerListener;
import com.samsung.msci.aceh.module.quran.utility.CommonUtility;
import com.samsung.msci.aceh.module.quran.utility.DownloadFileAudio;
import com.samsung.msci.aceh.module.quran.utility.Factory;
import com.samsung.msci.aceh.module.quran.utility.HttpRest;
import com.samsung.msci.aceh.module.quran.utility.OnDownloadCancelListener;
import com.samsung.msci.aceh.module.quran.utility.PhoneStateUtility;
import com.samsung.msci.aceh.module.quran.utility.PreferenceUtility;
import com.samsung.msci.aceh.module.quran.utility.QuranDownloadUtility;
import com.samsung.msci.aceh.module.quran.utility.ReadFileUtility;
import com.samsung.msci.aceh.module.quran.utility.Zip;
import com.samsung.msci.aceh.module.quran.view.QuranMainSettingActivity;
import com.samsung.msci.aceh.module.quran.view.QuranVerseFragment;
import app.analytics.AnalyticsLogger;
import com.samsung.msci.aceh.utility.analytic.AnalyticUtility;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * 
 * Controller for main functional of Quran Verse screen, validating and
 * downloading data
 *
 */
public class QuranVerseController implements DownloadFileAudio.DownloadFileAudioListener, Zip.ZipListener,
		AudioPlayerListener, PhoneStateUtility.PhoneStateUtilityListener, OnDownloadCancelListener {

	/**
	 * Extensions appended to the verse number when loadVerse builds paths, so a verse file is
	 * named like 5.png or 5.mp3.
	 */
	public static final String IMAGE_FILE_EXTENTION = ".png";
	public static final String AUDIO_FILE_EXTENTION = ".mp3";
	public static final String TEXT_FILE_EXTENTION = ".txt";
	/**
	 * Playback state is one of "stop", "play" or "pause"; it is sent to the handler as-is, both in
	 * playData and in the stop message.
	 */
	private String state = "stop";
	/**
	 * Used by showGotoVerseDialog, validateAudioPath, analytics and unzip; only setSuraId sets it,
	 * and loading verses does not.
	 */
	private int suraId;

	/**
	 * Entries built by the latest loadVerse call; counter indexes this array, so an index here is
	 * a position, not a verse number.
	 */
	private QuranVerseModel[] data;
	/**
	 * Index into data of the verse being played or selected; stopMediaPlayer resets it to 0.
	 */
	private int counter = 0;
	private Handler handler;
	private QuranVerseFragment fragment;
	private MediaPlayer mediaPlayer;
	private AudioPlayer audioPlayer;
	/**
	 * One map is reused for every play-state message: each send mutates and reposts the same
	 * instance, with keys surahId, verseId, counter, state and clicked.
	 */
	private HashMap<String, String> playData = new HashMap<String, String>();
	private boolean isClicked = false;
	/**
	 * Last index passed to clickVerse; clicking a different index sets isMove.
	 */
	private int tempCounter = 0;
	private boolean isMove = false;
	/**
	 * True from the end of one verse's audio until the next file starts; together with isMove it
	 * makes a pause store position 0.
	 */
	private boolean isComplete = false;
	/**
	 * Millisecond offset handed to AudioPlayer to resume from; next, previous, click and stop
	 * reset it to 0.
	 */
	private int lastPosition;
	public boolean isPaused = false;
	private boolean isMediaPlayed = false;
	private boolean isOnCall = false;
	private Context context;
	private Activity activity;
	private DownloadFileAudio downloadFile;
	/**
	 * Single-entry cache for getSuraInfo; cachedSuraID also decides which sura validateAudioPath
	 * checks.
	 */
	private int cachedSuraID;
	private QuranModel cachedSuraInfo;
	/**
	 * Static, so all controllers share it, and it is set only while it is 0; onFinishUnzip
	 * measures elapsed time from it.
	 */
	private static long timeStartUnzip;

	/**
	 * Sura and start time recorded by playMediaPlayer and reported in stopMediaPlayer's analytics
	 * event.
	 */
	private int playedSuraId = 0;
	private long startPlaying = System.currentTimeMillis();

	/** Constructor of QuranVerseController */
	public QuranVerseController(Activity context) {
		// Only context and activity are set here and handler and fragment stay null, so this
		// instance suits the preference, text-size and login helpers; any method that sends a
		// message or reads the fragment would fail.
		this.context = context;
		this.activity = context;
	}

	public QuranVerseController(Handler handler, QuranVerseFragment fragment) {
		this.handler = handler;
		// The fragment's activity is read at construction, so the fragment must already be
		// attached; otherwise context and activity are null.
		this.fragment = fragment;
		this.context = fragment.getActivity();
		this.activity = fragment.getActivity();
	}

	public void initVerse(int surahId) {
		Logger.ilog("initVerse(), surahId = " + surahId, this);

		// load verse
		Message msgVerse = Message.obtain();
		// Two messages are sent in order: what 0 with the sura in arg1 and the verse array in obj,
		// then what 10 with the sura info. The second getSuraInfo call is served from the cache
		// that loadVerse filled.
		msgVerse.what = 0;
		msgVerse.arg1 = surahId;
		msgVerse.obj = loadVerse(surahId);
		getHandler().sendMessage(msgVerse);

		// Sending Surah info
		Message msgSurah = Message.obtain();
		msgSurah.what = 10;
		msgSurah.obj = getSuraInfo(surahId);
		getHandler().sendMessage(msgSurah);
	}

	public void showGotoVerseDialog() {
		Message msg = Message.obtain();
		// what 24 asks the screen for the go-to-verse dialog and passes the current suraId in
		// arg1.
		msg.what = 24;
		msg.arg1 = suraId;
		handler.sendMessage(msg);
	}

	public void validatePath(final int surahID, final int verseID) {
		// Offering to download everything is turned off, so the check covers only this sura and
		// verse; the activity then goes back one screen as soon as the check has been started.
		QuranDownloadUtility quranDownloadUtility = new QuranDownloadUtility(getFragment().getActivity());
		quranDownloadUtility.setOfferToDownloadAll(false);
		quranDownloadUtility.validatePath(surahID, verseID);

		getFragment().getActivity().onBackPressed();
	}

	private QuranVerseModel[] loadVerse(int surahId) {
		Logger.ilog("loadVerse(), surahId = " + surahId, this);
		// The language selects the transcription and translation folders, and getReciter selects
		// the audio folder.
		String currentLanguage = Factory.getInstance().getCurrentLanguage(getActivity());
		ArrayList<QuranBookmarkModel> bookmarkModels = getBookmarkList(surahId);
		QuranModel quranModel = getSuraInfo(surahId);
		int firstVerseId = quranModel.getSurahFirstVerse();
		// There is one entry per verse, from the first verse to the last inclusive: a first verse
		// of 1 and a last verse of "7" give 7 - 1 + 1 = 7 entries with verse ids 1 to 7. The last
		// verse arrives as a string and is parsed, so a non-numeric value throws
		// NumberFormatException.
		data = new QuranVerseModel[Integer.parseInt(quranModel.getSurahLastVerse()) - firstVerseId + 1];

		// firstVerseId serves as the running verse number: each pass builds paths for it and
		// increments it at the end, so entry i belongs to verse first + i. Bookmark flags come
		// from the single list queried before the loop, not from one query per verse.
		for (int i = 0; i < data.length; i++) {
			data[i] = new QuranVerseModel();

			//arabic
			String[] path_arabic = new String[2];
			// Both slots of the Arabic, transcription and translation arrays hold the same path;
			// only the audio array differs between its two slots.
			path_arabic[0] = CommonUtility.getStoragePath(context, false) + "/Salaam/.quran/arabic/" + surahId + "/" + firstVerseId + IMAGE_FILE_EXTENTION;
			path_arabic[1] = CommonUtility.getStoragePath(context, false) + "/Salaam/.quran/arabic/" + surahId + "/" + firstVerseId + IMAGE_FILE_EXTENTION;
			data[i].setArabic_verse(path_arabic);

			//transcription
			String[] path_transcription = new String[2];
			path_transcription[0] = CommonUtility.getStoragePath(context, false)  + "/Salaam/.quran/transcription/" + currentLanguage + "/" + surahId + "/" + firstVerseId + TEXT_FILE_EXTENTION;
			path_transcription[1] = CommonUtility.getStoragePath(context, false)  + "/Salaam/.quran/transcription/" + currentLanguage + "/" + surahId + "/" + firstVerseId + TEXT_FILE_EXTENTION;
			data[i].setTranscription(path_transcription);

			//translation
			String[] path_translation = new String[2];
			path_translation[0] = CommonUtility.getStoragePath(context, false)  + "/Salaam/.quran/translation/" + currentLanguage + "/" + surahId + "/" + firstVerseId + TEXT_FILE_EXTENTION;
			path_translation[1] = CommonUtility.getStoragePath(context, false)  + "/Salaam/.quran/translation/" + currentLanguage + "/" + surahId + "/" + firstVerseId + TEXT_FILE_EXTENTION;
			data[i].setTranslation(path_translation);

			// set verse
			data[i].setBookmark(isVerseBookmark(surahId, firstVerseId, bookmarkModels));
			data[i].setVerseId(firstVerseId);

			//set audio
			String[] path_audio = new String[2];
			path_audio[0] = CommonUtility.getStoragePath(context, false) + "/Salaam/.quran/audio/" + getReciter() + "/" + surahId + "/" + firstVerseId + AUDIO_FILE_EXTENTION;
			// Slot 0 uses getStoragePath(context, false) and slot 1 uses getStoragePath(context,
			// true); playback tries them in that order unless the app is installed on the SD card.
			path_audio[1] = CommonUtility.getStoragePath(context, true) + "/Salaam/.quran/audio/" + getReciter() + "/" + surahId + "/" + firstVerseId + AUDIO_FILE_EXTENTION;
			data[i].setAudio(path_audio);

			firstVerseId++;
		}
		return data;
	}

	private ArrayList<QuranBookmarkModel> getBookmarkList(int surahId) {
		// Rows are filtered by sura and ordered by _id, so bookmarks come back in insert order.
		Cursor cursor = context.getContentResolver().query(QuranProvider.QURANBOOKMARK_URI, QuranBookmarkController.getBookmarkListColumns(), "quranbookmark_sura_id=?", new String[]{String.valueOf(surahId)}, "_id ASC");
		return QuranBookmarkController.getBookmarkList(cursor, activity);
	}

	public void clickBookmarkVerce(int surahId, int verse) {
		// The local row is written first, so the verse shows as bookmarked even offline. The key
		// is then dropped from the pending-deletion list, and the server is told only when a user
		// is logged in.
		long createdOn = System.currentTimeMillis();
		bookmarkVerse(surahId, verse, createdOn);

		// remove deleted bookmark
		String verseBookmark = "qur:" + surahId + ":" + verse;
		CommonUtility.removeDeletedBookmark(context, verseBookmark);

		if (isLogedIn(context)) {
			new ClickBookmarkTask(surahId, verse).execute(surahId, verse);
		}
	}

	private void bookmarkVerse(int surahId, int verse, long createdOn) {
		Toast.makeText(getActivity(), getActivity().getString(R.string.quran_bookmark_marked), Toast.LENGTH_LONG).show();

		Logger.ilog("clickBookmarkVerce(), surahId = " + suraId + ", verse = " + verse, this);

		ContentValues contentValues = new ContentValues();
		contentValues.put("quranbookmark_sura_id", surahId);
		contentValues.put("quranbookmark_verse", verse);
		contentValues.put("quranbookmark_timestamp", createdOn);
		// After the insert, loadVerse rebuilds the whole verse array so the bookmark flags include
		// the new row, and the array is sent as what 7.
		getContext().getContentResolver().insert(QuranProvider.QURANBOOKMARK_URI, contentValues);

		// Update QuranVerse UI
		Message msg = Message.obtain();
		msg.what = 7;
		msg.obj = loadVerse(surahId);
		getHandler().sendMessage(msg);
	}

	public void clickUnBookmarkVerse(int surahId, int verseId) {
		// The local delete happens first and the remote delete runs only for a logged-in user; if
		// the remote call fails, ClickUnbookmarkTask records the key as a pending deletion.
		unbookmarkVerse(surahId, verseId);
		if (isLogedIn(context)) {
			new ClickUnbookmarkTask(surahId, verseId).execute(surahId, verseId);
		}
	}

	private void unbookmarkVerse(int surahId, int verseId) {
		Logger.ilog("clickUnBookmarkVerse(), surahId = " + suraId + ", verseId = " + verseId, this);
		// Every row for this sura and verse is deleted, so duplicate bookmarks of one verse all
		// go; the array is then rebuilt and sent as what 7, as for bookmarking.
		getContext().getContentResolver().delete(QuranProvider.QURANBOOKMARK_URI, "quranbookmark_sura_id=? AND quranbookmark_verse=?", new String[]{String.valueOf(surahId), String.valueOf(verseId)});

		// Update QuranVerse UI
		Message msg = Message.obtain();
		msg.what = 7;
		msg.obj = loadVerse(surahId);
		getHandler().sendMessage(msg);
	}

	public static boolean isLogedIn(Context context) {
		// Login is judged only from a non-empty "first_name" preference; a null or empty value
		// counts as logged out.
		String userFullName = PreferenceUtility.getInstance().loadDataString(context, "first_name");
		if (userFullName != null && userFullName.length() > 0) {
			return true;
		}
		return false;
	}

	public void clickMenuVerse(int title, QuranVerseModel verse) {
		Logger.ilog("clickMenuVerse(), surahId = " + suraId, this);
		// Download status is judged from the audio of the entry at index 1 only, true when either
		// of its two paths exists, so data needs at least two entries. The status goes in arg2 as
		// 1 or 0, the menu title in arg1 and the verse in obj.
		boolean isDownload = getFile(getData()[1].getAudio()[0]).exists() || getFile(getData()[1].getAudio()[1]).exists() ? true : false;
		Message msg = Message.obtain();
		msg.what = 1;
		msg.arg1 = title;
		msg.arg2 = isDownload ? 1 : 0;
		msg.obj = verse;
		getHandler().sendMessage(msg);
	}

	public void clickVerse(int counter) {
		Logger.ilog("clickVerse(), verseId = " + counter, this);
		// counter is overwritten before nextMediaPlayer runs, so next acts from the clicked index:
		// while audio plays it moves one past it and restarts, and while stopped it moves one past
		// it but only reports the selection, because playMediaPlayer is entered paused. With a
		// null mediaPlayer, isPlaying throws and the empty catch leaves counter at the clicked
		// index.
		this.counter = counter;
		if (this.counter != tempCounter) {
			this.tempCounter = counter;
			this.isMove = true;
		}
		nextMediaPlayer();
		isClicked = true;
		lastPosition = 0;
	}

	public void setLastRead(int surah, int verse) {
		PreferenceUtility.getInstance().saveData(getActivity(), "LAST_READ_SURAH", surah);
		PreferenceUtility.getInstance().saveData(getActivity(), "LAST_READ_VERSE", verse);
	}

	public String getReciter() {
		return CommonUtility.getReciterPath(getContext());
	}

	public int getSavedTextSizeValue() {
		// The saved value must be "S", "M" or "L", which getTransformTextSizeName turns into a
		// number.
		String savedTextSize = PreferenceUtility.getInstance().loadDataString(getActivity(), "setting_textsize");
		int textSizeValue = getTransformTextSizeName(savedTextSize);
		return textSizeValue;
	}

	private int getTransformTextSizeName(String name) {
		int quranTransformTextSize;
		String[] textSizeList = activity.getResources().getStringArray(R.array.quran_textsize);
		// The number returned is the second ';'-separated field of resource entry 0 for S, 1 for M
		// or 2 for L, so an entry "x;20" yields 20. Any other name reaches Integer.valueOf("") and
		// throws NumberFormatException, and a null name throws NullPointerException.
		quranTransformTextSize = Integer.valueOf(name.equals("S") ? textSizeList[0].split(";")[1] : name.equals("M") ? textSizeList[1].split(";")[1] : name.equals("L") ? textSizeList[2].split(";")[1] : "");
		return quranTransformTextSize;
	}

	public boolean checkTranslationAvailability() {
		// Translation and transcription visibility are read fresh from preferences on every call
		// and never cached here.
		boolean flagValue = PreferenceUtility.getInstance().loadDataBoolean(context, "aceh_quran_translation");
		return flagValue;
	}

	public boolean checkTranscriptionAvailability() {
		boolean flagValue = PreferenceUtility.getInstance().loadDataBoolean(context, "aceh_quran_transcription");
		return flagValue;
	}

	/**
	 * Check is verse bookmark
	 * 
	 * @param surahId
	 *            the id of surah
	 * @param verse
	 *            the verse
	 * @return the status if verse is bookmark
	 */
	private boolean isVerseBookmark(int surahId, int verse, ArrayList<QuranBookmarkModel> bookmarkModels) {
		// Linear scan comparing the string forms of sura and verse, stopping at the first match;
		// an empty list gives false. loadVerse calls it once per verse, so the cost grows with
		// verses times bookmarks.
		boolean isBookmark = false;
		for (int i = 0; i < bookmarkModels.size(); i++) {
			if (bookmarkModels.get(i).getBookmarkSuraId().equals(String.valueOf(surahId)) && bookmarkModels.get(i).getBookmarkVerse().equals(String.valueOf(verse))) {
				isBookmark = true;
				break;
			}
		}
		return isBookmark;
	}

	public Fragment getFragment() {
		return fragment;
	}

	public Handler getHandler() {
		return handler;
	}

	public Activity getActivity() {
		return activity;
	}

	public IslamicServices getIslamicServices() {
		// A new IslamicServices is created on every call; the bookmark tasks use it only for the
		// API base URL.
		return new IslamicServices(context);
	}

	public void initDownload(ArrayList<QuranDownloadModel> validateAudios) {
		// The factory-built downloader reports back through this controller's DownloadFileAudio
		// callbacks, which turn each stage into a handler message. downloadFile is kept so
		// cancelDownload and onAudioError can stop it.
		this.downloadFile = Factory.getInstance().createDownloadAudioFile(validateAudios, this.getActivity(), this);
		getDownloadFile().executeAsyncTask();
	}

	public void onCancelDownload() {
		Logger.ilog("onCancelDownload()", this);
		// send message
		Message msg = Message.obtain();
		// what 3 only tells the screen about the cancel; cancelDownload does the actual stopping.
		msg.what = 3;
		getHandler().sendMessage(msg);
	}

	@Override
	public void cancelDownload() {
		// Stops the task if one was started, then removes the temp folder whether or not a task
		// existed.
		Logger.ilog("onCancelDownload()", this);

		// cancel download
		if (getDownloadFile() != null) {
			getDownloadFile().cancelAsyncTask();
		}

		// delete temp file
		deleteTempFile();
	}

	public DownloadFileAudio getDownloadFile() {
		return downloadFile;
	}

	@Override
	public void onStartAudioDownload() {
		Logger.ilog("onStartAudioDownload()", this);
		Message msg = Message.obtain();
		// Download stages map to messages: 2 for start, 4 for progress with the percent boxed as
		// an Integer in obj, 5 for finish and 6 for an error with its text in obj.
		msg.what = 2;
		getHandler().sendMessage(msg);
	}

	@Override
	public void onProgressAudioDownload(int progress) {
		Logger.ilog("onProgressAudioDownload()", this);
		Message msg = Message.obtain();
		msg.what = 4;
		msg.obj = progress;
		getHandler().sendMessage(msg);
	}

	@Override
	public void onFinishAudioDownload(ArrayList<QuranDownloadModel> quranDownloadModels) {
		//send message
		Message msg = Message.obtain();
		msg.what = 5;
		// The finish message goes out before unzipping begins, so the screen sees 5 before the
		// unzip start message 12.
		getHandler().sendMessage(msg);
		unzipDownloadedFile(quranDownloadModels);
	}

	@Override
	public void onAudioError(String message) {
		Logger.ilog("onAudioError(), error = " + message, this);
		// downloadFile must already be set by initDownload when this callback arrives, or the
		// cancel call throws.
		getDownloadFile().cancelAsyncTask();
		//send message
		Message msg = Message.obtain();
		msg.obj = message;
		msg.what = 6;
		getHandler().sendMessage(msg);
	}

	public File getFile(String path) {
		return new File(path);
	}

	/** Validate the verse path */
	public void validateAudioPath() {
		Logger.ilog("validateAudioPath()", this);

		boolean isSufficient = true;
		// The list is built for cachedSuraID, the sura last passed to getSuraInfo, and any
		// non-empty list marks the audio as insufficient. When removable storage exists and no
		// saving location is saved, what 88 is sent instead and nothing else happens.
		List<QuranDownloadModel> validateAudios = CommonUtility.getListValidateAudioPath(context, cachedSuraID);
		if (validateAudios != null && validateAudios.size() > 0) {
			isSufficient = false;
			if (CommonUtility.isRemovableStorageAvailable()) {
				String savedPath = getSavedSavingSelection();
				if (savedPath == null || savedPath.equals("")) {
					Message msg = Message.obtain();
					msg.what = 88;
					getHandler().sendMessage(msg);
					return;
				}
			}
		}

		Message msg = Message.obtain();
		msg.what = 11;
		// Otherwise what 11 carries arg1 = 1 when the list is null or empty and 0 otherwise, arg2
		// = the suraId field, and obj = the list, which may be null.
		msg.arg1 = isSufficient ? 1 : 0;
		msg.arg2 = suraId;
		msg.obj = validateAudios;
		getHandler().sendMessage(msg);
	}

	public void initVerseBookmark(String surahId, String verse) {
		Logger.ilog("initVerseBookmark(), surahId = " + surahId + ", verseId = " + verse, this);
		int surahId1 = Integer.valueOf(surahId);

		// load verse
		Message msgVerse = Message.obtain();
		// Works like initVerse but sends what 8 with the target verse in arg2; both strings must
		// be numeric, or Integer.valueOf throws.
		msgVerse.what = 8;
		msgVerse.arg1 = surahId1;
		msgVerse.arg2 = Integer.valueOf(verse);
		msgVerse.obj = loadVerse(surahId1);
		getHandler().sendMessage(msgVerse);

		// Sending Surah info
		Message msgSurah = Message.obtain();
		msgSurah.what = 10;
		msgSurah.obj = getSuraInfo(surahId1);
		getHandler().sendMessage(msgSurah);
	}

	public void initVerseBookmarkLastRead(String surahId, String verse) {
		Logger.ilog("initVerseBookmark(), surahId = " + surahId + ", verseId = " + verse, this);
		int surahId1 = Integer.valueOf(surahId);

		// load verse
		Message msgVerse = Message.obtain();
		// what 9 marks the last-read entry as distinct from the bookmark entry of what 8; the
		// payloads are otherwise the same.
		msgVerse.what = 9;
		msgVerse.arg1 = surahId1;
		msgVerse.arg2 = Integer.valueOf(verse);
		msgVerse.obj = loadVerse(surahId1);
		getHandler().sendMessage(msgVerse);

		// Sending Surah info
		Message msgSurah = Message.obtain();
		msgSurah.what = 10;
		msgSurah.obj = getSuraInfo(surahId1);
		getHandler().sendMessage(msgSurah);
	}

	/** Delete temporary file */
	public void deleteTempFile() {
		// The temp folder is removed together with its contents; the recursive overload handles a
		// folder that is missing.
		File deleteFolder = getFile(CommonUtility.getStoragePath(getContext()) + "/Salaam/.quran/temp/");
		if (deleteFolder != null) {
			deleteTempFile(deleteFolder);
		}
	}

	/**
	 * Delete file from a directory
	 * 
	 * @param parentFile
	 *            the file directory
	 * @return the status of deletion
	 */
	public boolean deleteTempFile(File parentFile) {
		// listFiles returns null for a missing path or a plain file, and that counts as success.
		// Otherwise files are deleted one by one and subfolders recursively; the result only says
		// whether the folder itself was deleted, and failures among its children are just logged.
		if (parentFile.listFiles() == null) return true;
		for (File childFile : parentFile.listFiles()) {
			if (childFile.isDirectory()) {
				deleteTempFile(childFile);
			} else {
				if (childFile.delete()) {
					Log.d("QuranVerseController", "Deletion succeed.");
				} else {
					Log.e("QuranVerseController", "Deletion failed.");
				}
			}
		}
		return parentFile.delete();
	}


	public QuranModel getSuraInfo(int surahId) {
		// A repeat call for the same sura returns the stored model, and a different sura replaces
		// it. At first cachedSuraID is 0 and the model is null, so the first call always loads.
		boolean isCached = (surahId == cachedSuraID && cachedSuraInfo != null);
		if (!isCached) {
			cachedSuraID = surahId;
			cachedSuraInfo = CommonUtility.getSurahInfo(surahId, null, true, -1, activity);
		}
		return cachedSuraInfo;
	}

	private void unzipDownloadedFile(ArrayList<QuranDownloadModel> quranDownloadModels) {
		if (timeStartUnzip == 0) {
			timeStartUnzip = System.currentTimeMillis();
		}
		// The unzipper reports through this controller's ZipListener callbacks, which send 12 on
		// start, 13 on finish, and 14 on error with the message and sura.
		Factory.getInstance().createZip(quranDownloadModels, getActivity(), this, getSuraId()).unzip();
	}

	@Override
	public void onStartUnzip() {
		Logger.ilog("onStartUnzip()", this);
		// send message
		Message msg = Message.obtain();
		msg.what = 12;
		getHandler().sendMessage(msg);
	}

	@Override
	public void onFinishUnzip(int suraId, List<QuranDownloadModel> quranDownloadModels) {
		long finishUnzip = System.currentTimeMillis();
		long timeDiff = finishUnzip - timeStartUnzip;
		// The log splits the elapsed time into whole minutes and leftover seconds: 75500 ms gives
		// "1 min, 15.500000 sec".
		Log.d("Unzip", "#### time taken to unzip [" + suraId + "] " + String.format("%d min, %f sec", TimeUnit.MILLISECONDS.toMinutes(timeDiff),
				(TimeUnit.MILLISECONDS.toMillis(timeDiff) - TimeUnit.MINUTES.toMillis(TimeUnit.MILLISECONDS.toMinutes(timeDiff))) / (double) 1000));
		// send message
		Message msg = Message.obtain();
		msg.what = 13;
		getHandler().sendMessage(msg);
	}

	@Override
	public void onErrorUnzip(String message, int surahId) {
		// send message
		Message msg = Message.obtain();
		msg.what = 14;
		msg.obj = message;
		msg.arg1 = surahId;
		getHandler().sendMessage(msg);
	}

	/**
	 * Get bitmap from path, or from the cache when available
	 * 
	 * @param imagePath
	 *            the image path
	 * @return the bitmap
	 */
	private Bitmap getBitmapVerse(String imagePath, Activity activity, int counter, int type) {
		File imageFile = new File(imagePath);
		byte[] imageDataByte = null;
		Bitmap bitmap = null;
		// The cache is checked first. If it has an entry, its bytes are used even when the file is
		// missing; otherwise the file is decrypted. A decrypt failure, or having neither source,
		// returns null.
		QuranVerseCacheModel cacheModel = CommonUtility.getObject(activity, counter, type, 0);
		if (imageFile.exists() || cacheModel != null) {

			if (cacheModel == null) {
				try {
					imageDataByte = ReadFileUtility.getInstance().decryptFile(imagePath);
				} catch (IOException e) {
					e.printStackTrace();
				}
			} else {
				imageDataByte = cacheModel.getDataByte();
			}
			BitmapFactory.Options options = new BitmapFactory.Options();
			// A full-size decode with no scaling or sampling keeps the bitmap pixel for pixel;
			// inPurgeable lets older Android versions reclaim its memory.
			options.inJustDecodeBounds = false;
			options.inPurgeable = true;
			options.inDither = false;
			options.inScaled = false;
			options.inSampleSize = 1;

			if (imageDataByte != null) {
				bitmap = BitmapFactory.decodeByteArray(imageDataByte, 0, imageDataByte.length, options);
			}
		}
		return bitmap;
	}

	/**
	 * Getter for suraId
	 * 
	 * @return the ID of surah
	 */
	public int getSuraId() {
		return suraId;
	}

	/**
	 * Setter for suraId
	 * 
	 * @param suraId
	 *            ID of surah to be loaded
	 */
	public void setSuraId(int suraId) {
		this.suraId = suraId;
	}

	/**
	 * Prev media player of quran
	 */
	public void prevMediaPlayer() {
		Logger.ilog("prevMediaPlayer()", this);
		// While audio plays, previous steps back and restarts, and stepping below index 0 stops
		// everything. While stopped, it steps back only from index 1 or later and enters
		// playMediaPlayer paused, which moves the selection without sound. A null mediaPlayer
		// throws inside the try, the exception is swallowed, and counter stays unchanged.
		lastPosition = 0;
		try {
			if (mediaPlayer.isPlaying()) {
				counter--;
				setPaused(false);
				if (counter < 0) {
					stopMediaPlayer();
				} else {
					mediaPlayer.stop();
					// Calling stop() first makes playMediaPlayer see a player that is not playing,
					// so it starts the new index instead of treating the call as a pause.
					playMediaPlayer();
				}
			} else {
				if (counter > 0) {
					counter--;
					setPaused(true);
					playMediaPlayer();
				}
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Next media player of quran
	 */
	public void nextMediaPlayer() {
		Logger.ilog("nextMediaPlayer()", this);
		// Mirrors prevMediaPlayer: while playing, moving past the last index stops playback, and
		// while stopped, counter never moves past the last index.
		lastPosition = 0;
		int maxCounter;
		try {
			if (mediaPlayer.isPlaying()) {
				counter++;
				setPaused(false);
				if (counter < getData().length) {
					mediaPlayer.stop();
					playMediaPlayer();
				} else {
					stopMediaPlayer();
				}
			} else {
				// data holds one entry per verse, plus entry 0 for a sura with an extra bismillah,
				// so its last index is the limit for every sura.
				maxCounter = getData().length - 1;
				if (counter < maxCounter) {
					counter++;
					setPaused(true);
					playMediaPlayer();
				}
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Play process of media player quran
	 */
	public void playMediaPlayer() {

		// This method toggles: with audio playing it pauses and keeps the position, and otherwise
		// it finds and starts the file at counter. The analytics start time and sura are recorded
		// on every call, pauses included.
		playedSuraId = getData()[counter].getSurahId();
		startPlaying = System.currentTimeMillis();

		HashMap<String, String> parameter = new HashMap<>();
		parameter.put("SURAH_ID", String.valueOf(suraId));
		AnalyticsLogger.logEventWithParameters("QURAN_PLAY_AUDIO", context, parameter);

		Logger.ilog("playMediaPlayer()", this);
		try {
			// A MediaPlayer is created here at index 0, after a verse click, or whenever none
			// exists, for example after pauseMediaPlayer released it.
			if (counter == 0) {
				if (mediaPlayer == null) {
					mediaPlayer = new MediaPlayer();
				}
			}
			if (isClicked || mediaPlayer == null) {
				if (mediaPlayer == null) {
					mediaPlayer = new MediaPlayer();
				}
			}
			if (mediaPlayer.isPlaying()) {
				// The current position is kept for resuming, except when a verse has finished and
				// the user has moved to another verse, in which case 0 is stored.
				if (isMove && isComplete) {
					lastPosition = 0;
				} else {
					lastPosition = mediaPlayer.getCurrentPosition();
				}
				setPaused(true);
				// The player is stopped here but not released, unlike in pauseMediaPlayer.
				mediaPlayer.stop();
				state = "pause";
			} else {
				String availableMP3Path = null;
				// With the app on the SD card and the slot 1 file present, slot 1 is used;
				// otherwise getAvailableAudio picks the first non-empty file, trying slot 0 and
				// then slot 1.
				if (counter >= 0 && counter < getData().length) {
					// check installed sdcard
					if (CommonUtility.isInstalledOnSDCard(context) && getFile(getData()[counter].getAudio()[1]).exists()) {
						availableMP3Path = getData()[counter].getAudio()[1];
					} else {
						availableMP3Path = getAvailableAudio();
					}
				}
				if (availableMP3Path != null) {
					String[] pSplit = availableMP3Path.split("/");
					// The folder above the file name is taken as the sura: ".../audio/r/2/5.mp3"
					// yields "2".
					this.playData.put("surahId", String.valueOf((pSplit[pSplit.length - 2])));
					// A new AudioPlayer wraps the shared mediaPlayer with lastPosition so playback
					// resumes where it paused. When isPaused is set by next or previous while
					// stopped, the file is not started and state is left as it was.
					audioPlayer = new AudioPlayer(this.fragment, mediaPlayer, this, lastPosition);
					isComplete = false;
					try {
						if (!this.isPaused()) {
							audioPlayer.mediaStart(ReadFileUtility.getInstance().decryptFile(availableMP3Path));
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
					if (!this.isPaused()) {
						this.setMediaPlayed(true);
						this.setPaused(false);
						state = "play";
					}
					this.playData.put("verseId", String.valueOf(getData()[counter].getVerseId()));
					// Call-state listening starts with each prepared verse, so a ringing or
					// answered call pauses playback.
					startPhoneStateListener();
				} else {
					// With no readable audio file for this index, playback ends entirely and
					// counter goes back to 0.
					stopMediaPlayer();
				}
			}
			// Every branch reports through sendPlayMediaPlayerState, which also clears isPaused.
			sendPlayMediaPlayerState();
		} catch (RuntimeException e) {
		}
	}

	public String getAvailableAudio() {
		// A path counts only if it exists and is non-empty, so a zero-length file is skipped; null
		// means neither slot can be used.
		File primaryAudioPath = getFile(getData()[counter].getAudio()[0]);
		File secondaryAudioPath = getFile(getData()[counter].getAudio()[1]);

		if (primaryAudioPath.exists() &&
				primaryAudioPath.length() > 0) {
			return primaryAudioPath.getAbsolutePath();
		}

		if (secondaryAudioPath.exists() &&
				secondaryAudioPath.length() > 0) {
			return secondaryAudioPath.getAbsolutePath();
		}

		return null;
	}

	/**
	 * Pause process of media player quran
	 */
	public void pauseMediaPlayer() {
		Logger.ilog("pauseMediaPlayer()", this);
		try {
			// Unlike the toggle in playMediaPlayer, this releases the player and sets it to null,
			// so the next play builds a new MediaPlayer and resumes from lastPosition. Nothing
			// happens when audio is not playing.
			if (mediaPlayer != null && mediaPlayer.isPlaying()) {
				if (isMove && isComplete) {
					lastPosition = 0;
				} else {
					lastPosition = mediaPlayer.getCurrentPosition();
				}
				setPaused(true);
				mediaPlayer.stop();
				mediaPlayer.release();
				mediaPlayer = null;
				state = "pause";
				sendPlayMediaPlayerState();
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Stop process of media player quran
	 */
	public void stopMediaPlayer() {

		long durationResuming = System.currentTimeMillis();
		// Integer division gives whole minutes, so 150000 ms reports 2; the event is logged on
		// every stop, even when nothing was played.
		long minutes = (durationResuming - startPlaying) / 60000;
		String duration = AnalyticsLogger.formatDuration(minutes); // categorized in minutes
		AnalyticUtility.logEnd("QURAN_PLAY_AUDIO");

		HashMap<String, String> parameter = new HashMap<>();
		parameter.put("SURAH_ID", String.valueOf(playedSuraId));
		parameter.put("DURATION", duration);
		parameter.put("START", AnalyticsLogger.formatTimestamp(startPlaying));
		parameter.put("STOP", AnalyticsLogger.formatTimestamp(durationResuming));
		AnalyticsLogger.logEventWithParameters("QURAN_PLAY_AUDIO_WITH_START_AND_STOP", context, parameter);

		Logger.ilog("stopMediaPlayer()", this);
		try {
			setMediaPlayed(false);
			setPaused(false);
			// A null mediaPlayer, for example after a pause released it, is skipped and the rest
			// of the stop still runs.
			if (mediaPlayer != null) {
				mediaPlayer.stop();
				mediaPlayer.release();
			}
			// Stop always resets counter and lastPosition, so the next play starts at index 0, and
			// it sends what 16 with "stop" in obj.
			mediaPlayer = null;
			state = "stop";
			lastPosition = 0;
			counter = 0;
			stopPhoneStateListener();
			// send message
			Message msg = Message.obtain();
			msg.what = 16;
			msg.obj = state;
			getHandler().sendMessage(msg);
		} catch (Exception e) {
			Log.e("QuranVerseController", "Failed to stop media player");
		}
	}


	/**
	 * Send handler for playing of media player
	 */
	private void sendPlayMediaPlayerState() {
		// Clearing isPaused here ends the paused-entry mode set by next and previous. arg1 is 1
		// only for a pause, and obj is the shared playData map.
		this.setPaused(false);
		this.playData.put("counter", String.valueOf(counter));
		this.playData.put("state", state);
		this.playData.put("clicked", String.valueOf(isClicked));
		// send message
		Message msg = Message.obtain();
		msg.what = 15;
		if (state.equals("pause")) {
			msg.arg1 = 1;
		}
		msg.obj = this.playData;
		getHandler().sendMessage(msg);
	}

	/**
	 * Start phone state listener for each media player process
	 */
	public void startPhoneStateListener() {
		PhoneStateUtility utility = PhoneStateUtility.getInstance();
		// The PhoneStateUtility singleton forwards call states to whichever controller set itself
		// last. Registration needs the fragment's TelephonyManager; without it nothing is
		// registered.
		PhoneStateUtility.setListener(this);
		if (((QuranVerseFragment) getFragment()).getTelephonyManager() != null) {
			((QuranVerseFragment) getFragment()).getTelephonyManager().listen(utility, PhoneStateListener.LISTEN_CALL_STATE);
		}
	}

	/**
	 * Stop phone state listener for each media player process
	 */
	public void stopPhoneStateListener() {
		PhoneStateUtility utility = PhoneStateUtility.getInstance();
		// LISTEN_NONE unregisters the same singleton; the listener is pointed at this controller
		// first.
		PhoneStateUtility.setListener(this);
		if (((QuranVerseFragment) getFragment()).getTelephonyManager() != null) {
			((QuranVerseFragment) getFragment()).getTelephonyManager().listen(utility, PhoneStateListener.LISTEN_NONE);
		}
	}

	@Override
	public void onCompletionMe(MediaPlayer mp) {
		Logger.ilog("onCompletionMe()", this);
		int playMax;
		// Completion advances to the next index and plays it straight through the existing
		// audioPlayer. Past the last index, stopMediaPlayer resets counter to 0, and the message
		// below then reports counter 0 with state "stop": with 7 entries, finishing index 6 gives
		// 7 > 6 and stops.
		isComplete = true;
		counter = counter + 1;
		String availableMP3Path = null;

		playMax = data.length - 1;
		if (counter > playMax) {
			stopMediaPlayer();
		} else {
			// check installed sdcard
			if (CommonUtility.isInstalledOnSDCard(context) && getFile(getData()[counter].getAudio()[1]).exists()) {
				availableMP3Path = getData()[counter].getAudio()[1];
			} else {
				availableMP3Path = getAvailableAudio();
			}
		}

		if (availableMP3Path != null) {
			try {
				audioPlayer.mediaStart(ReadFileUtility.getInstance().decryptFile(availableMP3Path));
				// isComplete is cleared only after the next file has started, so a decrypt failure
				// leaves it true.
				isComplete = false;
			} catch (IOException e) {
				e.printStackTrace();
			}
			state = "play";
			this.playData.put("verseId", String.valueOf((data[counter].getVerseId())));
		}
		this.playData.put("counter", String.valueOf(counter));
		this.playData.put("state", state);
		// send message
		Message msg = Message.obtain();
		// Unlike sendPlayMediaPlayerState, this message never sets arg1, does not clear isPaused
		// and does not update "clicked".
		msg.what = 15;
		msg.obj = this.playData;
		getHandler().sendMessage(msg);
	}

	/**
	 * Handler for "More" menu
	 */
	public void clickMoreMenu() {
		Logger.ilog("clickMoreMenu()", this);
		Message msg = Message.obtain();
		// what 19 is sent with no payload; the screen decides what the More menu shows.
		msg.what = 19;
		getHandler().sendMessage(msg);
	}

	/**
	 * Handler for "Setting" menu
	 */
	public void clickSettingMenu() {
		Logger.ilog("clickSettingMenu()", this);
		// The activity is started from the fragment with request code 0, so the result comes back
		// to the fragment.
		Intent intent = new Intent(((QuranVerseFragment) getFragment()).getActivity(), QuranMainSettingActivity.class);
		((QuranVerseFragment) getFragment()).startActivityForResult(intent, 0);
	}

	/**
	 * Do task manager for setting menu
	 */
	public void manageClickSetting() {
		Logger.ilog("manageClickSetting()", this);
		Message msg = Message.obtain();
		// what 20 carries no payload; the screen reacts to changed settings on its own.
		msg.what = 20;
		getHandler().sendMessage(msg);
	}

	public void completeLoadVerses() {
		Logger.ilog("completeLoadVerses()", this);
		Message msg = Message.obtain();
		// Loading events are sent as bare codes: 21 for verses loaded, 22 for loaded with a
		// bookmark target, and 23 to cancel image loading.
		msg.what = 21;
		handler.sendMessage(msg);
	}

	public void completeLoadVersesWithBookmark() {
		Logger.ilog("completeLoadVersesWithBookmark()", this);
		Message msg = Message.obtain();
		msg.what = 22;
		handler.sendMessage(msg);
	}

	public void cancelLoadImageTask() {
		Logger.ilog("cancelLoadImageTask()", this);
		Message msg = Message.obtain();
		msg.what = 23;
		handler.sendMessage(msg);
	}

	public QuranVerseModel[] getData() {
		return data;
	}

	public Context getContext() {
		return context;
	}

	public String getState() {
		return state;
	}

	public MediaPlayer getMediaPlayer() {
		return mediaPlayer;
	}

	public int getCounter() {
		return counter;
	}

	public void setCounter(int counter) {
		this.counter = counter;
	}

	public boolean isClicked() {
		return isClicked;
	}

	public boolean isComplete() {
		return isComplete;
	}

	public boolean isPaused() {
		return isPaused;
	}

	public void setPaused(boolean isPaused) {
		this.isPaused = isPaused;
	}

	public boolean isMediaPlayed() {
		return isMediaPlayed;
	}

	public void setMediaPlayed(boolean isMediaPlayed) {
		this.isMediaPlayed = isMediaPlayed;
	}

	public boolean isOnCall() {
		return isOnCall;
	}

	public void setOnCall(boolean isOnCall) {
		this.isOnCall = isOnCall;
	}

	@Override
	public void onCallStateRinging() {
		Log.e("Quran", "## onCallStateRinging");
		// Both ringing and an answered call pause and release the player. The idle state does
		// nothing, so playback does not resume by itself after a call.
		this.pauseMediaPlayer();
	}

	@Override
	public void onCallStateIdle() {}

	@Override
	public void onCallStateOffhook() {
		Log.e("Quran", "## onCallStateOffhook");
		this.pauseMediaPlayer();
	}

	public String getSavedSavingSelection() {
		// A missing or empty "setting_saving" value makes validateAudioPath send what 88 when
		// removable storage exists.
		return PreferenceUtility.getInstance().loadDataString(getActivity(), "setting_saving");
	}

	public void saveSavingSelection(String key, String value) {
		PreferenceUtility.getInstance().saveData(getActivity(), key, value);
	}

	/**
	 * Posts one bookmark to the saveBookmarkList endpoint in the background. The verse comes from
	 * the constructor fields, not the execute arguments, and createdOn is the time the task was
	 * created.
	 */
	public class ClickBookmarkTask extends AsyncTask<Integer, String, String> {

		int surahId;
		int verseId;
		long createdOn;

		public ClickBookmarkTask(int surahId, int verseId) {
			this.surahId = surahId;
			this.verseId = verseId;
			this.createdOn = System.currentTimeMillis();
		}

		@Override
		protected String doInBackground(Integer... params) {
			// If an exception occurs, the empty string is returned and onPostExecute treats it as
			// a connection failure.
			String jsonString = "";
			try {

				String profileIdQuran = PreferenceUtility.getInstance().loadDataString(context, "profile_id");
				String socmedLogin = PreferenceUtility.getInstance().loadDataString(context, "socmed");
				String loginToken = PreferenceUtility.getInstance().loadDataString(context, "token");

				Map<String, Object> params1 = new HashMap<String, Object>();
				params1.put("profile_id", profileIdQuran);
				params1.put("religion_code", "is");
				params1.put("token", loginToken);
				params1.put("socmed", socmedLogin);

				String verseBookmark = "qur:" + surahId + ":" + verseId;
				try {
					// If building the JSON array throws, the request still goes out, just without
					// a bookmarks entry.
					params1.put("bookmarks", CommonUtility.getBookmarkJSONArray(verseBookmark, createdOn));
				} catch (Exception e) {
				}

				String urlBasedApi = getIslamicServices().getUrlBasedApi() + "saveBookmarkList";
				jsonString = HttpRest.getInstance().getJSONResponsePost(getContext(), urlBasedApi, params1, true);
			} catch (Exception e) {
				e.printStackTrace();
			}

			return jsonString;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			// Only the exact body "200" counts as success. A null, empty or one-character reply,
			// or any other text, sets the sync-all-bookmarks flag and shows a connection error.
			if (result == null || result.length() <= 1) {
				CommonUtility.setIsSyncAllBookmarks(context, true);
				Toast.makeText(context, context.getResources().getString(R.string.download_error_connection), Toast.LENGTH_LONG).show();
			} else if (!String.valueOf(200).equals(result)) {
				CommonUtility.setIsSyncAllBookmarks(context, true);
				Toast.makeText(context, context.getResources().getString(R.string.download_error_connection), Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * Sends the same request as ClickBookmarkTask, but to the deleteBookmarkList endpoint.
	 */
	public class ClickUnbookmarkTask extends AsyncTask<Integer, String, String> {

		int surahId;
		int verseId;
		long createdOn;

		public ClickUnbookmarkTask(int surahId, int verseId) {
			this.surahId = surahId;
			this.verseId = verseId;
			this.createdOn = System.currentTimeMillis();
		}

		@Override
		protected String doInBackground(Integer... params) {
			// If an exception occurs, the empty string is returned, which onPostExecute handles as
			// a failure.
			String jsonString = "";
			try {

				String profileIdQuran = PreferenceUtility.getInstance().loadDataString(context, "profile_id");
				String socmedLogin = PreferenceUtility.getInstance().loadDataString(context, "socmed");
				String loginToken = PreferenceUtility.getInstance().loadDataString(context, "token");

				Map<String, Object> params1 = new HashMap<String, Object>();
				params1.put("profile_id", profileIdQuran);
				params1.put("religion_code", "is");
				params1.put("token", loginToken);
				params1.put("socmed", socmedLogin);

				String verseBookmark = "qur:" + surahId + ":" + verseId;
				try {
					params1.put("bookmarks", CommonUtility.getBookmarkJSONArray(verseBookmark, createdOn));
				} catch (Exception e) {
				}

				String urlBasedApi = getIslamicServices().getUrlBasedApi() + "deleteBookmarkList";
				jsonString = HttpRest.getInstance().getJSONResponsePost(getContext(), urlBasedApi, params1, true);
			} catch (Exception e) {
				e.printStackTrace();
			}

			return jsonString;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			// On failure the key is added to the pending-deletion list, the counterpart of the
			// removal done when a verse is bookmarked again.
			String verseBookmark = "qur:" + surahId + ":" + verseId;
			if (result == null || result.length() <= 1) {
				CommonUtility.addDeletedBookmark(context, verseBookmark);
				Toast.makeText(context, context.getResources().getString(R.string.download_error_connection), Toast.LENGTH_LONG).show();
			} else if (!String.valueOf(200).equals(result)) {
				CommonUtility.addDeletedBookmark(context, verseBookmark);
				Toast.makeText(context, context.getResources().getString(R.string.download_error_connection), Toast.LENGTH_LONG).show();
			}
		}
	}
}
