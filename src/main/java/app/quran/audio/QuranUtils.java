/*
 * Static helpers for the Quran audio feature: they read reciter and language settings through the
 * shared LastReadStore preferences, choose the folder where audio is saved, parse the surah
 * resource arrays into QuranModel objects and show a download prompt on MainActivity.
 * getAudioPath, isExternalSaving and getStorageDir share the static externalDirs array, which
 * getStorageDir refills through setExternalDirs only when external storage is requested, so
 * isExternalSaving reports false until that array has been set. loadSurahInfo is the central
 * parser: getSurah and loadAllSurahs call it with flag -1, while flags 0 and 1 read or write
 * per-language cached availability.
 */
package app.quran.audio;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.samsung.msci.aceh.R;
import com.samsung.msci.aceh.features.main.presentation.main.MainActivity;
import com.samsung.msci.aceh.features.quran.data.model.AudioItem;
import com.samsung.msci.aceh.features.quran.data.model.QuranModel;

import androidx.core.util.TypedValueCompat;
import apiconfig.LanguageHelper;
import repository.SurahRepository;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public abstract class QuranUtils {

    /**
     * Shared mutable state; null or a single entry means no secondary storage, since
     * isExternalStorageAvailable needs a non-null index 1.
     */
    public static File[] externalDirs;

    public static String getLanguage(Context context) {
        return new LanguageHelper(context).getLanguageCode();
    }

    /**
     * Field 1 of the matching reciter entry, or an empty string when no entry matches.
     */
    public static String getReciterName(Context context) {
        return getReciterField(1, context);
    }

    /**
     * Only checks that the file exists in the internal files folder, not what it contains.
     */
    public static boolean hasDatabase(Context context) {
        File databaseFile = new File(context.getFilesDir(),"quranv3.db");
        return databaseFile.exists();
    }

    /**
     * A positive size demands an exact entry count, while zero or less demands at least one entry;
     * a folder of 3 entries passes for size 3 or 0 but fails for 2. A missing path, or one that
     * list cannot read (null), gives false.
     */
    public static final boolean hasFileCount(File file, int size) {
        if (file != null && file.exists()) {
            String[] result = file.list();
            if (result != null) {
                return size > 0 && result.length == size || (size <= 0 && result.length > 0);
            }
        }
        return false;
    }

    /**
     * Always returns null so callers can write stream = closeQuietly(stream) and drop the
     * reference; close failures are swallowed.
     */
    public static InputStream closeQuietly(InputStream inputStream) {
        if (inputStream != null) {
            try {
                inputStream.close();
            } catch(IOException iOException) {
            }
        }
        return null;
    }

    /**
     * Flush and close sit in separate try blocks so a failed flush still lets close run; like
     * closeQuietly it returns null for reassignment.
     */
    public static OutputStream flushAndClose(OutputStream outputStream) {
        if (outputStream != null) {
            try {
                outputStream.flush();
            } catch (IOException ignored) {
            }
            try {
                outputStream.close();
            } catch (IOException ignored) {
            }
        }
        return null;
    }

    /**
     * The first-run flag counts as true when unset, so defaults are written once; clearing it
     * first keeps later calls from overwriting settings the user changed.
     */
    public static void initDefaults(Context context) {
        if (getPrefs().getBooleanOrTrue(context, "aceh_quran_firsttime")) {
            getPrefs().putBoolean(context, "aceh_quran_firsttime", false);
            getPrefs().putString(context, "setting_language", AppFactory.getInstance().getLanguageCode(context));
            getPrefs().putString(context, "setting_textsize", "M");
            getPrefs().putBoolean(context, "aceh_quran_translation", true);
            getPrefs().putBoolean(context, "aceh_quran_transcription", true);
            getPrefs().putString(context, "setting_reciter", "1");
        }
    }

    public static boolean isRegularType(int type) {
        // Types 1 and 9 are the only non-regular values; every other int, negatives included,
        // counts as regular.
        return type != 1 && type != 9;
    }

    public static String[] splitBy(String token, String srcText) {
        // String.split treats token as a regular expression and drops trailing empty fields, so
        // characters such as '.' or '|' would need escaping.
        return srcText.split(token);
    }

    //Returns the given field of the selected reciter's entry in the reciter array,
    //or an empty string if no entry matches the stored reciter key.
    public static String getReciterField(int reciterType, Context context) {
        String value = "";
        String reciterCode = getPrefs().getString(context, "setting_reciter");
        String[] reciterValues = context.getResources().getStringArray(R.array.quran_reciter);
        for (int i = 0; i < reciterValues.length; i++) {
            String[] reciterSplited = splitBy(";", reciterValues[i]);
            // Field 0 of each entry is its key, compared case-insensitively with the stored
            // reciter; reciterType then indexes the same split, so an entry "1;Name" with reciter
            // "1" and reciterType 1 yields "Name", and an index past the last field throws.
            if (reciterSplited[0].equalsIgnoreCase(String.valueOf(reciterCode))) {
                value = reciterSplited[reciterType];
                break;
            }
        }
        return value;
    }

    public static List getSurahVerses(Context context, int surahNumber) {
        // surahNumber is 1-based, so surah 1 reads index 0 of the repository list; the null folder
        // is passed on as the local folder.
        QuranModel surah = (QuranModel) new SurahRepository(context).getSurahs().get(surahNumber - 1);
        String language = AppFactory.getInstance().getLanguage(context);
        String reciter = QuranUtils.getReciterName(context);
        return collectVerses(surah,language,reciter,null);
    }

    public static List collectVerses(QuranModel surah, String language, String reciter, String localFolder) {
        ArrayList result = new ArrayList<>();
        // computeAvailability fills the supplied list as an output parameter, and that list is
        // returned.
        surah.computeAvailability(language, reciter, localFolder, result);
        return result;
    }

    /**
     * An existing file is deleted first and missing parent folders are created; either step
     * failing surfaces as FileNotFoundException before any stream opens.
     */
    public static FileOutputStream openOutputStream(File file) throws FileNotFoundException {
        if (file.exists()) {
            if (!file.delete()) {
                throw new FileNotFoundException();
            }
        } else if (file.getParentFile() != null) {
            File parent = file.getParentFile();
            if (!parent.exists() && !parent.mkdirs()) {
                throw new FileNotFoundException();
            }
        }
        return new FileOutputStream(file);
    }

    public static String getAudioPath(Context context) {
        // Follows the user's saving preference, which can only resolve to external once
        // externalDirs holds a second entry.
        return getStorageDir(context, isExternalSaving(context));
    }

    public static boolean isExternalStorageAvailable() {
        return externalDirs != null && externalDirs.length > 1 && externalDirs[1] != null;
    }

    public static String getStorageDir(Context context, boolean externalStorage) {

        // Both default paths end with '/', but the secondary-storage path taken from externalDirs
        // does not, so callers appending names must handle both forms.
        String usePath = Environment.getExternalStorageDirectory().getPath() + "/";

        // From API 28 the default moves to the app-specific folder under the external storage root
        // instead of the root itself.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            usePath = Environment.getExternalStorageDirectory().getPath() + "/Android/data/com.samsung.msci.aceh/files/";
        }

        if (externalStorage) {
            // Refreshes the shared externalDirs as a side effect, which changes what
            // isExternalStorageAvailable and isExternalSaving return afterwards.
            setExternalDirs(context.getExternalFilesDirs(null));
            //Use the second external files dir when there is one
            if (isExternalStorageAvailable()) {
                usePath = externalDirs[1].getPath();
            }
        }

        return usePath;
    }

    public static ArrayList loadSurahs(boolean isArabic, Context context) {
        // isArabic is not consulted; the repository's list is returned as is.
        return new SurahRepository(context).getSurahs();
    }

    public static QuranModel loadSurahInfo(int surahNumber, ArrayList<QuranModel> list, boolean loadAvaibility, int fromFlags, Context context) {
        // A non-null list selects full mode, parsing every surah from the first into it; a null
        // list selects single mode, returning only surahNumber.
        boolean fullLoad = list != null;
        SharedPreferences.Editor preferenceEditor = null;
        String preferenceKey = null;
        String lang = null;
        String reciter = null;
        String path = null;
        //0: read the cached availability, 1: compute the availability and cache it
        switch (fromFlags) {
            case 0:
                lang = AppFactory.getInstance().getLanguage(context);
                // Keys end with the surah number, so language "en" and surah 2 give
                // "aceh_quran_availability_of_surah_en_2".
                preferenceKey = "aceh_quran_availability_of_surah_" + lang + "_";
                break;
            case 1:
                lang = AppFactory.getInstance().getLanguage(context);
                path = getStorageDir(context, false);
                reciter = getReciterName(context);
                // The cache editor exists only in full mode, so a single-surah call with flag 1
                // computes availability without saving it.
                if (fullLoad) {
                    preferenceEditor = getPrefs().getEditor(context);
                    preferenceKey = "aceh_quran_availability_of_surah_" + lang + "_";
                }
                break;
            // Other flags, such as the -1 used by getSurah and loadAllSurahs, skip availability
            // work entirely.
            default:
        }
        AudioItem.preload(context);
        Resources quranResources = context.getResources();
        String[] info = quranResources.getStringArray(R.array.quran_surah_info);
        String[] infoSurah = null;
        if (loadAvaibility) {
            // Labels are indexed with the same i as the info rows, so this array must be at least
            // as long.
            infoSurah = quranResources.getStringArray(R.array.quran_surah_label);
        }
        int processSurahCount = 0;
        if (!fullLoad) {
            processSurahCount = surahNumber - 1;
            // Single mode checks the row's first field against the requested number: surahNumber 5
            // reads index 4 and needs its field to be "5"; a mismatch throws
            // ArrayIndexOutOfBoundsException(-1), and surahNumber 0 or past the array fails on the
            // index itself.
            if (!splitBy(";", info[processSurahCount])[0].equals(processSurahCount + 1 + "")) {
                throw new ArrayIndexOutOfBoundsException(-1);
            }
        }
        boolean editorSaved = false;
        for (int i = processSurahCount; i < info.length; i++) {
            QuranModel surahInfo = new QuranModel(context);
            surahInfo.parseSuraDetails(splitBy(";", info[i]), quranResources);
            if (loadAvaibility) {
                surahInfo.parseSuraSummary(splitBy(";", infoSurah[i]));
            }
            switch(fromFlags) {
                case 0:
                    // Reads the flag written by case 1 and inverts it, because case 1 stores true
                    // for a surah that is not downloading.
                    surahInfo.setDownloading(!getPrefs().getBoolean(context, preferenceKey + surahInfo.getSuraNumber()));
                    break;
                case 1:
                    surahInfo.computeAvailability(lang, reciter, path, null);
                    if (preferenceEditor != null) {
                        editorSaved = true;
                        preferenceEditor.putBoolean(preferenceKey + surahInfo.getSuraNumber(), !surahInfo.isDownloading());
                    }
                    break;
                default:
            }
            if (!fullLoad) {
                // Single mode returns the first parsed row, so the loop body runs once.
                return surahInfo;
            }
            list.add(surahInfo);
        }
        // commit runs only when at least one value was put, which needs flag 1 and full mode.
        if (editorSaved) {
            preferenceEditor.commit();
        }
        // In full mode the results are in the caller's list and null is returned.
        return null;
    }

    public static QuranModel getSurah(int surahNumber, Context context) {
        return loadSurahInfo(surahNumber, null, true, -1, context);
    }

    public static ArrayList loadAllSurahs(Context context) {
        ArrayList<QuranModel> allSurahs = new ArrayList();
        // The surah number 0 is ignored because a non-null list selects full mode.
        loadSurahInfo(0, allSurahs, true, -1, context);
        return allSurahs;
    }

    public static Toast showToast(Context context, String text, int duration) {
        Toast toast = Toast.makeText(context, text, duration);
        toast.show();
        return toast;
    }

    public static boolean isStorageLow(Context context) {

        boolean status = false;

        try {

            StatFs statFs = new StatFs(getAudioPath(context));
            statFs.restat(getAudioPath(context));
            // Both factors are widened to long so large volumes do not overflow int; 2,000 free
            // blocks of 4,096 bytes are 8,192,000 bytes, or 7 MiB after dividing by 1048576 and
            // truncating, which is under 10 and reported as low.
            long roomLeft = (long)statFs.getAvailableBlocks() * (long)statFs.getBlockSize() / 1048576L;

            Log.d("STORAGE", "Available: " + roomLeft);

            if (roomLeft < 10) {
                status = true;
            }

        }catch (Exception e){
            // Any failure, such as a path StatFs cannot read, is logged and leaves the result
            // false.
            e.printStackTrace();
        }

        return status;

    }

    public static boolean isExternalSaving(Context context) {
        // Secondary storage must already be recorded in externalDirs, and the preference must
        // exactly equal the external-saving label string.
        return isExternalStorageAvailable() && getPrefs().getString(context, "setting_saving").equals(context.getString(R.string.quran_audio_saving_external));
    }

    public static LastReadStore getPrefs() {
        return LastReadStore.getInstance();
    }

    public static boolean isSalaamRootAccessible(Context context){

        int SDK_INT = Build.VERSION.SDK_INT;
        Log.d("MIGRATE", "Android SDK: " + SDK_INT);

        if (SDK_INT >= 28) {

            try{

                File file = new File(Environment.getExternalStorageDirectory().getPath() + "/Salaam/test");
                // Taking the parent of the test path means the check is whether the Salaam folder
                // itself exists as a directory.
                file = file.getParentFile();
                if(file.exists() && file.isDirectory()) {
                    Log.d("MIGRATE", "Success to access salaam root: " + file.getAbsolutePath());
                    return true;
                }
                return false;

            }catch (Exception e){

                Log.d("MIGRATE", "Failed to access salaam root!");
                return false;

            }

        }else{
            // Below API 28 the folder is not checked and false is returned.
            return false;
        }
    }

    public static void setExternalDirs(File[] files){
        // Plain assignment, so the caller's array is shared; passing null makes external storage
        // count as unavailable.
        externalDirs = files;
    }

    public static void showDownloadDialog(Activity activity, int id){

        //Showing the popup
        if(!(activity instanceof MainActivity)){
            // Any other activity gets no dialog, since both buttons drive MainActivity's tabs.
            return;
        }

        MainActivity mainActivity = (MainActivity)activity;

        Dialog alertWindowDialog = new Dialog(activity);
        alertWindowDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        alertWindowDialog.getWindow().setGravity(Gravity.BOTTOM);
        alertWindowDialog.getWindow().setBackgroundDrawableResource(R.drawable.bg_disclosure_dialog);

        LayoutInflater inflater = (LayoutInflater)mainActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View layout = inflater.inflate(R.layout.fragment_alert_window_dialog, null, true);

        alertWindowDialog.setContentView(layout);
        // Not cancelable, so back presses and outside taps leave it open and only the two buttons
        // dismiss it.
        alertWindowDialog.setCancelable(false);

        //Get the layout content
        TextView tvDesc = (TextView) alertWindowDialog.findViewById(R.id.tv_dialog_desc);
        // id is a string resource id, not literal text.
        tvDesc.setText(id);
        Button btnAction = (Button) alertWindowDialog.findViewById(R.id.button_continue);
        btnAction.setText("Download");
        btnAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses first, then moves to the "quran" tab, selects its navigation item and
                // asks the Quran fragment to check the database and download.
                alertWindowDialog.dismiss();
                mainActivity.switchTab("quran");
                mainActivity.getBottomNavigation().setSelectedItemId(R.id.alquran);
                mainActivity.getQuranFragment().checkDatabaseAndDownload();
            }
        });


        Button btnBack = (Button) alertWindowDialog.findViewById(R.id.button_skip);
        btnBack.setText("Kembali");
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (activity != null) {
                    // Dismisses and moves to the "sholah" tab and its navigation item.
                    alertWindowDialog.dismiss();
                    mainActivity.switchTab("sholah");
                    mainActivity.getBottomNavigation().setSelectedItemId(R.id.sholat);
                }
            }
        });

        alertWindowDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

        // The transparent background replaces the drawable set earlier.
        alertWindowDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        ViewGroup.MarginLayoutParams vlp = (ViewGroup.MarginLayoutParams) layout.getLayoutParams();
        DisplayMetrics rsrc = activity.getResources().getDisplayMetrics();
        // Left, right and bottom margins of 10 dp are converted with the display density, so at
        // density 2.0 each becomes 20 px; the top margin stays 0.
        vlp.setMargins((int)TypedValueCompat.dpToPx(10, rsrc), 0,(int)TypedValueCompat.dpToPx(10, rsrc),(int)TypedValueCompat.dpToPx(10, rsrc));

        layout.setLayoutParams(vlp);

        alertWindowDialog.show();

    }

}
