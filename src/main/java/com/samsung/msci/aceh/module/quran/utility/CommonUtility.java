/*
 * Static helpers for the Quran module that pick a storage root, keep a per-verse object cache on
 * disk, build surah metadata from string-array resources and track deleted bookmarks in
 * preferences. The static storages array is shared state: getStoragePath(context, true) or
 * setStorages fills it, and isRemovableStorageAvailable and isInstalledOnSDCard read it, so both
 * report false until it has been set. Cache files live under <primary
 * storage>/Salaam/.quran/data/<folder>/<surahId>/<ayah>; saveObject writes them and getObject
 * reads them back. The surah readers all go through getSurahInfo, whose mode decides whether
 * availability is skipped, read from preferences or recomputed from files and stored.
 */
package com.samsung.msci.aceh.module.quran.utility;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.samsung.islamicservicessdk.IslamicServices;
import com.samsung.msci.aceh.module.quran.R;
import com.samsung.msci.aceh.features.quran.data.utils.VerseData;
import com.samsung.msci.aceh.module.quran.model.QuranDownloadModel;
import com.samsung.msci.aceh.module.quran.model.QuranModel;
import com.samsung.msci.aceh.module.quran.model.QuranVerseCacheModel;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CommonUtility {
    /**
     * Bytes in one megabyte (1024 * 1024), used to turn a byte count into whole megabytes with
     * truncation.
     */
    private static final long SIZE_MB = 1048576L;
    public static AlertDialog dialog;
    /**
     * Volumes from Context.getExternalFilesDirs: index 0 is the primary volume and index 1, when
     * present and non-null, is taken as the removable card.
     */
    public static File[] storages;

    /**
     * All members are static, so the private constructor blocks instantiation.
     */
    private CommonUtility() {
    }

    /**
     * Reports full when fewer than 10 MB are free on the chosen storage path. Example: 2000 free
     * blocks of 4096 bytes is 8,192,000 bytes, which is 7 MB, so the result is true. Any
     * exception, for instance StatFs on a path that does not exist, makes the result false,
     * meaning "not full".
     */
    public static boolean isExternalSpaceFull(Context context) {
        try {
            StatFs statFs = new StatFs(getStoragePath(context));
            // Reload available blocks
            statFs.restat(getStoragePath(context));
            long availableBlocks = statFs.getAvailableBlocks();
            long blockSize = (long) statFs.getBlockSize();
            // Multiplying in long before dividing keeps large volumes from overflowing and
            // truncates only once.
            long availMegs = (availableBlocks * blockSize) / SIZE_MB;
            Log.d("STORAGE", "Available: " + availMegs);
            return availMegs < 10L;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    public static void setStorages(File[] files) {
        storages = files;
    }

    public static boolean isRemovableStorageAvailable() {
        // getExternalFilesDirs can return null entries for volumes that are not mounted, so the
        // second entry is checked as well as the length.
        return storages != null && storages.length > 1 && storages[1] != null;
    }

    /**
     * Returns a new stream to an empty file, deleting any existing one or creating missing parent
     * directories first. A failed delete or mkdirs is reported as FileNotFoundException without a
     * message, the same type the stream constructor throws. The caller owns the stream and must
     * close it.
     */
    public static FileOutputStream replaceFile(File file) throws FileNotFoundException {
        File eParent;
        if (file.exists()) {
            if (!file.delete()) {
                throw new FileNotFoundException();
            }
        } else if (file.getParentFile() != null) {
            eParent = file.getParentFile();
            if (!eParent.exists()) {
                if (!eParent.mkdirs()) {
                    throw new FileNotFoundException();
                }
            }
        }

        return new FileOutputStream(file);
    }

    /**
     * With length > 0 the directory must hold exactly that many entries; with length <= 0 it must
     * hold at least one. Example: a directory with 3 entries gives true for 3 and 0, and false for
     * 2. A plain file lists as null, so it gives false.
     */
    public static final boolean isPathHasContent(File path, int length) {
        if (path != null && path.exists()) {
            String[] list = path.list();
            if (list != null) {
                if (length > 0) {
                    // The length parameter is reused here as a 1/0 flag for the result.
                    length = length == list.length ? 1 : 0;
                } else {
                    length = list.length > 0 ? 1 : 0;
                }

                if (length != 0) {
                    return true;
                }
            }
        }

        return false;
    }

    public static final JSONArray getBookmarkJSONArray(String value, Long date) {
        // The value is placed into the JSON text without escaping, so a value containing a double
        // quote makes parsing fail and null is returned. A null date becomes JSON null.
        String bookmark = "[{\"bookmark_value\":\"" + value + "\",\"created_on\":" + date + "}]";
        try {
            return new JSONArray(bookmark);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Wraps each string of the input into an object {"bookmark_value": ...}. On any exception,
     * including a null input, the entries converted so far are returned, and otherwise the result
     * is an empty array.
     */
    public static final JSONArray getDeletedBookmarksJSON(JSONArray bookmarksArray) {
        JSONArray result = new JSONArray();

        try {
            int i = 0;
            while (true) {
                if (i < bookmarksArray.length()) {
                    JSONObject bookmarkJSON = new JSONObject();
                    bookmarkJSON.put("bookmark_value", bookmarksArray.getString(i));
                    result.put(bookmarkJSON);

                    ++i;
                    continue;
                }
                break;
            }
        } catch (Exception ex) {
        }

        return result;
    }

    public static boolean checkInternetConnection(Context context) {
        boolean active = false;
        if (context != null) {
            ConnectivityManager conMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // True only when an active network exists and reports both available and connected. A
            // null context gives false.
            if (conMgr.getActiveNetworkInfo() != null && conMgr.getActiveNetworkInfo().isAvailable()
                    && conMgr.getActiveNetworkInfo().isConnected()) {
                active = true;
            }
        }
        return active;
    }

    /**
     * The path is always built on the primary storage root, because getStoragePath is called with
     * useSdcard false. Example: content type 2 with language "en" and surah 36 gives
     * <root>/Salaam/.quran/data/translation/en/36. A content type outside 0 to 2 gives "", which
     * callers treat as "no cache".
     */
    private static String getCachePath(Context context, int surahId, int contentType) {
        String surahPath;
        String currentLanguage = Factory.getInstance().getCurrentLanguage(context);
        String format = getStoragePath(context, false) + "/Salaam/.quran/data/%s/%d";
        switch (contentType) {
            case 0:
                surahPath = String.format(format, getCacheFolderByContentType(0, currentLanguage), surahId);
                break;
            case 1:
            case 2:
                surahPath = String.format(format, getCacheFolderByContentType(contentType, currentLanguage), surahId);
                break;
            default:
                surahPath = "";
        }

        return surahPath;
    }

    /**
     * Always returns null, so callers can write stream = close(stream). A failure while closing is
     * ignored.
     */
    public static InputStream close(InputStream in) {
        if (in != null) {
            try {
                in.close();
            } catch (IOException e) {
                ;
            }
        }

        return null;
    }

    /**
     * Flushes, then closes, and ignores a failure at either step; it returns null for the same
     * assignment idiom as the InputStream overload.
     */
    public static OutputStream close(OutputStream out) {
        if (out != null) {
            try {
                out.flush();
            } catch (IOException e) {
                ;
            }

            try {
                out.close();
            } catch (IOException e) {
                ;
            }
        }

        return null;
    }

    /**
     * Serializes the model to <cache path>/<ayahNum>, replacing any earlier file, and returns
     * true. It returns false without writing when the content type has no cache folder. Errors are
     * rethrown as new exceptions without the original message or cause.
     */
    public static boolean saveObject(Context context, QuranVerseCacheModel qvcm, int surahId, int ayahNum, int contentType) throws FileNotFoundException, IOException {
        String path = getCachePath(context, surahId, contentType);
        Log.d("QURAN_ZIP", "cache: " + path);
        if (!"".equals(path)) {
            OutputStream fos = null;
            ObjectOutputStream oos = null;
            try {
                File suspendFile = new File(path);
                File suspendObject = new File(suspendFile.getAbsolutePath(), String.valueOf(ayahNum));
                Log.d("QURAN_ZIP", "suspendFile: " + suspendObject.getPath());
                // replaceFile creates the surah directory chain on the first write to it.
                fos = replaceFile(suspendObject);
                oos = new ObjectOutputStream(fos);
                oos.writeObject(qvcm);
                oos.flush();
            } catch (FileNotFoundException fnfe) {
                Log.d("QURAN_ZIP", "replace failed 1");
                throw new FileNotFoundException();
            } catch (IOException ioe) {
                Log.d("QURAN_ZIP", "replace failed 1");
                throw new IOException();
            } finally {
                if (oos != null) {
                    Log.d("QURAN_ZIP", "replace success 1");
                    try {
                        oos.flush();
                    } catch (IOException ioe) {
                        Log.e("CommonUtility", ioe.getMessage());
                    }
                }
                // The object stream was flushed above, so its buffered bytes reach the file stream
                // before that stream is closed here.
                fos = close(fos);
                if (oos != null) {
                    oos.close();
                }
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns the cached model for the verse, or null when the content type has no folder, the
     * file is missing, memory runs out or reading fails. A ClassCastException means the file holds
     * the older VerseData type, which is read again through compatibilityGetObject.
     */
    public static QuranVerseCacheModel getObject(Context context, int surah, int ayah, int idx) {
        String path = getCachePath(context, surah, idx);
        QuranVerseCacheModel result = null;
        if (!"".equals(path)) {
            File object = new File(path, String.valueOf(ayah));
            if (object.exists()) {
                FileInputStream fis = null;
                ObjectInputStream ois = null;
                try {
                    fis = new FileInputStream(object);
                    ois = new ObjectInputStream(fis);
                    result = (QuranVerseCacheModel) ois.readObject();
                } catch (OutOfMemoryError oom) {
                } catch (ClassCastException cce) {
                    // Cache written in the older format
                    result = compatibilityGetObject(object, surah, ayah);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Both closes share one try, so if closing the file stream throws, the object
                    // stream is not closed; the error is ignored.
                    try {
                        if (fis != null) {
                            fis.close();
                        }
                        if (ois != null) {
                            ois.close();
                        }
                    } catch (Exception ie) {
                    }
                }
            }
        }
        return result;
    }

    /**
     * Reopens the file, reads it as VerseData and copies its bytes and text into a new model keyed
     * by surah and ayah. Returns null on any failure. The file is not rewritten in the newer
     * format, so later reads of it take this path again.
     */
    private static QuranVerseCacheModel compatibilityGetObject(File path, int surah, int ayah) {
        QuranVerseCacheModel result = null;
        FileInputStream fis = null;
        ObjectInputStream ois = null;

        try {
            fis = new FileInputStream(path);
            ois = new ObjectInputStream(fis);
            VerseData cache = (VerseData) ois.readObject();
            result = new QuranVerseCacheModel(surah, ayah);
            result.setDataByte(cache.getDataByte());
            result.setDataText(cache.getDataText());
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (fis != null) {
                    fis.close();
                }
                if (ois != null) {
                    ois.close();
                }
            } catch (Exception ie) {
            }
        }
        return result;
    }

    /**
     * Only content type 0 ("arabic") is shared across languages. Types 1 and 2 get a language
     * subfolder, and any other type gives "".
     */
    private static String getCacheFolderByContentType(int contentType, String language) {
        String result;
        switch (contentType) {
            case 0:
                result = "arabic";
                break;
            case 1:
                result = String.format("%s/%s", "transcription", language);
                break;
            case 2:
                result = String.format("%s/%s", "translation", language);
                break;
            default:
                result = "";
        }

        return result;
    }

    public static String getBaseURL(Context context) {
        // A new IslamicServices instance is made on every call to obtain the CDN base URL.
        IslamicServices islamicServices = new IslamicServices(context);
        return islamicServices.getUrlBasedCdn();
    }

    public static boolean isExternalStorageAvailable() {
        // Only full read-write mounting counts; a read-only mount gives false.
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    // Surah
    public static QuranModel getSurahName(int surahNumber, Context context) {
        // Builds one surah with its name but skips availability (mode -1).
        return getSurahInfo(surahNumber, null, true, -1, context);
    }

    /**
     * Fills the list with every surah, names included, without availability.
     */
    public static ArrayList<QuranModel> getSurahNames(Context context) {
        ArrayList<QuranModel> result = new ArrayList();
        getSurahInfo(0, result, true, -1, context);
        return result;
    }

    public static ArrayList<QuranModel> getSurahAvailable(boolean onlyDownloaded, Context context) {
        ArrayList<QuranModel> result = new ArrayList();
        // onlyDownloaded true selects mode 0, which reads the stored flags. false selects mode 1,
        // which recomputes availability from files and stores the flags.
        getSurahInfo(0, result, true, !onlyDownloaded ? 1 : 0, context);
        return result;
    }

    public static String getSurahTotalVerse(Context context, int surah_id) {
        // An id outside the resource array makes getSurahInfo throw, so the null branch does not
        // cover bad ids.
        QuranModel result = getSurahInfo(surah_id, null, false, -1, context);
        return result != null ? result.getSurahLastVerse() : null;
    }

    public static String getReciterName(Context context) {
        return getReciterInfo(2, context);
    }

    public static String getReciterPath(Context context) {
        return getReciterInfo(1, context);
    }

    /**
     * Each reciter resource entry is split on ';'. Field 0 is compared case-insensitively with the
     * setting_reciter preference, field 1 is returned as the path and field 2 as the name. When no
     * entry matches, the result is "".
     */
    private static String getReciterInfo(int index, Context context) {
        String result = "";
        String currentReciter = PreferenceUtility.getInstance().loadDataString(context, "setting_reciter");
        String[] reciters = context.getResources().getStringArray(R.array.quran_reciter);

        for (int i = 0; i < reciters.length; i++) {
            String[] reciter = reciters[i].split(";");
            // String.valueOf turns a null preference into "null", which then matches no entry
            // unless an id equals "null".
            if (reciter[0].equalsIgnoreCase(String.valueOf(currentReciter))) {
                result = reciter[index];
                break;
            }
        }

        return result;
    }

    public static void setIsSyncAllBookmarks(Context context, boolean synced) {
        // Stores whether every bookmark has been synchronized, under the isSyncAllBookmark key.
        PreferenceUtility.getInstance().saveData(context, "isSyncAllBookmark", Boolean.valueOf(synced));
    }

    public static boolean getIsSyncAllBookmarks(Context context) {
        return PreferenceUtility.getInstance().getDataBoolean(context, "isSyncAllBookmark");
    }

    // For Audio
    public static List<QuranDownloadModel> getListValidateAudioPath(Context context, int surahId) {
        // Audio check: the reciter path is passed and media_dir is null.
        return CommonUtility.getListValidatePath(CommonUtility.getSurahInfo(surahId, null, false, -1, context), Factory.getInstance().getCurrentLanguage(context),
                CommonUtility.getReciterPath(context), null);
    }

    // For Ayah (Arabic, Transcription, Translation)
    public static List<QuranDownloadModel> getListValidatePath(Context context, int surahId) {
        // Verse-text check: through the overload below, reciterPath is null and media_dir is the
        // primary storage root.
        return CommonUtility.getListValidatePath(CommonUtility.getSurahInfo(surahId, null, false, -1, context), context);
    }

    public static List<QuranDownloadModel> getListValidatePath(QuranModel surah, String currentLanguage, String reciterPath, String media_dir) {
        ArrayList<QuranDownloadModel> result = new ArrayList();
        // QuranModel.computeAvailability fills the result list; this method only supplies the list
        // and returns it.
        surah.computeAvailability(currentLanguage, reciterPath, media_dir, result);
        return result;
    }

    public static List<QuranDownloadModel> getListValidatePath(QuranModel surah, Context context) {
        String currentLanguage = Factory.getInstance().getCurrentLanguage(context);
        String media_dir = getStoragePath(context, false);
        Log.d("QURAN_DOWNLOAD", "getListValidatePath(QuranModel model, Context context) - SDCard path: " + media_dir);
        return CommonUtility.getListValidatePath(surah, currentLanguage, null, media_dir);
    }

    /**
     * Each ';' entry keeps its fields, but field 1 is lowercased and stripped to ASCII letters,
     * digits and '.'. Example: "1;Al-Fātiḥah;x" becomes "1;alftiah;x". Each entry is followed by
     * an item separator, so the output starts with a closing and opening tag pair and ends with an
     * opening tag. An entry with fewer than two fields throws ArrayIndexOutOfBoundsException.
     */
    public static StringBuilder simplifySearchKey(String[] surahNames) {
        StringBuilder fileContent = new StringBuilder("</item>\r\n\t\t<item>");
        for (int i = 0; i < surahNames.length; i++) {
            String[] surahName = surahNames[i].split(";");
            surahName[1] = simplifySearchKey(new StringBuilder(surahName[1].toLowerCase()));
            for (int j = 0; j < surahName.length; j++) {
                fileContent.append(surahName[j]);
                fileContent.append(";");
            }
            // Removes the ';' left after the last field of the entry.
            fileContent.setLength(fileContent.length() - 1);
            fileContent.append("</item>\r\n\t\t<item>");
        }

        return fileContent;
    }

    public static String simplifySearchKey(StringBuilder surahName) {
        // Keep only '.', digits and ASCII letters
        int len = surahName.length();
        // Scanning from the end means a deletion only shifts characters that have already been
        // checked.
        while (len > 0) {
            char ch = surahName.charAt(--len);
            if (ch == '.')
                continue;
            // The first two tests keep characters in '0'..'z'. The last two drop the gaps between
            // '9' and 'A' and between 'Z' and 'a'. Example: '_' falls between 'Z' and 'a' and is
            // deleted, so "Ya_Sin" becomes "YaSin".
            if (!('z' >= ch && '0' <= ch && (('9' >= ch || 'A' <= ch) && ('Z' >= ch || 'a' <= ch)))) {
                surahName.deleteCharAt(len);
            }
        }

        return surahName.toString();
    }

    /**
     * @param index       1-based surah number, used when availableSS is null
     * @param availableSS list filled with every surah; when null only the surah at 'index' is returned
     * @param mode        -1 to skip availability, 0 to read it from preferences, 1 to compute it
     */
    public static QuranModel getSurahInfo(int index, ArrayList<QuranModel> availableSS,
                                          boolean getNameWithTranscription, int mode, Context context) {
        // When a list is given, every row is added and null is returned; otherwise the requested
        // surah is returned on the first pass through the loop.
        boolean all = availableSS != null;
        Resources res = context.getResources();
        SharedPreferences.Editor editor = null;

        String currentLanguage = null;
        String media_dir = null;
        String key = null;
        String reciterPath = null;

        switch (mode) {
            case -1:
                break;

            case 0:
                currentLanguage = Factory.getInstance().getCurrentLanguage(context);
                key = "aceh_quran_availability_of_surah_" + currentLanguage + "_";
                break;

            case 1:
                currentLanguage = Factory.getInstance().getCurrentLanguage(context);
                media_dir = getStoragePath(context, false);
                reciterPath = getReciterPath(context);
                // The editor exists only when all rows are processed, so recomputing a single
                // surah in mode 1 does not store its flag.
                if (all) {
                    editor = PreferenceUtility.getInstance().getEditor(context);
                    key = "aceh_quran_availability_of_surah_" + currentLanguage + "_";
                }
                break;
        }

        // Called once per invocation, before any QuranModel is built.
        QuranDownloadModel.initConstantsForContext(context);
        String[] suraInfoArray = res.getStringArray(R.array.quran_surah_info);
        String[] suraNamesArray = getNameWithTranscription ? res.getStringArray(R.array.quran_surah_label) : null;

        // single surah: check that the row matches the requested number
        if (!all) {
            // Converts the 1-based number to a row index. Example: index 2 reads row 1, whose
            // first field must be "2", or ArrayIndexOutOfBoundsException(-1) is thrown. An index
            // of 0 or past the end fails at the array access itself.
            index -= 1;
            if (!trimAndSplitBy(";", suraInfoArray[index])[0].equals(index + 1 + "")) {
                throw new ArrayIndexOutOfBoundsException(-1);
            }
        } else {
            index = 0;
        }

        for (int i = index; i < suraInfoArray.length; i++) {
            QuranModel surah = new QuranModel(context);
            surah.computeInfo(trimAndSplitBy(";", suraInfoArray[i]), res);
            if (getNameWithTranscription) {
                // The label array is indexed by the same row as the info array, so both resources
                // must list surahs in the same order.
                surah.computeName(trimAndSplitBy(";", suraNamesArray[i]));
            }

            switch (mode) {
                case 0:
                    // Preferences store the negation of availability, so a stored true means the
                    // surah is not available; it is negated back here.
                    surah.setAvailable(!PreferenceUtility.getInstance().loadDataBoolean(context, key + surah.getSurahId()));
                    break;
                case 1:
                    surah.computeAvailability(currentLanguage, reciterPath, media_dir, null);
                    if (editor != null) {
                        // Stores !isAvailable, matching the negated read in mode 0.
                        editor.putBoolean(key + surah.getSurahId(), !surah.isAvailable());
                    }
                    break;
            }

            if (!all) {
                return surah;
            } else {
                availableSS.add(surah);
            }
        }

        if (editor != null) {
            // All flags from mode 1 are written in one synchronous commit after the loop.
            editor.commit();
        }
        return null;
    }

    private static final String[] trimAndSplitBy(String delimiter, String str) {
        // String.split treats the delimiter as a regular expression and drops trailing empty
        // fields. Example: "1;a;;" gives ["1", "a"].
        return str.split(delimiter);
    }

    public static Toast showToastInfo(Context context, String infoText, int toastDuration) {
        Resources res = context.getResources();
        float returnOneTextSize = res.getDimension(R.dimen.quran_toast_textsize);
        // The dimension is in pixels; dividing by density gives dp, and the value is applied as
        // DIP, so the on-screen size stays the same. Example: 42 px at density 3.0 gives 14. The
        // int cast truncates.
        int textSize = (int) (returnOneTextSize / res.getDisplayMetrics().density);
        Toast toast = Toast.makeText(context, infoText, toastDuration);
        try {
            // retrieve info text view
            TextView infoTextView = (TextView) ((LinearLayout) toast.getView()).getChildAt(0);
            infoTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
            // change text typeface
            Typeface font = Typeface.createFromAsset(context.getAssets(),
                    "fonts/Roboto-Medium.ttf");
            infoTextView.setTypeface(font);
            toast.show();
        } catch (Exception exception) {
            // a text toast has no view to restyle (API 30 and later): shown as it is
            toast.show();
        }

        // The toast has already been shown when it is returned.
        return toast;
    }

    public static boolean isDataConnected(Context context) {
        // Same result as checkInternetConnection.
        return checkInternetConnection(context);
    }

    public static void setDefaultSetting(final Context context) {
        // First Time Install
        if (PreferenceUtility.getInstance().loadDataBoolean(context, "aceh_quran_firsttime") == true) {
            PreferenceUtility.getInstance().saveData(context, "aceh_quran_firsttime", Boolean.valueOf(false));
            String langSetting = Factory.getInstance().getCurrentLanguageFromOpenAPI(context);
            PreferenceUtility.getInstance().saveData(context, "setting_language", langSetting);
            PreferenceUtility.getInstance().saveData(context, "setting_textsize", "M");
            PreferenceUtility.getInstance().saveData(context, "aceh_quran_translation", Boolean.valueOf(true));
            PreferenceUtility.getInstance().saveData(context, "aceh_quran_transcription", Boolean.valueOf(true));
            PreferenceUtility.getInstance().saveData(context, "setting_reciter", "1");
        }
    }

    /**
     * Returns [width, height] in pixels. A null activity is caught and gives an empty list, so
     * callers must check the size before indexing.
     */
    public static ArrayList<Integer> getWidthAndHeight(Activity activity) {
        ArrayList result = new ArrayList();
        try {
            DisplayMetrics metrics = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
            int width = metrics.widthPixels;
            int height = metrics.heightPixels;
            result.add(width);
            result.add(height);
        } catch (NullPointerException npe) {
            Log.e("DEBUG",
                    " getWidthAndHeight(Activity activity) : please check your input parameter !!!");
        }

        return result;
    }

    public static String getDensity(Activity activity, int width, int height) {
        // Both sides of the non-short-circuit | are evaluated, and either dimension being negative
        // throws. The dimensions are used only in the log text.
        if (width < 0 | height < 0)
            throw new IllegalArgumentException();
        String desc = "unknown";
        try {
            int densityDpi = activity.getResources().getDisplayMetrics().densityDpi;
            // Densities other than the five listed buckets, such as 420 dpi or xxxhdpi, return
            // "unknown".
            switch (densityDpi) {
                case DisplayMetrics.DENSITY_XHIGH:
                    desc = "xhdpi";
                    Log.d("DEBUG", width + "x" + height + " : " + desc);
                    break;
                case DisplayMetrics.DENSITY_HIGH:
                    desc = "hdpi";
                    Log.d("DEBUG", width + "x" + height + " : " + desc);
                    break;
                case DisplayMetrics.DENSITY_MEDIUM:
                    desc = "mdpi";
                    Log.d("DEBUG", width + "x" + height + " : " + desc);
                    break;
                case DisplayMetrics.DENSITY_LOW:
                    desc = "ldpi";
                    Log.d("DEBUG", width + "x" + height + " : " + desc);
                    break;
                case DisplayMetrics.DENSITY_XXHIGH:
                    desc = "xxhdpi";
                    Log.d("DEBUG", width + "x" + height + " : " + desc);
                    break;
            }
        } catch (NullPointerException npe) {
            Log.e("DEBUG",
                    "getDensity(Activity activity, int width, int height) : please check your input parameter !!!");
        }

        return desc;
    }

    /**
     * Add deleted bookmark to preference
     *
     * @param context
     * @param bookmarkValue
     */
    public static void addDeletedBookmark(Context context, String bookmarkValue) {
        // The list is kept as a JSON array string under deletedBookmarkList. A value already
        // present, compared case-insensitively, is not added again, and the value is stored in its
        // original case. If the stored text cannot be parsed, the exception is swallowed and
        // nothing is saved.
        if (context != null && bookmarkValue != null) {
            String previousDeletedData = PreferenceUtility.getInstance()
                    .loadDataString(context, "deletedBookmarkList");
            try {
                if (previousDeletedData != null) {
                    JSONArray previousDeletedDataJSON = new JSONArray(previousDeletedData);
                    boolean isAlreadyExist = false;
                    for (int i = 0; i < previousDeletedDataJSON.length(); i++) {
                        if (previousDeletedDataJSON.getString(i).toLowerCase()
                                .equals(bookmarkValue.toLowerCase())) {
                            isAlreadyExist = true;
                            break;
                        }
                    }

                    if (!isAlreadyExist) {
                        previousDeletedDataJSON.put(bookmarkValue);
                        PreferenceUtility.getInstance().saveData(context, "deletedBookmarkList",
                                previousDeletedDataJSON.toString());
                    }
                } else {
                    JSONArray previousDeletedDataJSON = new JSONArray();
                    previousDeletedDataJSON.put(bookmarkValue);
                    PreferenceUtility.getInstance().saveData(context, "deletedBookmarkList",
                            previousDeletedDataJSON.toString());
                }
            } catch (Exception e) {
                ;
            }
        }
    }

    /**
     * Remove deleted bookmark from preference
     *
     * @param context
     * @param bookmarkValue
     */
    public static void removeDeletedBookmark(Context context, String bookmarkValue) {
        // Entries matching the value case-insensitively are removed, and the array is saved back
        // even when nothing matched. When the preference is absent, nothing is written.
        if (context != null && bookmarkValue != null) {
            String previousDeletedData = PreferenceUtility.getInstance()
                    .loadDataString(context, "deletedBookmarkList");
            try {
                JSONArray previousDeletedDataJSON = null;
                if (previousDeletedData != null) {
                    previousDeletedDataJSON = new JSONArray(previousDeletedData);
                    for (int i = 0; i < previousDeletedDataJSON.length(); i++) {
                        if (previousDeletedDataJSON.getString(i).toLowerCase()
                                .equals(bookmarkValue.toLowerCase())) {
                            previousDeletedDataJSON.remove(i);
                        }
                    }

                    PreferenceUtility.getInstance().saveData(context, "deletedBookmarkList",
                            previousDeletedDataJSON.toString());
                }
            } catch (Exception e) {
                ;
            }
        }
    }

    public static boolean isInstalledOnSDCard(Context context) {
        // The && short-circuits, so the saving preference is read only when a removable volume is
        // already known from storages.
        return isRemovableStorageAvailable() &&
                PreferenceUtility.getInstance().loadDataString(context, "setting_saving").equals(
                        context.getString(R.string.quran_audio_saving_external));

    }

    public static String getStoragePath(Context context) {
        // The saving setting decides between the removable volume and the primary root.
        return getStoragePath(context, isInstalledOnSDCard(context));
    }

    public static String getStoragePath(Context context, boolean useSdcard) {
        // Before Android P the base is the external storage root; from P on it is the app-specific
        // files folder. Both forms end with '/'.
        String result = Build.VERSION.SDK_INT < Build.VERSION_CODES.P ? Environment.getExternalStorageDirectory().getPath() + "/" :
                Environment.getExternalStorageDirectory().getPath() + "/Android/data/com.samsung.msci.aceh/files/";

        if (useSdcard) {
            // Calling getExternalFilesDirs refreshes the shared storages array before it is
            // checked.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                setStorages(context.getExternalFilesDirs(null));
            }

            if (isRemovableStorageAvailable()) {
                // The removable path has no trailing '/'. When no card is present, the primary
                // path above is kept.
                result = storages[1].getPath();
            }
        }

        return result;
    }

    public static File getFile(String path) {
        // A relative path is resolved against the process working directory.
        return new File(path).getAbsoluteFile();
    }

    public static String getStorageSetting(Context context) {
        return PreferenceUtility.getInstance().loadDataString(context, "setting_saving");
    }

    public static boolean isMigrating(Context context) {
        Log.d("MIGRATE", "Android SDK: " + android.os.Build.VERSION.SDK_INT);
        // Below Android P this always returns false. From P on, it returns true when the Salaam
        // folder exists at the external storage root; the "test" child only serves to reach that
        // parent. An exception during the check gives false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            try {
                File dir = new File(Environment.getExternalStorageDirectory().getPath() + "/Salaam/test");
                dir = dir.getParentFile();
                if (dir.exists() && dir.isDirectory()) {
                    Log.d("MIGRATE", "Success to access salaam root: " + dir.getAbsolutePath());
                    return true;
                }
            } catch (Exception e) {
                Log.d("MIGRATE", "Failed to access salaam root!");
                return false;
            }
        }

        return false;
    }

    /**
     * Counts files and directories recursively, with each directory counted once plus its
     * contents. Example: a folder holding one file and one subfolder with two files gives 1 + (1 +
     * 2) = 4. A folder that cannot be listed counts 0.
     */
    public static int getFilesCount(File file) {
        int count = 0;
        File[] fileList = file.listFiles();
        if (fileList != null) {
            for (File f : fileList) {
                if (f.isDirectory()) {
                    Log.d("MIGRATE", "Directory: " + f.getAbsolutePath());
                    count += (1 + CommonUtility.getFilesCount(f));
                } else {
                    Log.d("MIGRATE", "File: " + f.getAbsolutePath());
                    ++count;
                }
            }
        }

        return count;
    }

    public static boolean isSuraWithAdditionalBismillah(int suraId) {
        // True for every id except 1 and 9, including ids outside the surah range.
        return suraId != 1 && suraId != 9;
    }
}
