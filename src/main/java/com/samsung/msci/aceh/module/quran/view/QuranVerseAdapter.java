/*
 * Supplies a ListView with verse rows for one surah, each showing an Arabic verse image, a
 * transcription and a translation. The constructor checks whether the surah's data files exist on
 * storage. If they do, LoadImagesCacheTask decodes the first page of saved bitmaps. If not,
 * GetImagesTask decrypts the verse files page by page in the background, saves them through
 * CommonUtility.saveObject, and raises countListNormal so that getCount reveals rows as they load.
 * getView fills each row from the in-memory arrays, falls back to the saved cache objects, and
 * sends taps to the QuranVerseController. Load progress goes out through OnLoadVerseListener, and
 * cancelTask stops both tasks and the shared ReadFileUtility.
 */
package com.samsung.msci.aceh.module.quran.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.samsung.msci.aceh.module.quran.R;
import com.samsung.msci.aceh.module.quran.controller.QuranVerseController;
import com.samsung.msci.aceh.module.quran.model.QuranVerseCacheModel;
import com.samsung.msci.aceh.module.quran.model.QuranVerseModel;
import com.samsung.msci.aceh.module.quran.utility.CommonUtility;
import com.samsung.msci.aceh.module.quran.utility.Factory;
import com.samsung.msci.aceh.module.quran.utility.PreferenceUtility;
import com.samsung.msci.aceh.module.quran.utility.ReadFileUtility;
import com.samsung.msci.aceh.module.quran.view.ui.QuranCustomLabel;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;

/**
 * The data array is handed to ArrayAdapter, but getCount is overridden, so the number of visible
 * rows can lag behind data.length while verses are still loading.
 */
public class QuranVerseAdapter extends ArrayAdapter<QuranVerseModel> {

	private Activity activity = null;
	private int resourceId = -1;
	private QuranVerseModel[] data = null;
	private int surahId = -1;

	private QuranVerseController controller;
	/**
	 * Row index of the highlighted verse. getView compares it with each row's position to set the
	 * selected state, it is passed to every listener callback, and in bookmark mode it is the row
	 * the first load waits for.
	 */
	private int selectedPlayPosition = 0;

	public int getSelectedPlayPosition() {
		return selectedPlayPosition;
	}

	public void setSelectedPlayPosition(int selectedPlayPosition) {
		this.selectedPlayPosition = selectedPlayPosition;
	}

	private boolean isPlaying = false;
	/**
	 * Number of rows that GetImagesTask has published so far. For a normal list without cached
	 * files, getCount returns this value, so the list grows by one row per loaded verse.
	 */
	private int countListNormal = 0;
	private boolean isTaskCompleted = false;
	private boolean isTaskWithBookmarkCompleted = false;
	private boolean isBookmark = false;
	/**
	 * Number of rows each follow-up page asks for. For example, the page after rows 0 to 20 is 20
	 * to 40.
	 */
	public static final int ROW_PER_PAGE = 20;
	/**
	 * Size of the first page loaded without cache, and also the margin of rows kept around the
	 * visible window when bitmaps are trimmed.
	 */
	public static final int ROW_TOP_ON_LOAD = 20;
	public static final int ROW_PER_PAGE_BOOKMARK_FIRST_LOAD = 10;

	public boolean isPlaying() {
		return isPlaying;
	}

	public void setPlaying(boolean isPlaying) {
		this.isPlaying = isPlaying;
	}

	/**
	 * Id given to every GetImagesTask; it is shown in log messages and returned by getTaskId.
	 */
	private static final int TASK_1 = 1;

	/**
	 * Static, so it is shared by all adapter instances. Each constructor sets it to true, and the
	 * first successful GetImagesTask clears it. The progress dialog, onStartLoadVerse and
	 * onFinishFirstLoadPage depend on it.
	 */
	private static boolean isLoadFirst = true;

	private GetImagesTask loadTask = null;
	private LoadImagesCacheTask loadImageCacheTask = null;
	private ListView listView = null;

	/**
	 * Once set, loadVerse skips decoding and reading files. In the shown code only the
	 * constructors set it back to false.
	 */
	private boolean isTaskCancelled = false;

	/**
	 * Click and long-click listeners are attached to rows only while this is true; it is set
	 * through setVersesComplete.
	 */
	private boolean isVersesComplete = false;

	private OnLoadVerseListener onLoadVerseListener = null;
	private ReadFileUtility readFileUtility = null;

	/**
	 * Written by isFileCached. It selects the getCount branch and makes setOnLoadVerseListener
	 * report completion at once.
	 */
	private boolean isCached = false;
	private ProgressDialog progressDialog = null;

