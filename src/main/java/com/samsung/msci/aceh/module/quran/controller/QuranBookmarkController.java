/*
 * Manages verse bookmarks stored through QuranProvider's bookmark URI. It tells the bookmark
 * screen what to redraw by posting numbered messages to the Handler given at construction. Reads
 * turn provider rows into QuranBookmarkModel lists, with surah names looked up through
 * CommonUtility. Writes insert rows, hard-delete them, or flip the removed flag between
 * IS_RETRIEVED and IS_REMOVED so that a deletion can be undone. Soft-deleted rows are purged by
 * onDeleteUnUndo, which validatePath triggers. When the user is logged in, deletes and undos are
 * mirrored to the remote service by the two AsyncTask inner classes, which on failure set a
 * sync-all flag or add the bookmark key to a deleted-bookmark list.
 */
package com.samsung.msci.aceh.module.quran.controller;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.samsung.islamicservicessdk.IslamicServices;
import com.samsung.islamicservicessdk.Logger;
import com.samsung.msci.aceh.module.quran.R;
import com.samsung.msci.aceh.module.quran.db.QuranProvider;
import com.samsung.msci.aceh.module.quran.model.QuranBookmarkModel;
import com.samsung.msci.aceh.module.quran.model.QuranModel;
import com.samsung.msci.aceh.module.quran.utility.CommonUtility;
import com.samsung.msci.aceh.module.quran.utility.HttpRest;
import com.samsung.msci.aceh.module.quran.utility.PreferenceUtility;
import com.samsung.msci.aceh.module.quran.utility.QuranDownloadUtility;
import com.samsung.msci.aceh.module.quran.view.QuranBookmarkHandler;
import com.samsung.msci.aceh.module.quran.view.RvmpQuranBookmarkFragment;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class QuranBookmarkController {
	public static final String EXTRA_BOOKMARK_SURAH = "extra_surah";
	public static final String EXTRA_BOOKMARK_VERSE = "extra_verse";
	public static final int REQUEST_CODE_BOOKMARK_VERSE = 115;
	/**
	 * Values of the removed column: 0 marks a visible bookmark and 1 a soft-deleted one, which
	 * undo can restore until onDeleteUnUndo purges it.
	 */
	public static final int IS_RETRIEVED = 0;
	public static final int IS_REMOVED = 1;
	private Activity activity;
	private Context context;
	private android.os.Handler handler;
	/**
	 * Set only through setFragment; deleteClickWithUndo dereferences it, so it must be set before
	 * any delete with undo.
	 */
	private RvmpQuranBookmarkFragment fragment;

	/**
	 * Builds a fresh IslamicServices on each call; both remote tasks use it only to get the base
	 * API URL.
	 */
	public IslamicServices getIslamicServices(){
		return new IslamicServices(context);
	}

	/**
	 * The activity also serves as the Context for every provider query and preference read.
	 */
	public QuranBookmarkController(android.os.Handler handler, FragmentActivity activity) {
		setHandler(handler);
		this.activity = activity;
		setContext(activity);
	}

	/**
	 * Posts message 0 with no list attached, unlike refreshBookmarkList, which sends the loaded
	 * list.
	 */
	public void initBookmarkList() {
		Logger.ilog("initBookmarkList()", this);
		Message msg = Message.obtain();
		msg.what = 0;
		getHandler().sendMessage(msg);
	}

	/**
	 * The column order fixes the cursor indices read in getBookmarkList(Cursor, Context): 0 id, 1
	 * surah id, 2 verse, 3 timestamp, 4 removed; reordering breaks that mapping.
	 */
	public static String[] getBookmarkListColumns() {
		return new String[] { "_id",
				"quranbookmark_sura_id",
				"quranbookmark_verse",
				"quranbookmark_timestamp",
				"removed" };
	}

	public ArrayList<QuranBookmarkModel> getBookmarkList() {

		// Rows come back highest _id first, and the activity rather than the stored context is
		// passed on for the surah-name lookup.
		return getBookmarkList(context.getContentResolver().query(
				QuranProvider.QURANBOOKMARK_URI, getBookmarkListColumns(), null, null, "_id DESC")
				, activity);
	}

	public static ArrayList<QuranBookmarkModel> getBookmarkList(Context context, Activity activity) {

		return getBookmarkList(context.getContentResolver().query(
				QuranProvider.QURANBOOKMARK_URI, getBookmarkListColumns(), null, null, "_id DESC")
				, activity);
	}

	/**
	 * Consumes and closes the cursor; a null cursor yields an empty list.
	 */
	public static ArrayList<QuranBookmarkModel> getBookmarkList(Cursor cursor, Context context) {


		ArrayList<QuranBookmarkModel> bookmarkList = new ArrayList<>();
		if (cursor == null) {
			return bookmarkList;
		}

		try {
			bookmarkList = new ArrayList<QuranBookmarkModel>();
			// An empty cursor skips the surah-name lookup and returns an empty list.
			if (cursor.moveToFirst()) {
				HashMap<String, String> surahNames = getSurahNames(context);
				do {
					//make instance of model
					QuranBookmarkModel model = new QuranBookmarkModel();

					//set data into instance
					model.setBookmarkId(cursor.getInt(0));
					model.setBookmarkSuraId(cursor.getString(1));
					// Names are keyed by the surah id as a string, so a row with sura id "2" gets
					// surah 2's name, and an id with no match gets a null name.
					model.setBookmarkSuraName(
							surahNames.get(model.getBookmarkSuraId())
					);
					model.setBookmarkVerse(cursor.getString(2));
					model.setBookmarkTimestamp(cursor.getLong(3));
					model.setRemoved(cursor.getInt(4));

					//add instance to list model
					bookmarkList.add(model);
				} while (cursor.moveToNext());
			}

		} catch (Exception e) {
			// A read error returns the rows built so far, and the finally block still closes the
			// cursor.
			return bookmarkList;
		} finally {
			if (!cursor.isClosed()) {
				cursor.close();
			}
		}

		return bookmarkList;
	}

	public void onEditButtonClicked() {
		Logger.ilog("onEditButtonClicked()", this);
		Message msg = new Message();
		msg.what = 2;
		getHandler().sendMessage(msg);
	}

	public void onButtonDoneClick() {
		Logger.ilog("onButtonDoneClick()", this);
		Message msg = new Message();
		msg.what = 3;
		getHandler().sendMessage(msg);
	}

	public void onDeleteAllButtonClick() {
		Logger.ilog("onDeleteAllButtonClick()", this);
		// A null selection deletes every bookmark row, removed or not, with no remote call;
		// message 1 follows.
		getContext().getContentResolver().delete(QuranProvider.QURANBOOKMARK_URI, null, null);

		Message msg = new Message();
		msg.what = 1;
		getHandler().sendMessage(msg);
	}

	public void clickBookmarkVerce(int surah, int verse) {
		Logger.ilog("clickBookmarkVerce(), surahId = " + surah + ", verse = " + verse, this);
		ContentValues values = new ContentValues();
		// Only surah, verse and removed are written; the timestamp column is not set here.
		values.put("quranbookmark_sura_id", surah);
		values.put("quranbookmark_verse", verse);
		values.put("removed", IS_RETRIEVED);

		getContext().getContentResolver().insert(QuranProvider.QURANBOOKMARK_URI, values);

	}

	public void clickUnBookmarkVerse(int id) {
		Logger.ilog("clickUnBookmarkVerse(), bookmark = " + id, this);
		// Hard delete by _id with no handler message and no remote call, unlike the undo-capable
		// path.
		getContext().getContentResolver().delete(
				QuranProvider.QURANBOOKMARK_URI, "_id=?",
				new String[] { String.valueOf(id) });
	}

	public HashMap<String, String> getSurahNames() {
		return getSurahNames(getContext());
	}

	// map surah id to surah name
	public static HashMap<String, String> getSurahNames(Context context) {
		HashMap<String, String> surahList = new HashMap<String, String>();
		for (QuranModel surahModel : CommonUtility.getSurahNames(context)) {
			// Concatenating with "" turns id 2 into the key "2", matching the string ids read from
			// the cursor; a duplicate id keeps the last name.
			surahList.put(surahModel.getSurahId() + "", surahModel.getSurahName());
		}

		return surahList;
	}

	public String getSurahName(String surahId) {
		// A non-numeric surahId makes parseInt throw NumberFormatException.
		return CommonUtility.getSurahName(Integer.parseInt(surahId), getContext()).getSurahName();
	}

	public void refreshBookmarkList() {
		Logger.ilog("refreshBookmarkList()", this);
		Message msg = new Message();
		msg.what = 22;
		// The provider query runs on the calling thread before the list is posted as message 22.
		msg.obj = getBookmarkList();
		getHandler().sendMessage(msg);
	}

	public File getFile(String filePathString) {
		return new File(filePathString);
	}

	public void validatePath(QuranModel surah, QuranBookmarkModel bookmark) {
		int surahId = surah.getSurahId();
		int verse = Integer.parseInt(bookmark.getBookmarkVerse());
		// If the downloader's validatePath returns true, every row with removed = 1 is purged, so
		// any pending undo is lost.
		QuranDownloadUtility downloader = new QuranDownloadUtility(context);

		//refresh the list view when the downloader asks for it
		downloader.setRefreshListViewHandler(new Runnable() {
			@Override
			public void run() {
				// Message 4 is posted each time the downloader runs this refresh callback.
				handler.sendMessage(handler.obtainMessage(4));
			}
		});

		//validate path of file
		if (downloader.validatePath(surahId, verse)) {
			//delete all bookmarks marked as removed from database
			onDeleteUnUndo("removed", String.valueOf(QuranBookmarkController.IS_REMOVED));
		}
	}

	/**
	 * Restores the row locally first, then drops its key from the deleted-bookmark list (surah 2,
	 * verse 255 gives "qur:2:255"), and re-saves it remotely only when logged in.
	 */
	public void onUndo(QuranBookmarkModel bookmark){
		undo(bookmark.getBookmarkId());

		//remove deleted bookmark list
		String bookmarkId = "qur:" + bookmark.getBookmarkSuraId() + ":" + bookmark.getBookmarkVerse();
		CommonUtility.removeDeletedBookmark(context, bookmarkId);
		if (QuranVerseController.isLogedIn(context)) {
			//add bookmark to remote
			new ClickBookmarkTask(bookmark).execute();
		}
	}

	public void undo(int id) {

		Logger.ilog("onUndo()", this);
		ContentValues values = new ContentValues();
		values.put("removed", IS_RETRIEVED);
		// The int id is concatenated into the selection, so no selection arguments are needed;
		// message 40 is sent whatever the row count.
		int numberOfUpdatedRows = getContext().getContentResolver().update(
				QuranProvider.QURANBOOKMARK_URI, values,
				"_id=" + id, null);
		Log.d("DEBUG", "onUndo() : number of updated rows : " + numberOfUpdatedRows );

		Message msg = new Message();
		msg.what = 40;
		getHandler().sendMessage(msg);
	}

	public void onDeleteClickWithUndo(QuranBookmarkModel bookmarkModel){
		// The bookmark's database id is what the callee calls position; the remote delete starts
		// only after the local soft delete and only when logged in.
		int position = bookmarkModel.getBookmarkId();
		deleteClickWithUndo(position, bookmarkModel);
		if (QuranVerseController.isLogedIn(context)) {
			//remove bookmark from remote
			new ClickUnbookmarkTask(bookmarkModel).execute();
		}
	}

	public void deleteClickWithUndo(int position, QuranBookmarkModel bookmarkModel) {

		Logger.ilog("onDeleteClickWithUndo()", this);

		ContentValues values = new ContentValues();
		values.put("removed", IS_REMOVED);

		int numberOfUpdatedRows = getContext().getContentResolver().update(
				QuranProvider.QURANBOOKMARK_URI, values,
				"_id=" + position, null);
		Log.d("DEBUG", "onDeleteClickWithUndo() : number of updated rows : " + numberOfUpdatedRows );

		// Hands the model to the fragment for undo; this throws NullPointerException if
		// setFragment was never called.
		getFragment().setUndo(bookmarkModel, position);

		Message msg = new Message();
		msg.what = 42;
		// The cast requires the Handler to be a QuranBookmarkHandler, otherwise it throws
		// ClassCastException; arg1 carries the bookmark id, not a list position.
		msg.obj = ((QuranBookmarkHandler)getHandler()).getCurrentBookmark();
		msg.arg1 = position;
		getHandler().sendMessage(msg);
	}

	/**
	 * The caller owns the returned cursor and must close it.
	 */
	public Cursor getCursorBookmarkList() {
		return context.getContentResolver().query(QuranProvider.QURANBOOKMARK_URI,
				getBookmarkListColumns(), null, null, "_id DESC");
	}

	public Cursor getCursorBookmarkList(String whereString, Object whereValue){
		int id = -1;
		String value = "";
		// Only an Integer value filters; any other type, or the Integer -1, returns null instead
		// of a cursor. For example, ("removed", 1) queries "removed= ? " with the argument "1".
		if (whereValue instanceof Integer){
			id = (int) whereValue;
			value = id + "";
		}

		return id != -1?
		context.getContentResolver().query(QuranProvider.QURANBOOKMARK_URI,
				getBookmarkListColumns(),
				whereString + "= ? ", new String[]{value}, "_id DESC")
				: null;
	}

	/**
	 * colName is concatenated into the selection, so it must be a column name, while colId is
	 * bound as the argument; ("removed", "1") deletes all soft-deleted rows.
	 */
	public void onDeleteUnUndo(String colName, String colId) {
		Logger.ilog("onDeleteUnUndofragment_v2.getController().onDeleteUnUndo(QuranDatabaseHelper.QURANBOOKMARK_COL_REMOVED, QuranBookmarkController.isRemoved);()", this);

		if (colId.equals("removed")){
			Log.d("DEBUG", "remove unnecessary undo files");
		}
		int numberOfDeletedRows = getContext().getContentResolver().delete(
				QuranProvider.QURANBOOKMARK_URI,
				colName +"=?",
				new String[] { colId });
		Log.d("DEBUG", "number of deleted rows : " + numberOfDeletedRows);

	}


	public Context getContext() {
		return context;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	public android.os.Handler getHandler() {
		return handler;
	}

	public void setHandler(android.os.Handler handler) {
		this.handler = handler;
	}

	public RvmpQuranBookmarkFragment getFragment() {
		return fragment;
	}

	public void setFragment(RvmpQuranBookmarkFragment fragment) {
		this.fragment = fragment;
	}

	/**
	 * Saves one bookmark to the remote service off the main thread; any parameters passed to
	 * execute are ignored.
	 */
	public class ClickBookmarkTask extends AsyncTask< Integer, String, String > {

		int bookmarkId;
		int surahId;
		int verseId;
		long createdOn;
		/**
		 * Surah and verse are parsed here, so a non-numeric value throws on the calling thread;
		 * createdOn is the task's construction time, not the stored timestamp.
		 */
		public ClickBookmarkTask(QuranBookmarkModel model) {
			bookmarkId = model.getBookmarkId();
			surahId = Integer.parseInt(model.getBookmarkSuraId());
			verseId = Integer.parseInt(model.getBookmarkVerse());
			createdOn = System.currentTimeMillis();
		}
		@Override
		protected String doInBackground( Integer... params ) {
			String result = "";
			try{
				//load profile id, social media source and token
				String profileId = PreferenceUtility.getInstance().loadDataString(context, "profile_id");
				String socMedia = PreferenceUtility.getInstance().loadDataString(context, "socmed");
				String token = PreferenceUtility.getInstance().loadDataString(context, "token");

				Map<String,Object> postParams = new HashMap<String,Object>();
				postParams.put("profile_id", profileId);
				postParams.put("religion_code", "is");
				postParams.put("token", token);
				postParams.put("socmed", socMedia);

				//build id for bookmarkId
				String bookmarkId = "qur:" + surahId +":" + verseId;
				try {
					// If the JSON array cannot be built, the error is swallowed and the request
					// goes out without a bookmarks entry.
					postParams.put("bookmarks", CommonUtility.getBookmarkJSONArray(bookmarkId, createdOn));
				}catch (Exception e){
				}

				// bookmark a verse of quran
				String url = getIslamicServices().getUrlBasedApi() + "saveBookmarkList";
				HttpRest requester = HttpRest.getInstance();
				// Any exception leaves result as the empty string, which onPostExecute treats as a
				// failure.
				result = requester.getJSONResponsePost(getContext(), url, postParams, true);


			} catch( Exception e ){
				e.printStackTrace();
			}

			return result;
		}

		@Override
		protected void onPostExecute( String result )
		{
			super.onPostExecute(result);
			// Only the exact response "200" counts as success; "", "1" or "500" all set the
			// sync-all flag and show the connection toast, since both branches do the same thing.
			if (result != null && result.length() > 1){
				if (!String.valueOf(200).equals(result)) {

					CommonUtility.setIsSyncAllBookmarks(context, true);
					Toast.makeText(context, context.getResources().getString(R.string.download_error_connection), Toast.LENGTH_LONG).show();
				}
			}else {

				CommonUtility.setIsSyncAllBookmarks(context, true);
				Toast.makeText(context, context.getResources().getString(R.string.download_error_connection), Toast.LENGTH_LONG).show();
			}

		}

	}

	/**
	 * Mirrors ClickBookmarkTask against deleteBookmarkList and differs only in what it records on
	 * failure.
	 */
	public class ClickUnbookmarkTask extends AsyncTask< Integer, String, String >{

		int bookmarkId;
		int surahId;
		int verseId;
		long createdOn;
		QuranBookmarkModel bookmarkModel;
		public ClickUnbookmarkTask(QuranBookmarkModel model) {
			bookmarkId = model.getBookmarkId();
			surahId = Integer.parseInt(model.getBookmarkSuraId());
			verseId = Integer.parseInt(model.getBookmarkVerse());
			createdOn = System.currentTimeMillis();
			bookmarkModel = model;
		}
		@Override
		protected String doInBackground( Integer... params ) {
			String result = "";
			try{
				//load profile id, social media source and token
				String profileId = PreferenceUtility.getInstance().loadDataString(context, "profile_id");
				String socMedia = PreferenceUtility.getInstance().loadDataString(context, "socmed");
				String token = PreferenceUtility.getInstance().loadDataString(context, "token");

				Map<String,Object> postParams = new HashMap<String,Object>();
				postParams.put("profile_id", profileId);
				postParams.put("religion_code", "is");
				postParams.put("token", token);
				postParams.put("socmed", socMedia);

				//build id for bookmarkId
				String bookmarkId = "qur:" + surahId +":" + verseId;
				try {
					postParams.put("bookmarks", CommonUtility.getBookmarkJSONArray(bookmarkId, createdOn));
				}catch (Exception e){
				}

				// remove a bookmarked verse of quran
				String url = getIslamicServices()
						.getUrlBasedApi()
						+ "deleteBookmarkList";
				HttpRest requester = HttpRest.getInstance();
				result = requester.getJSONResponsePost(getContext(), url, postParams, true);


			} catch( Exception e ){
				e.printStackTrace();
			}

			return result;
		}

		@Override
		protected void onPostExecute( String result )
		{
			super.onPostExecute(result);

			String bookmarkId = "qur:" + surahId + ":" +  verseId;

			// On any result other than "200", the key, such as "qur:2:255", is added to the
			// deleted-bookmark list that onUndo later clears.
			if (result != null && result.length() > 1){
				if (!String.valueOf(200).equals(result)){
					CommonUtility.addDeletedBookmark(context, bookmarkId);
					Toast.makeText(context, context.getResources().getString(R.string.download_error_connection), Toast.LENGTH_LONG).show();
				}
			} else {
				CommonUtility.addDeletedBookmark(context, bookmarkId);
				Toast.makeText(context, context.getResources().getString(R.string.download_error_connection), Toast.LENGTH_LONG).show();
			}

		}
	}

}
