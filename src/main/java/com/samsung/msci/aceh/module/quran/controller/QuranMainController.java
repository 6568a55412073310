/*
 * Mediates between the Quran main screen fragment and the rest of the module by turning user
 * actions into numbered messages posted to the fragment's Handler, which then updates the UI. The
 * constructor captures the handler, the fragment and its activity, and registers this object with
 * the shared PhoneStateUtility for call-state callbacks. Surah lists come from CommonUtility and
 * travel as message objects, while opening a surah at a verse is handed to QuranDownloadUtility.
 * It also clears the temporary download folder, parses resolution JSON for subclasses, and starts
 * or stops call-state listening through the fragment's TelephonyManager.
 */
package com.samsung.msci.aceh.module.quran.controller;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.telephony.PhoneStateListener;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.samsung.islamicservicessdk.Logger;
import com.samsung.msci.aceh.module.quran.R;
import com.samsung.msci.aceh.module.quran.model.QuranModel;
import com.samsung.msci.aceh.module.quran.model.Resolution;
import com.samsung.msci.aceh.module.quran.utility.CommonUtility;
import com.samsung.msci.aceh.module.quran.utility.DownloadFile;
import com.samsung.msci.aceh.module.quran.utility.Factory;
import com.samsung.msci.aceh.module.quran.utility.GetResolution;
import com.samsung.msci.aceh.module.quran.utility.PhoneStateUtility;
import com.samsung.msci.aceh.module.quran.utility.PreferenceUtility;
import com.samsung.msci.aceh.module.quran.utility.QuranDownloadUtility;
import com.samsung.msci.aceh.module.quran.view.QuranMainFragment;
import com.samsung.msci.aceh.module.quran.view.QuranMainSettingActivity;
import com.samsung.msci.aceh.module.quran.view.QuranSplashActivity;
import app.analytics.AnalyticsLogger;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also acts as the call-state listener, but its three callbacks are empty here, so registering
 * only connects it to PhoneStateUtility.
 */
public class QuranMainController implements PhoneStateUtility.PhoneStateUtilityListener {

    public static final String QURAN_SURAH_EXTRA = "quran_surah";
    public static final String QURAN_VERSE_EXTRA = "quran_verse";

    /**
     * Request code used when the settings screen is started for a result, so a returning result
     * can be matched against it.
     */
    public static final int REQUEST_CODE_VERSE = 114;

    private Handler handler;
    private Fragment fragment;
    private AppCompatActivity activity;

    private final PhoneStateUtility phoneStateUtility;
    private GetResolution taskResolution;
    private DownloadFile downloadFile;
    private Calendar now;

    
    public QuranMainController(Handler handler, Fragment fragment) {
        this.handler = handler;
        this.fragment = fragment;
        // The activity is read once, so the fragment must already be attached when the controller
        // is built; otherwise this stays null for the controller's lifetime.
        this.activity = (AppCompatActivity)fragment.getActivity();

        phoneStateUtility = PhoneStateUtility.getInstance();
        // Registers this controller for call-state callbacks before startPhoneStateListener begins
        // listening.
        PhoneStateUtility.setListener(this);
    }

    public Fragment getFragment() {
        return fragment;
    }

    public Handler getHandler() {
        return handler;
    }

    public AppCompatActivity getActivity() {
        return activity;
    }

    public File getFile(String filePath) {
        File file = new File(filePath);
        return file;
    }

    public DownloadFile getDownloadFile() {
        return downloadFile;
    }

    public Calendar getNow() {
        return now;
    }

    public GetResolution getTaskResolution() {
        return taskResolution;
    }

    /**
     * Only posts message code 40; the fragment's handler decides what to show, and the other
     * one-line senders in this class follow the same pattern.
     */
    public void showGotoVerseDialog() {
        Message msg = Message.obtain();
        msg.what = 40;
        handler.sendMessage(msg);
    }

    public void showStorageDialog() {
        Message msg = Message.obtain();
        msg.what = 44;
        handler.sendMessage(msg);
    }