	/**
	 * These three arrays are indexed by row position and sized to data.length at construction. A
	 * null entry means the row is not loaded yet, and getView fills such entries lazily.
	 */
	private Bitmap[] listBitmap = null;
	private String[] listTranscription = null;
	private String[] listTranslation = null;
	/**
	 * First visible row at the last idle scroll state. It is compared with the new one to tell the
	 * scroll direction.
	 */
	private int mLastFirstVisibleItem = 0;

	/**
	 * Set by a running cleaner thread, so that cleanBitmapCache starts no second trim while one is
	 * in progress.
	 */
	private boolean isCleaning = false;

	public QuranVerseAdapter(Activity activity, int resourceId, QuranVerseController controller, QuranVerseModel[] data, int surahId) {
		/**
		 * Adapter for default list
		 */
		super(activity, resourceId, data);

		this.activity = activity;
		this.resourceId = resourceId;
		this.data = data;
		this.controller = controller;
		this.surahId = surahId;
		this.isTaskCancelled = false;

		selectedPlayPosition = 0;

		loadTask = null;
		isLoadFirst = true;

		// The arrays are sized once, so a position from getView indexes data and all three arrays
		// alike.
		listBitmap = new Bitmap[data.length];
		listTranscription = new String[data.length];
		listTranslation = new String[data.length];

		readFileUtility = ReadFileUtility.getInstance();

		// Restores the last read verse when this surah is the stored one. For surahs with an
		// additional bismillah, the stored verse is moved down one row; for example, stored verse
		// 5 becomes row 6, which is both highlighted and sent to the controller.
		if (this.surahId == PreferenceUtility.getInstance().loadDataInt(activity, "LAST_READ_SURAH")) {
			int lastRead = PreferenceUtility.getInstance().loadDataInt(activity, "LAST_READ_VERSE");
			if (CommonUtility.isSuraWithAdditionalBismillah(this.surahId)) {
				lastRead = lastRead + 1;
			}
			selectedPlayPosition = lastRead;
			this.controller.clickVerse(lastRead);
		}

		// Runs last because the loading path it starts uses the arrays and readFileUtility set
		// above.
		initDataCache();

	}

	/**
	 * Bookmark variant: isBookmark makes getCount return the full length at once, and the passed
	 * ListView lets GetImagesTask scroll to selectedPlayPosition once that row has loaded.
	 */
	public QuranVerseAdapter(Activity activity, int resourceId, QuranVerseController controller, QuranVerseModel[] data, int surahId, int selectedPlayPosition, ListView listView) {
		/**
		 * For bookmark
		 */
		super(activity, resourceId, data);
		this.activity = activity;
		this.resourceId = resourceId;
		this.data = data;
		this.controller = controller;
		this.surahId = surahId;
		this.isTaskCancelled = false;

		this.selectedPlayPosition = selectedPlayPosition;

		loadTask = null;
		isBookmark = true;
		isLoadFirst = true;

		this.listView = listView;

		listBitmap = new Bitmap[data.length];
		listTranscription = new String[data.length];
		listTranslation = new String[data.length];

		readFileUtility = ReadFileUtility.getInstance();

		// Unlike the default constructor, the given position goes to the controller without any
		// bismillah adjustment.
		this.controller.clickVerse(selectedPlayPosition);

		initDataCache();
	}

	/**
	 * Builds three paths under the storage directory, such as data/arabic/<surahId> and
	 * data/translation/<language>/<surahId>. For surah 2 with language "en", the last one ends in
	 * .quran/data/translation/en/2. Only existence is checked, not contents, and the result is
	 * also stored in isCached.
	 */
	private boolean isFileCached() {

		String language = Factory.getInstance().getCurrentLanguage(activity);

		String strStorageDir = CommonUtility.getStoragePath(activity);
		String strArabicVerse = strStorageDir + String.format("/Salaam/.quran/data/%s/%d", "arabic", surahId);
		String strTranscription = strStorageDir + String.format("/Salaam/.quran/data/%s/%d", String.format("%s/%s", "transcription", language), surahId);
		String strTranslation = strStorageDir + String.format("/Salaam/.quran/data/%s/%d", String.format("%s/%s", "translation", language), surahId);

		File arabicVerse = new File(strArabicVerse);
		File fileTranscription = new File(strTranscription);
		File fileTranslation = new File(strTranslation);
		if (arabicVerse.exists() && fileTranscription.exists() && fileTranslation.exists()) {
			isCached = true;
		} else {
			isCached = false;
		}

		return isCached;
	}

	private void initDataCache() {
		// Without files, rows 0 to 20 are loaded through initLoadImage, and later pages are
		// chained from GetImagesTask.onPostExecute. With files, only the cached bitmaps of the
		// first page are decoded here.
		if (isFileCached() == false) {
			initLoadImage(0, ROW_TOP_ON_LOAD, true);
		} else {
			// progressDialog cancel loading if loading cached data
			loadImageCache();
		}
	}