    public void gotoLastRead(String surah, String verse) {

        // Zero marks "not parsed"; the guard below opens nothing while surahInt stays 0.
        int surahInt = 0;
        int verseInt = 0;
        
        // If the stored value is empty or not a number, the parse throws after verseInt already
        // holds the argument verse, so that verse is used. An unparsable surah leaves surahInt at
        // 0, and an unparsable verse with a valid surah opens that surah at verse 0.
        try {
            surahInt = Integer.parseInt(surah);
            verseInt = Integer.parseInt(verse);

            // resume from the last read verse stored in the default preferences
            SharedPreferences defaultPrefs = PreferenceManager.getDefaultSharedPreferences(fragment.getActivity());
            // The argument verse is replaced by the stored one, adjusted for bismillah: a stored
            // "10" becomes 8 for a surah with the additional bismillah and 9 for any other surah.
            verseInt = Integer.valueOf(defaultPrefs.getString(fragment.getActivity().getString(R.string.last_read_verse), "")) - 2;
            if(!CommonUtility.isSuraWithAdditionalBismillah(surahInt)) {
                verseInt = verseInt + 1;
            }
        } catch (NumberFormatException e) {
            Log.d("dev.e", "invalid surah: (" + surah + "," + verse + ")");
        }

        if(surahInt > 0) {
            validatePath(surahInt, verseInt);
        }
        
    }

    /**
     * The download-all offer flag is cleared before QuranDownloadUtility runs its own path check
     * for this surah and verse.
     */
    public void validatePath(int idSurah, int idVerse) {
        QuranDownloadUtility quranDownloadUtility = new QuranDownloadUtility(getFragment().getActivity());
        quranDownloadUtility.setOfferToDownloadAll(false);
        quranDownloadUtility.validatePath(idSurah, idVerse);
    }

    public void deleteAllTempFile() {
        // Temporary downloads live under the storage root at /Salaam/.quran/temp; the folder
        // itself is removed along with its contents.
        File file = getFile(CommonUtility.getStoragePath(fragment.getContext())+"/Salaam/.quran/temp");
        deleteTempFile(file);

    }

    /**
     * Deletes depth-first so each directory is empty before dir.delete() runs. A null listing, as
     * for a missing path or a plain file, returns true without deleting anything. Results of
     * nested calls are ignored, so a child that fails to delete leaves its parent non-empty and
     * only the top-level return reports false.
     */
    public boolean deleteTempFile(File dir) {
        if (dir.listFiles() == null){
            return true;
        }
        for (File child : dir.listFiles()) {
            if(child.isDirectory()){
                deleteTempFile(child);
            } else {
                if (child.delete()) {
                    Log.d(QuranMainController.class.getSimpleName(),"Deletion succeed.");
                } else {
                    Log.e(QuranMainController.class.getSimpleName(),"Deletion failed.");
                }
            }
        }
        return dir.delete();
    }

    public void deleteTempFile(String tempFile) {
        File file = getFile(tempFile);
        if (file != null && file.exists()) {
            if (file.delete()) {
                Log.d(QuranMainController.class.getSimpleName(), "Deletion succeed");
            } else {
                Log.e(QuranMainController.class.getSimpleName(), "Deletion failed");
            }
        }

    }

    public void initSurah() {
        // on first launch with an internet connection, show the splash screen first
        if(!PreferenceUtility.getInstance().loadDataBoolean(activity, "second_time", false) &&
                CommonUtility.checkInternetConnection(activity)) {
            // The surah list is not posted on this branch; the outcome comes back to the fragment
            // under request code 912.
            fragment.startActivityForResult(new Intent(activity, QuranSplashActivity.class), 912);
        } else {
            Logger.ilog("initSurah()", this);
            Message msg = Message.obtain();
            msg.what = 0;
            // The object is the ArrayList of QuranModel from CommonUtility, so the handler for
            // code 0 receives the list itself.
            msg.obj = getSurahListAvailableFromPreference();
            getHandler().sendMessage(msg);
        }
    }

    public void initSurahFilter() {
        Logger.ilog("initSurahFilter()", this);
    	Message msg = Message.obtain();
        msg.what = 34;
        getHandler().sendMessage(msg);
    }

    public Calendar getCurrentDate() {
        return Calendar.getInstance();
    }

    /**
     * Expects an array of objects whose "resolution" field is a numeric string:
     * [{"resolution":"720"}] yields one Resolution with label "720" and width 720. A JSONException
     * stops parsing and returns the entries added so far, while a non-numeric label throws
     * NumberFormatException to the caller.
     */
    public ArrayList<Resolution> createListResolutionFromJSON(String json) {
        ArrayList<Resolution> resolutionList = new ArrayList<Resolution>();
        try {
            JSONArray jsonResolution = new JSONArray(json);
            for (int i = 0; i < jsonResolution.length(); i++) {
                JSONObject jsonObject = jsonResolution.getJSONObject(i);
                String resolutionLabel = jsonObject.getString("resolution");
                int resolutionInt = Integer.parseInt(resolutionLabel);

                Resolution res = new Resolution();
                res.setResolution(resolutionLabel);
                res.setWidth(resolutionInt);

                resolutionList.add(res);
            }
        } catch (JSONException e) {
            Logger.elog(e.getMessage(), QuranMainController.class);
        }
        return resolutionList;
    }

    public ArrayList<QuranModel> getSurahListAvailable() {
        return CommonUtility.getSurahAvailable(false, getActivity());
    }

    /**
     * Makes the same call as getSurahListAvailable; both ask CommonUtility with the false flag and
     * the current activity.
     */
    public ArrayList<QuranModel> getSurahListAvailableFromPreference(){
        return CommonUtility.getSurahAvailable(false, getActivity());
    }

    public void refreshSurahList() {
        Logger.ilog("refreshSurahList()", this);
        List<QuranModel> listSurah = getSurahListAvailableFromPreference();
        refreshSurahList(listSurah);
    }

    /**
     * Posts code 2 with the list, which is separate from code 0 used for the first load in
     * initSurah.
     */
    private void refreshSurahList(List<QuranModel> listSurah) {
        Message msg = Message.obtain();
        msg.what = 2;
        msg.obj = listSurah;
        getHandler().sendMessage(msg);
    }

    @Deprecated
    public void clickMoreMenu() {
        Logger.ilog("clickMoreMenu()", this);
    }

    public void initDownloadAllSurah() {
        Logger.ilog("initDownloadAllSurah()", this);

        AnalyticsLogger.logEvent("QURAN_DOWNLOAD_ALL", getActivity().getApplicationContext());
        QuranDownloadUtility quranDownloadUtility = new QuranDownloadUtility(fragment.getActivity());
        // Handed to QuranDownloadUtility so it can trigger a fresh read of the surah list through
        // refreshSurahList.
        quranDownloadUtility.setRefreshListViewHandler(new Runnable() {
            @Override
            public void run() {
                refreshSurahList();
            }
        });
        quranDownloadUtility.initDownloadAllSurah(-1, -1);
    }

    public void clickSettingMenu() {
        Logger.ilog("clickSettingMenu()", this);

        Intent intent = Factory.getInstance().createIntent(getActivity(), QuranMainSettingActivity.class);
        getFragment().startActivityForResult(intent, REQUEST_CODE_VERSE);
    }

    /**
     * Returns false at the first surah that is not available; an empty list returns true.
     */
    public boolean isAllSurahDownloaded() {

        ArrayList<QuranModel> surtList = getSurahListAvailable();
        for(QuranModel item:surtList){
           if (!item.isAvailable()) {
               return false;
           }
        }
        return true; //means validasi tdk berlaku - semua surat sudah terdownload
    }

    public String getBaseURL() {
        return CommonUtility.getBaseURL(getActivity());
    }

    @Override
    public void onCallStateIdle() {

    }

    @Override
    public void onCallStateOffhook() {

    }

    @Override
    public void onCallStateRinging() {

    }

    /**
     * Casts the fragment to QuranMainFragment, so these two methods work only when the controller
     * was built with that fragment type. A null TelephonyManager is skipped silently. Start and
     * stop register and unregister the same phoneStateUtility instance.
     */
    public void startPhoneStateListener() {
        if(((QuranMainFragment)getFragment()).getTelephonyManager() != null) {
            ((QuranMainFragment)getFragment()).getTelephonyManager().listen(phoneStateUtility, PhoneStateListener.LISTEN_CALL_STATE);
        }
    }

    public void stopPhoneStateListener() {
        if(((QuranMainFragment)getFragment()).getTelephonyManager() != null) {
            ((QuranMainFragment)getFragment()).getTelephonyManager().listen(phoneStateUtility, PhoneStateListener.LISTEN_NONE);
        }
    }

    public void dismissToast() {
        Message msg = Message.obtain();
        msg.what = 36;
        getHandler().sendMessage(msg);
    }

}