	/**
	 * Sets the flag that loadVerse checks, tells ReadFileUtility to stop, and cancels both tasks.
	 * finishLoadVerse also calls it after a normal completion, so no further page starts
	 * afterwards.
	 */
	public void cancelTask() {
		Log.d("Quran", "Adapter cancelled");
		isTaskCancelled = true;
		if (readFileUtility != null) {
			readFileUtility.setCancelled(true);
		}
		if (loadTask != null) {
			loadTask.cancel(true);
		}

		if (loadImageCacheTask != null) {
			loadImageCacheTask.cancel(true);
		}
	}

	@Override
	public int getCount() {
		// In a normal list without cached files, rows appear one at a time as onProgressUpdate
		// counts them. Bookmark and cached lists show every row at once and return 0 if data was
		// cleared.
		if (!isBookmark) {
			if (isCached == true) {
				return data != null ? data.length : 0;
			} else {
				return countListNormal;
			}
		} else {
			return data != null ? data.length : 0;
		}
	}

	@SuppressWarnings("static-access")
	@Override
	public View getView(final int position, View convertView, final ViewGroup parent) {

		//-------------------save the last read in shared preferences--------------------//

		PreferenceManager.getDefaultSharedPreferences(this.getContext()).edit().putString(this.getContext().getString(R.string.last_read_surah), String.valueOf(this.surahId)).apply();
		// The surah and row position are saved as the last read place each time a row is bound.
		// Because ListView binds rows near the screen as well, this is the last bound row rather
		// than necessarily the one being read.
		PreferenceManager.getDefaultSharedPreferences(this.getContext()).edit().putString(this.getContext().getString(R.string.last_read_verse), String.valueOf(position)).apply();

		//--------------------------------------------------------------------------------//

		VerseHolder holder = null;
		final QuranVerseModel verseModel = data[position];

		// Recycled views reuse the VerseHolder stored as their tag, so findViewById runs only when
		// a row view is first inflated.
		if (convertView == null) {
			convertView = activity.getLayoutInflater().inflate(resourceId, parent, false);
			holder = new VerseHolder();

			// views
			holder.imgVerse = convertView.findViewById(R.id.iv_quran_verse_arabic);
			holder.txtTranscription = convertView.findViewById(R.id.tv_quran_verse_transcription);
			holder.txtTranslation = convertView.findViewById(R.id.tv_quran_verse_translation);
			holder.imgBookmark = convertView.findViewById(R.id.iv_quran_verse_bookmark);
			holder.rlVerseBackground = convertView.findViewById(R.id.rl_quran_verse_background);

			convertView.setTag(holder);
		} else {
			holder = (VerseHolder) convertView.getTag();
		}

		// Key for the saved cache objects: for surahs 1 and 9 the verse number is the position
		// plus one. For example, row 0 of surah 1 looks up verse 1, while row 0 of another surah
		// looks up verse 0.
		int verseNumber = surahId == 1 || surahId == 9 ? position + 1 : position;

		// Arabic verse
		try {
			holder.imgVerse.setVisibility(View.VISIBLE);

			// Saved objects are told apart by the last argument: 0 holds the image bytes, 1 the
			// transcription and 2 the translation, matching the saveObject calls in loadVerse.
			if (listBitmap[position] == null) {
				QuranVerseCacheModel bitmapCacheModel = CommonUtility.getObject(activity, surahId, verseNumber, 0);

				// When nothing was saved, a new model for the same surah and verse is used so that
				// the lookups below still run.
				if (bitmapCacheModel == null) {
					bitmapCacheModel = new QuranVerseCacheModel(surahId, verseNumber);

				}

				// Any decode failure, OutOfMemoryError included, leaves the slot null. The image
				// is then hidden, and decoding is tried again the next time the row is bound.
				try {
					listBitmap[position] = decodeSampledBitmapFromFilePath((bitmapCacheModel.getDataByte()));
				} catch (OutOfMemoryError e) {

				} catch (Exception e) {
				}
			}

			if (listBitmap[position] != null) {
				holder.imgVerse.setVisibility(View.VISIBLE);
				holder.imgVerse.setImageBitmap(listBitmap[position]);
			} else {
				holder.imgVerse.setVisibility(View.GONE);
			}
			// Transcription
			holder.txtTranscription.setVisibility(View.VISIBLE);

			if (listTranscription[position] == null) {
				QuranVerseCacheModel translitCacheModel = CommonUtility.getObject(activity, surahId, verseNumber, 1);

				if (translitCacheModel == null) {
					translitCacheModel = new QuranVerseCacheModel(surahId, verseNumber);

				}

				listTranscription[position] = translitCacheModel.getDataText();
			}

			holder.txtTranscription.setText(listTranscription[position]);

			// Translation
			holder.txtTranslation.setVisibility(View.VISIBLE);

			if (listTranslation[position] == null) {
				QuranVerseCacheModel translationCacheModel = CommonUtility.getObject(activity, surahId, verseNumber, 2);

				if (translationCacheModel == null) {
					translationCacheModel = new QuranVerseCacheModel(surahId, verseNumber);
				}

				listTranslation[position] = translationCacheModel.getDataText();

			}

			holder.txtTranslation.setText(listTranslation[position]);

		} catch (NullPointerException ne) {

		}

		// Selected to show transcription or translation
		if (controller.checkTranscriptionAvailability()) {
			holder.txtTranscription.setVisibility(View.VISIBLE);
		} else {
			holder.txtTranscription.setVisibility(View.GONE);
		}

		if (controller.checkTranslationAvailability()) {
			holder.txtTranslation.setVisibility(View.VISIBLE);
			holder.txtTranscription.setTextSize(12.0f);
		} else {
			holder.txtTranslation.setVisibility(View.GONE);
		}

		// Bookmark
		holder.imgBookmark.setVisibility(View.INVISIBLE);
		if (verseModel.isBookmark()) {
			holder.imgBookmark.setVisibility(View.VISIBLE);
		}

		// Transcription
		holder.txtTranscription.setTextColor(Color.BLACK);
		holder.txtTranscription.setTextSize(TypedValue.COMPLEX_UNIT_SP, controller.getSavedTextSizeValue());

		// Translation
		holder.txtTranslation.setTextColor(Color.BLACK);
		holder.txtTranslation.setTextSize(TypedValue.COMPLEX_UNIT_SP, controller.getSavedTextSizeValue());

		// Highlighting uses the selected state of the row background, which the
		// quran_verse_row_selector drawable renders.
		if (getSelectedPlayPosition() == position) {
			holder.rlVerseBackground.setSelected(true);
		} else {
			holder.rlVerseBackground.setSelected(false);
		}
		holder.rlVerseBackground.setBackgroundResource(R.drawable.quran_verse_row_selector);
		// The view id is set to the row position so that a later tap can find the previously
		// highlighted row with parent.findViewById; that lookup only succeeds while that row's
		// view is bound.
		convertView.setId(position);
		if (isVersesComplete) {
			holder.rlVerseBackground.setClickable(true);
			holder.rlVerseBackground.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					// A long press opens the verse menu only for verse ids above 0. It returns
					// false, so the long press is not consumed.
					if (verseModel.getVerseId() > 0) {
						controller.clickMenuVerse(surahId, verseModel);
					}
					return false;
				}
			});

			holder.rlVerseBackground.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Saves the last read place, moves the highlight from the old row to this one,
					// and then picks the verse for the controller from its state and from whether
					// the list starts at verse id 0. For example, when tapping verse id 5 in
					// "stop", clickVerse(5) is called if data[0] has id 0, otherwise
					// clickVerse(4); "play" and "pause" subtract one more, giving 4 or 3.
					controller.setLastRead(surahId, position);
					if (verseModel.getVerseId() >= 0) {

						if (getSelectedPlayPosition() >= 0) {
							View v = parent.findViewById(getSelectedPlayPosition());
							if (v != null) {
								v.findViewById(R.id.rl_quran_verse_background).setSelected(false);
							}
						}

						View v = view.findViewById(R.id.rl_quran_verse_background);
						if (v != null) {
							v.setSelected(true);
						}

						if (data != null && data[0] != null) {
							if (controller.getState().equals("play")) {
								setSelectedPlayPosition(position);

								if (data[0].getVerseId() == 0) {
									controller.clickVerse(verseModel.getVerseId() - 1);
								}

								if (data[0].getVerseId() != 0) {
									controller.clickVerse(verseModel.getVerseId() - 2);
								}

							} else if (controller.getState().equals("stop")) {
								setSelectedPlayPosition(position);

								if (data[0].getVerseId() == 0) {
									controller.clickVerse(verseModel.getVerseId());
								}

								if (data[0].getVerseId() != 0) {
									controller.clickVerse(verseModel.getVerseId() - 1);
								}

							} else if (controller.getState().equals("pause")) {
								// In the "pause" state the stored highlight position is one row
								// above the tapped row.
								setSelectedPlayPosition(position - 1);

								if (data[0].getVerseId() == 0) {
									controller.clickVerse(verseModel.getVerseId() - 1);
								}

								if (data[0].getVerseId() != 0) {
									controller.clickVerse(verseModel.getVerseId() - 2);
								}

							}
						}
					}
				}
			});
		}

		return convertView;
	}

	/**
	 * PNG is lossless, so the quality argument of 100 has no effect on it. A null bitmap yields an
	 * empty array.
	 */
	private byte[] convertBitmapToByte(Bitmap bmp) {
		if (bmp != null) {
			ByteArrayOutputStream stream = new ByteArrayOutputStream();
			bmp.compress(Bitmap.CompressFormat.PNG, 100, stream);
			byte[] byteArray = stream.toByteArray();

			return byteArray;
		} else {
			return new byte[0];
		}
	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}

	/**
	 * From API 11 on, execute runs tasks one after another, so the thread pool executor lets
	 * loading run alongside other AsyncTasks. The row range travels inside the task itself.
	 */
	@SuppressLint("NewApi")
	private void loadImage(int start, int end, boolean isReload, GetImagesTask task) {
		if (Build.VERSION.SDK_INT >= 11) {
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			task.execute();
		}
	}

	@SuppressLint("NewApi")
	private void loadImageCache() {
		loadImageCacheTask = new LoadImagesCacheTask();

		if (Build.VERSION.SDK_INT >= 11) {
			loadImageCacheTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			loadImageCacheTask.execute();
		}
	}

	/**
	 * Starts loading the verses from start (inclusive) to end (exclusive),
	 * or finishes loading when there is nothing left to load.
	 * 
	 * @param start
	 *        first row to load
	 * @param end
	 *        row after the last one to load
	 * */
	private void initLoadImage(int start, int end, boolean isReload) {
		boolean loadPrimary = true;
		// Clamps the range to the data. For example, with 7 verses, the request for rows 0 to 20
		// loads rows 0 to 6.
		if (end > data.length) {
			end = data.length;
		} else if (end < 0) {
			loadPrimary = false;
			if (loadTask != null) {
				loadTask.cancel(true);
				loadTask = null;
			}
		}

		if (start < 0) {
			start = 0;
		} else if (start > data.length) {
			loadPrimary = false;
			if (loadTask != null) {
				loadTask.cancel(true);
				loadTask = null;
			}
		}

		// Chain end for 45 verses: pages 0 to 20, 20 to 40 and 40 to 45 raise countListNormal to
		// 45. The following call with rows 45 to 65 clamps end to 45, finds the count at 45 or
		// above, and calls finishLoadVerse.
		if (countListNormal >= data.length) {
			loadPrimary = false;
			if (loadTask != null) {
				loadTask.cancel(true);
				loadTask = null;
			}
		}
		if (loadPrimary) {
			Log.d("Quran", "Load primary");

			// A secondary task calls loadVersesSecondary. Both paths lock the adapter and run
			// loadVerse.
			boolean isSecondary = true;

			loadTask = new GetImagesTask(this, start, end, isReload, isSecondary, TASK_1);
			loadImage(start, end, isReload, loadTask);
		} else {
			finishLoadVerse();
		}
	}

	/**
	 * Tasks are cancelled before the listener hears of the finish, so nothing more loads after the
	 * callback.
	 */
	private void finishLoadVerse() {
		cancelTask();

		if (onLoadVerseListener != null) {
			onLoadVerseListener.onFinishLoadVerse(surahId, isBookmark, selectedPlayPosition);
		}
	}

	/**
	 * Decodes at full size, without sampling or density scaling. OutOfMemoryError is rethrown so
	 * that each caller chooses its own response. Other exceptions, and null bytes, yield null.
	 */
	private static Bitmap decodeSampledBitmapFromFilePath(byte[] byData) throws OutOfMemoryError {

		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = false;
		options.inPurgeable = true;
		options.inDither = false;

		options.inScaled = false;

		options.inSampleSize = 1;

		if (byData != null) {
			try {
				return BitmapFactory.decodeByteArray(byData, 0, byData.length, options);
			} catch (OutOfMemoryError e) {
				throw e;
			} catch (Exception e) {
				return null;
			}
		} else {
			return null;
		}
	}

	/**
	 * Takes the first path of the verse's Arabic image and returns the file's decrypted bytes. An
	 * IOException propagates to loadVerse.
	 */
	private byte[] getImagePathByPosition(int position) throws IOException, IndexOutOfBoundsException {
		String imagePath = data[position].getArabic_verse()[0];
		if (CommonUtility.getFile(data[position].getArabic_verse()[0]).exists()) {
			imagePath = data[position].getArabic_verse()[0];
		}

		byte[] b = ReadFileUtility.decryptFile(new File(imagePath).getAbsolutePath());
		return b;
	}

	/**
	 * Loads one row. It decodes the image, keeps it in listBitmap and saves it as PNG bytes under
	 * type 0. It then reads the transcription and translation with decryptFileToString when their
	 * files exist, and saves them under types 1 and 2. Each saved object is keyed by the row's
	 * verse id. Each section checks isTaskCancelled first.
	 */
	private void loadVerse(QuranVerseModel[] data, int position) {
		if (!isTaskCancelled) {
			Bitmap bmp = null;

			QuranVerseCacheModel bitmapCacheModel = new QuranVerseCacheModel(surahId, data[position].getVerseId());
			try {
				try {
					bmp = decodeSampledBitmapFromFilePath(getImagePathByPosition(position));
				} catch (OutOfMemoryError e) {

				} catch (Exception e) {
				}

				if (bmp != null) {
					listBitmap[position] = bmp;
					bitmapCacheModel.setDataByte(convertBitmapToByte(bmp));
					CommonUtility.saveObject(activity, bitmapCacheModel, surahId, data[position].getVerseId(), 0);
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		// Transcription
		String strPathTranscription = data[position].getTranscription()[0];
		if (CommonUtility.getFile(data[position].getTranscription()[0]).exists()) {
			strPathTranscription = data[position].getTranscription()[0];
		}
		File fileTranscription = new File(strPathTranscription);
		Log.d("QURAN_DOWNLOAD", "Save transcription to " + strPathTranscription);
		if (!isTaskCancelled && fileTranscription.exists()) {
			String transcription = null;

			try {
				transcription = ReadFileUtility.decryptFileToString(strPathTranscription);
			} catch (IOException e) {
				e.printStackTrace();
			}

			if (transcription != null) {
				listTranscription[position] = transcription;
				QuranVerseCacheModel fileModel = new QuranVerseCacheModel(surahId, data[position].getVerseId());
				fileModel.setDataText(transcription);

				try {
					CommonUtility.saveObject(activity, fileModel, surahId, data[position].getVerseId(), 1);
				} catch (IOException e) {
				}
			}
		}

		// Translation
		String strPathTranslation = data[position].getTranslation()[0];
		if (CommonUtility.getFile(data[position].getTranslation()[0]).exists()) {
			strPathTranslation = data[position].getTranslation()[0];
		}
		File fileTranslation = new File(strPathTranslation);
		Log.d("QURAN_DOWNLOAD", "Save translation to " + strPathTranslation);
		if (!isTaskCancelled && fileTranslation.exists()) {
			String translation = null;

			try {
				translation = ReadFileUtility.decryptFileToString(strPathTranslation);
			} catch (IOException e) {
				e.printStackTrace();
			}
			if (translation != null) {
				listTranslation[position] = translation;
				QuranVerseCacheModel fileModel = new QuranVerseCacheModel(surahId, data[position].getVerseId());
				fileModel.setDataText(translation);

				try {
					CommonUtility.saveObject(activity, fileModel, surahId, data[position].getVerseId(), 2);
				} catch (IOException e) {
				}
			}
		}
	}

	/**
	 * Synchronized on the adapter, so loadVerse never runs for two rows at the same time.
	 */
	private synchronized void loadVerses(QuranVerseModel[] data, int position) {

		loadVerse(data, position);
	}

	private synchronized void loadVersesSecondary(QuranVerseModel[] data, int position) {

		loadVerse(data, position);
	}

	/**
	 * Holds the row's child views, found once per inflated view and kept as its tag.
	 */
	static class VerseHolder {
		ImageView imgVerse;
		QuranCustomLabel txtTranscription;
		QuranCustomLabel txtTranslation;
		ImageView imgBookmark;
		LinearLayout rlVerseBackground;
	}

	/**
	 * Loads rows start (inclusive) to end (exclusive) in the background and publishes one progress
	 * step per row. The next page is started from onPostExecute, so pages load one after another.
	 */
	public class GetImagesTask extends AsyncTask<Long, Integer, Boolean> {

		private boolean isCancelled = false;

		private QuranVerseAdapter adapter = null;

		private int start = 0;
		private int end = 0;
		private boolean isSecondary = false;
		private int taskId = 0;
		/**
		 * Becomes true when this page contains selectedPlayPosition. The bookmark path waits for
		 * that row before dismissing the dialog and scrolling.
		 */
		private boolean isBookmarkRowLoaded = false;

		public boolean isTaskCancelled() {
			return isCancelled;
		}

		public int getStart() {
			return start;
		}

		public int getEnd() {
			return end;
		}

		public int getTaskId() {
			return taskId;
		}

		GetImagesTask(QuranVerseAdapter adapter, int start, int end, boolean isReload, boolean isSecondary, int taskId) {
			this.adapter = adapter;
			this.start = start;
			this.end = end;
			this.isSecondary = isSecondary;
			this.taskId = taskId;

		}

		@Override
		protected void onPreExecute() {
			// An indeterminate dialog is shown only for the first page, and only when none is
			// already open.
			if (isLoadFirst) {
				if (progressDialog == null) {
					progressDialog = ProgressDialog.show(activity, null, null, true);
				}
			}
		}

		private void notifyDataSetChanged() {
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			// Runs on the UI thread, one call per loaded row. After rows 0 to 19 the count is 20,
			// so getCount shows 20 rows once the adapter is notified.
			countListNormal++;

			activity.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					notifyDataSetChanged();
				}
			});
		}

		@Override
		protected Boolean doInBackground(Long... params) {
			Log.d("Quran", "load verse:" + start + " - " + end + "|task:" + taskId);
			// This runs on the background thread, so listeners receive onStartLoadVerse off the UI
			// thread.
			if (isLoadFirst) {
				if (onLoadVerseListener != null) {
					onLoadVerseListener.onStartLoadVerse(surahId, isBookmark, selectedPlayPosition);
				}
			}

			if (end > start) {
				for (int i = start; i < end; i++) {

					if (isCancelled) {
						return false;
					}

					if (isSecondary) {
						loadVersesSecondary(data, i);
					} else {
						loadVerses(data, i);
					}

					if (i == selectedPlayPosition) {
						isBookmarkRowLoaded = true;
					}
					publishProgress(i);
				}
			}

			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
			}

			return true;
		}

		@Override
		protected void onCancelled() {
			isCancelled = true;
			isTaskCancelled = true;
			if (readFileUtility != null) {
				readFileUtility.setCancelled(true);
			}

			if (onLoadVerseListener != null) {
				onLoadVerseListener.onCancelLoadVerse(surahId);
			}
			if (progressDialog != null) {
				progressDialog.dismiss();
				progressDialog = null;
			}
			super.onCancelled();
		}

		@Override
		protected void onCancelled(Boolean result) {
			isCancelled = true;
			isTaskCancelled = true;

			// The base implementation calls onCancelled(), which notifies the listener.
			super.onCancelled(result);
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (result && !isCancelled) {
				if (isBookmark) {
					if (isBookmarkRowLoaded) {

						if (progressDialog != null) {
							progressDialog.dismiss();
							progressDialog = null;
						}

						if (listView != null) {
							listView.setSelection(selectedPlayPosition);
							listView.clearFocus();
						}
					}
				} else {
					if (progressDialog != null) {
						progressDialog.dismiss();
						progressDialog = null;
					}
				}

				if (isLoadFirst) {
					isLoadFirst = false;

					if (onLoadVerseListener != null) {
						Log.d("Quran", "load verse finish first");
						onLoadVerseListener.onFinishFirstLoadPage(surahId, isBookmark, selectedPlayPosition);
					}
				}

				Log.d("Quran", "load verse finish task " + taskId);
				// Chains the next page whenever the count has not passed data.length. The call for
				// the range past the end is the one that reaches finishLoadVerse.
				if (countListNormal <= data.length) {
					// continue with the next page after this one
					initLoadImage(end, end + ROW_PER_PAGE, true);
				} else {
					finishLoadVerse();
				}
			}

			super.onPostExecute(result);
		}

	}

	/**
	 * Replaces the verses and redraws. The loaded-entry arrays are left as they are.
	 */
	public void refreshListView(QuranVerseModel[] data) {
		this.data = data;
		this.isPlaying = false;
		notifyDataSetChanged();
	}

	public void refreshListViewFromSetting() {
		this.isPlaying = false;
		notifyDataSetChanged();
	}

	public GetImagesTask getLoadTask() {
		return loadTask;
	}

	public void setLoadTask(GetImagesTask loadTask) {
		this.loadTask = loadTask;
	}

	public boolean isTaskCompleted() {
		return isTaskCompleted;
	}

	public boolean isTaskWithBookmarkCompleted() {
		return isTaskWithBookmarkCompleted;
	}

	public OnLoadVerseListener getOnLoadVerseListener() {
		return onLoadVerseListener;
	}

	/**
	 * With cached files, completion is reported as soon as the listener is set, because
	 * LoadImagesCacheTask calls no listener method.
	 */
	public void setOnLoadVerseListener(OnLoadVerseListener onLoadVerseListener) {
		this.onLoadVerseListener = onLoadVerseListener;

		if (isCached == true && onLoadVerseListener != null) {
			onLoadVerseListener.onFinishLoadVerse(surahId, isBookmark, selectedPlayPosition);
		}
	}

	public void setVersesComplete(boolean isVersesComplete) {
		this.isVersesComplete = isVersesComplete;
	}

	public interface OnLoadVerseListener {
		public void onStartLoadVerse(int surahId, boolean isFromBookmark, int lastPosition);

		public void onCancelLoadVerse(int surahId);

		public void onFinishLoadVerse(int surahId, boolean isFromBookmark, int lastPosition);

		public void onFinishFirstLoadPage(int surahId, boolean isFromBookmark, int lastPosition);
	}

	/**
	 * Decodes the saved bitmaps of the first page for cached surahs, without reading or decrypting
	 * the verse files. Later rows are filled by getView as they are bound.
	 */
	public class LoadImagesCacheTask extends AsyncTask<Long, Integer, Boolean> {

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected Boolean doInBackground(Long... params) {
			boolean isCompleted = false;
			// Covers min(data.length, 20) rows; for example, 7 rows for a 7-verse list and 20 for
			// a 286-verse list. An OutOfMemoryError ends the loop early. The result is true once
			// any row has been visited.
			for (int i = 0; i < (QuranVerseAdapter.this.data.length < ROW_PER_PAGE ? QuranVerseAdapter.this.data.length : ROW_PER_PAGE); i++) {
				int verseNumber = surahId == 1 || surahId == 9 ? i + 1 : i;
				if (listBitmap[i] == null) {
					QuranVerseCacheModel bitmapCacheModel = CommonUtility.getObject(activity, surahId, verseNumber, 0);

					if (bitmapCacheModel != null) {
						try {
							listBitmap[i] = decodeSampledBitmapFromFilePath((bitmapCacheModel.getDataByte()));
						} catch (OutOfMemoryError e) {
							break;
						} catch (Exception e) {

						}
					}
				}
				Log.d("Quran", "load verse cached:" + i);
				isCompleted = true;
			}

			return isCompleted;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (progressDialog != null) {
				progressDialog.dismiss();
				progressDialog = null;
			}
			this.cancel(true);
			super.onPostExecute(result);
		}
	}

	public Bitmap[] getListBitmap() {
		return listBitmap;
	}

	public String[] getListTranscription() {
		return listTranscription;
	}

	public String[] getListTranslation() {
		return listTranslation;
	}

	/**
	 * Bitmap.recycle frees the pixel memory, and a recycled bitmap can no longer be drawn, so
	 * views still showing one must be gone before this is called.
	 */
	public void clearBitmaps() {
		for (Bitmap b : listBitmap) {
			if (b != null) {
				b.recycle();
			}
		}

		listBitmap = null;
	}

	/**
	 * Drops bitmap references far from the visible window on a separate thread; the bitmaps are
	 * not recycled. Scrolling down with top at 50 clears rows 0 to 30. Scrolling up with bottom at
	 * 10 and 100 rows clears rows 30 to 99. Cleared rows are reloaded by getView from the saved
	 * cache.
	 */
	private void cleanBitmapCache(boolean isScrollDown, final int top, final int bottom) {
		if (!isCleaning && listBitmap != null) {
			// The array is captured, so clearBitmaps or cleanVariables setting the field to null
			// does not affect a thread that is already running.
			final Bitmap[] bitmaps = listBitmap;
			if (isScrollDown) {
				new Thread(new Runnable() {

					@Override
					public void run() {
						isCleaning = true;
						int max = top - ROW_TOP_ON_LOAD;
						if (max >= 0) {
							for (int i = 0; i <= max && i < bitmaps.length; i++) {
								bitmaps[i] = null;
							}
						}
						isCleaning = false;
					}
				}).start();
			} else {
				new Thread(new Runnable() {
					@Override
					public void run() {
						isCleaning = true;
						int min = bottom + ROW_TOP_ON_LOAD;
						if (min <= bitmaps.length) {
							for (int i = min; i < bitmaps.length; i++) {
								bitmaps[i] = null;
							}
						}
						isCleaning = false;
					}
				}).start();
			}
		}
	}

	private void onScrollUp(int top, int bottom) {
		cleanBitmapCache(false, top, bottom);
	}

	private void onScrollDown(int top, int bottom) {
		cleanBitmapCache(true, top, bottom);
	}

	/**
	 * Acts only when scrolling comes to rest, comparing the first visible row with the previous
	 * one to choose which side to trim. Trimming happens only if the caller attaches this through
	 * getOnScrollListener.
	 */
	private AbsListView.OnScrollListener onScollListener = new AbsListView.OnScrollListener() {
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			ListView cur = (ListView) view;
			switch (scrollState) {
			case SCROLL_STATE_FLING:

				break;
			case SCROLL_STATE_IDLE:
				int top = cur.getFirstVisiblePosition();
				int bottom = cur.getLastVisiblePosition();

				if (top > mLastFirstVisibleItem) {
					onScrollDown(top, bottom);
				} else if (top < mLastFirstVisibleItem) {
					onScrollUp(top, bottom);
				}

				mLastFirstVisibleItem = top;

				break;
			case SCROLL_STATE_TOUCH_SCROLL:
				break;
			}
		}

		@Override
		public void onScroll(final AbsListView view, final int firstVisibleItem, final int visibleItemCount, final int totalItemCount) {

		}
	};

	public AbsListView.OnScrollListener getOnScrollListener() {
		return onScollListener;
	}

	/**
	 * Releases every array. Afterwards getCount returns 0 in the cached and bookmark cases because
	 * of its null check.
	 */
	public void cleanVariables() {
		listBitmap = null;
		listTranscription = null;
		listTranslation = null;
		data = null;
	}
}
