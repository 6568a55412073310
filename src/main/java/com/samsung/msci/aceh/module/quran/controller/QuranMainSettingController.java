/*
 * Extends the main controller for the settings screens: it reads and writes the translation and
 * transcription toggles, opens the language, text size, reciter and saving dialogs, and prepares
 * downloads of the tajwid, transliteration and lajnah packages. For a package, validatePathOther
 * checks local storage and the stored screen resolution. When no resolution is stored, it goes
 * through validateGetResolutionOther and getResolutionOther, which may start an async
 * GetResolution task whose callbacks return here. initDownloadUnzipFileOther starts a
 * DownloadFileOther task with this object as both download and unzip listener. Each outcome
 * reaches the screen as a numbered Message on the handler, and unzip completion or failure first
 * clears the temp folder.
 */
package com.samsung.msci.aceh.module.quran.controller;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.samsung.islamicservicessdk.Logger;
import com.samsung.msci.aceh.module.quran.R;
import com.samsung.msci.aceh.module.quran.model.DownloadModel;
import com.samsung.msci.aceh.module.quran.model.Resolution;
import com.samsung.msci.aceh.module.quran.utility.CommonUtility;
import com.samsung.msci.aceh.module.quran.utility.DownloadFileOther;
import com.samsung.msci.aceh.module.quran.utility.Factory;
import com.samsung.msci.aceh.module.quran.utility.GetResolution;
import com.samsung.msci.aceh.module.quran.utility.PreferenceUtility;
import com.samsung.msci.aceh.module.quran.utility.QuranDownloadUtility;
import com.samsung.msci.aceh.module.quran.view.QuranImageAboutFragment;
import com.samsung.msci.aceh.module.quran.view.QuranMainSettingFragment;
import com.samsung.msci.aceh.module.quran.view.QuranSettingLangFragment;
import com.samsung.msci.aceh.module.quran.view.QuranSettingRecitersFragment;
import com.samsung.msci.aceh.module.quran.view.QuranSettingSavingFragment;
import com.samsung.msci.aceh.module.quran.view.QuranSettingTextSizeFragment;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

/**
 * Receives callbacks from two kinds of background task: resolution lookups and package
 * download-plus-unzip.
 */
public class QuranMainSettingController extends QuranMainController implements DownloadFileOther.DownloadFileListener, DownloadFileOther.ZipListener, GetResolution.GetResolutionListener {

    public static final String MAP_SETTING_TRANSCRIPTION = "setting_transcription";
    public static final String MAP_SETTING_TRANSLATION = "setting_translation";
    public static final String EXTRA_INTENT_FRAGMENT = "fragment";

    /**
     * These hold the same handler and fragment passed to the superclass, and getHandler and
     * getFragment are overridden to return them.
     */
    private Handler handler;
    private Fragment fragment;
    private Context context;
    private DownloadFileOther taskDownloadFile = null;
    /**
     * Set only when the constructor's fragment is a QuranImageAboutFragment; null for every other
     * screen.
     */
    private QuranImageAboutFragment mFragment;


    public QuranMainSettingController(Handler handler, Fragment fragment) {
        super(handler, fragment);
        this.handler = handler;
        this.fragment = fragment;
        try
        {
            mFragment = (QuranImageAboutFragment)fragment;
        }
        catch(ClassCastException e){
            //not an about fragment, mFragment stays null
        }
        // The context is the fragment's activity, captured once here and used for the storage path
        // in validatePathOther.
        this.context = fragment.getActivity();
    }

    /**
     * Posts code 31 with a map keyed by MAP_SETTING_TRANSLATION and MAP_SETTING_TRANSCRIPTION that
     * holds the stored toggle values.
     */
    public void initSetting() {
        Logger.ilog("initSetting()", this);
        
        Boolean settingTranslation = PreferenceUtility.getInstance().loadDataBoolean(getActivity(), "aceh_quran_translation");
        Boolean settingTranscription = PreferenceUtility.getInstance().loadDataBoolean(getActivity(), "aceh_quran_transcription");

        HashMap map = new HashMap();
        map.put(MAP_SETTING_TRANSLATION, settingTranslation);
        map.put(MAP_SETTING_TRANSCRIPTION, settingTranscription);

        Message msg = new Message();
        msg.what = 31;
        msg.obj = map;

        getHandler().sendMessage(msg);
    }

    /**
     * Only the two toggle keys are saved; any other preference name is ignored.
     */
    public void clickCheckBox(String preference, Boolean isChecked) {
        Logger.ilog("clickCheckBox()", this);

        if(preference.equals("aceh_quran_translation")) {

            PreferenceUtility.getInstance().saveData(getActivity(), "aceh_quran_translation", isChecked);
        } else if(preference.equals("aceh_quran_transcription")) {

            PreferenceUtility.getInstance().saveData(getActivity(), "aceh_quran_transcription", isChecked);
        }
    }

    /**
     * Maps the three package items to the type strings that validatePathOther understands; other
     * keys do nothing.
     */
    public void clickItem(Activity activity, String preference) {
        Logger.ilog("clickItem()", this);

        if(preference.equals("QURAN_ITEM_SETTING_TAJWEED")) {
            validatePathOther("tajwid");
        }else if(preference.equals("QURAN_ITEM_SETTING_TRANSLITERATION")) {
            validatePathOther("transliteration");
        }else if(preference.equals("QURAN_ITEM_SETTING_LAJNAH")) {
            validatePathOther("lajnah");
        }
    }

    /**
     * At most one branch matches because the keys differ. The matching dialog gets the settings
     * fragment as its dismiss listener and is shown with its key as tag. For an unknown key,
     * setDialogFragment receives null.
     */
    public void clickItem(QuranMainSettingFragment fragment, String preference){

        DialogFragment dialogFragment = null;

        if(preference.equals("QURAN_ITEM_SETTING_LANG")) {

            QuranSettingLangFragment settingLang = (QuranSettingLangFragment) Factory.getInstance().getFragment(QuranSettingLangFragment.class);
            settingLang.setOnSettingDialogDismissListener(fragment);
            settingLang.show(getActivity().getSupportFragmentManager(), "QURAN_ITEM_SETTING_LANG");
            dialogFragment = settingLang;
        }
        if(preference.equals("QURAN_ITEM_SETTING_TEXT_SIZE")) {

            QuranSettingTextSizeFragment settingTextSize = (QuranSettingTextSizeFragment) Factory.getInstance().getFragment(QuranSettingTextSizeFragment.class);
            settingTextSize.setOnSettingDialogDismissListener(fragment);
            settingTextSize.show(getActivity().getSupportFragmentManager(), "QURAN_ITEM_SETTING_TEXT_SIZE");
            dialogFragment = settingTextSize;
        }
        if(preference.equals("QURAN_ITEM_SETTING_RECITERS")) {

            QuranSettingRecitersFragment settingRecitersFragment = (QuranSettingRecitersFragment) Factory.getInstance().getFragment(QuranSettingRecitersFragment.class);
            settingRecitersFragment.setOnSettingDialogDismissListener(fragment);
            settingRecitersFragment.show(getActivity().getSupportFragmentManager(), "QURAN_ITEM_SETTING_RECITERS");
            dialogFragment = settingRecitersFragment;
        }
        if(preference.equals("QURAN_ITEM_SETTING_SAVING")) {

            QuranSettingSavingFragment settingSavingFragment = (QuranSettingSavingFragment) Factory.getInstance().getFragment(QuranSettingSavingFragment.class);
            settingSavingFragment.setOnSettingDialogDismissListener(fragment);
            settingSavingFragment.show(getActivity().getSupportFragmentManager(), "QURAN_ITEM_SETTING_SAVING");
            dialogFragment = settingSavingFragment;
        }

        fragment.setDialogFragment(dialogFragment);
    }

    /**
     * Decides whether the stored resolution can be reused to build the package URL or must be
     * looked up again.
     */
    public void validateGetResolutionOther(String urlPage) {

        String androidResolution = PreferenceUtility.getInstance().loadDataString(getActivity(), "aceh_prayingguide_resolution");
        long dateTimeResolution = PreferenceUtility.getInstance().loadDataOfLong(getActivity(), "aceh_prayingguide_resolution_datetime");
        boolean matchesResolution = PreferenceUtility.getInstance().loadDataBoolean(getActivity(), "aceh_prayingguide_resolution_match", false);
        // Today's calendar with its time fields cleared, so the checks below compare dates only.
        Calendar now = getCurrentDate();
        now.clear(Calendar.HOUR_OF_DAY);
        now.clear(Calendar.HOUR);
        now.clear(Calendar.MINUTE);
        now.clear(Calendar.SECOND);
        now.clear(Calendar.MILLISECOND);
        now.clear(Calendar.AM_PM);
        // Reuse needs a positive stored timestamp; when the match flag is set, the date check is
        // skipped entirely.
        if (dateTimeResolution > 0) {
            if (matchesResolution) { //validate already match
                String urlDownload = constructURLDownloadOther(urlPage, androidResolution);

                Message msg = new Message();
                msg.what = 34;
                msg.obj = urlDownload;

                getHandler().sendMessage(msg);
            } else {
                // The clone keeps now's calendar settings before taking the stored timestamp and
                // clearing its time fields the same way. Example: a timestamp stored at 23:00
                // yesterday and checked at 08:00 today falls before today, so the lookup reruns;
                // one stored at 07:00 today equals today and the stored resolution is reused.
                Calendar resolutionLastCheckRefreshTimestamp = (Calendar) now.clone();
                resolutionLastCheckRefreshTimestamp.setTimeInMillis(dateTimeResolution);
                resolutionLastCheckRefreshTimestamp.clear(Calendar.HOUR_OF_DAY);
                resolutionLastCheckRefreshTimestamp.clear(Calendar.HOUR);
                resolutionLastCheckRefreshTimestamp.clear(Calendar.MINUTE);
                resolutionLastCheckRefreshTimestamp.clear(Calendar.SECOND);
                resolutionLastCheckRefreshTimestamp.clear(Calendar.MILLISECOND);
                resolutionLastCheckRefreshTimestamp.clear(Calendar.AM_PM);
                if (resolutionLastCheckRefreshTimestamp.before(now) || resolutionLastCheckRefreshTimestamp.after(now)) {   //already passed 24 hours / change date, maka perlu validate search
                    getResolutionOther(0, urlPage);
                } else { //validate we already got match resolution on the date
                    String urlDownload = constructURLDownloadOther(urlPage, androidResolution);

                    Message msg = new Message();
                    msg.what = 34;
                    msg.obj = urlDownload;

                    getHandler().sendMessage(msg);
                }
            }
        } else { //validate if we never found match
            getResolutionOther(0, urlPage);
        }
    }

    /**
     * Fills the three %s slots of urlPage in order with resolution, country and language. Here the
     * country is fixed to "ID", while validatePathOther takes the country for the local folder
     * from Factory.getCountryCode. Example: ".../quran-info/tajwid/%s/%s/%s.zip" with "720" and
     * "en" becomes ".../quran-info/tajwid/720/ID/en.zip".
     */
    private String constructURLDownloadOther(String urlPage, String androidResolution) {
        final String currentLanguage = Factory.getInstance().getCurrentLanguageFromOpenAPI(getActivity());
        String country = "ID";
        country = country.toUpperCase();

        androidResolution = String.format(urlPage, androidResolution, country, currentLanguage);
        return androidResolution;
    }

    /**
     * Wraps the page URL in a one-item DownloadModel list so the resolution callback can read it
     * back. When GetResolution.expectedJSON() returns a value, onFinishGetResolution runs at once
     * on the calling thread. Otherwise a missing data connection posts code 38 with the connection
     * error text, and only a connected device starts the async task with this controller as
     * listener.
     */
    public void getResolutionOther(int indexResolution, String url) {
        List list = new ArrayList<DownloadModel>();

        list.add(new DownloadModel(url));

        String json = GetResolution.expectedJSON();
        if(json != null) {
            onFinishGetResolution(json, indexResolution, list);
        } else {
            if (!CommonUtility.isDataConnected(getActivity())) {
                Message msg = new Message();
                msg.what = 38;
                msg.obj = getActivity().getString(R.string.download_error_connection);
                getHandler().sendMessage(msg);
            } else {
                Factory.getInstance().createGetResolutionTask(getActivity(), this, indexResolution, list).executeAsyncTask();
            }
        }
    }

    /**
     * Without external storage this posts code 39 and stops. Otherwise each type maps to a local
     * folder and a URL template, and an unrecognised type leaves the folder null and the template
     * empty.
     */
    public void validatePathOther(String type) {
        if (!CommonUtility.isExternalStorageAvailable()) {
            Message msg = new Message();
            msg.what = 39;
            msg.obj = getActivity().getString(R.string.quran_storage_invalid);

            getHandler().sendMessage(msg);
        } else {
            String androidResolution = PreferenceUtility.getInstance().loadDataString(getActivity(), "aceh_prayingguide_resolution");
            int isValid = 0;
            String country = Factory.getInstance().getCountryCode(getActivity());
            File temp = null;

            if ("lajnah".equals(type)) {
                final String currentLanguage = Factory.getInstance().getCurrentLanguage(getActivity());
                // Lajnah takes its language from getCurrentLanguage, while tajwid and
                // transliteration use getCurrentLanguageFromOpenAPI. Example folder: the storage
                // root plus "/Salaam/.quran/tajwid/ID/en" for country ID and language en.
                temp = getFile(CommonUtility.getStoragePath(getContext()) + "/Salaam/.quran/" + String.format("lajnah/%s/%s", country.toUpperCase(), currentLanguage));
            }else if ("tajwid".equals(type)) {
                final String currentLanguage = Factory.getInstance().getCurrentLanguageFromOpenAPI(getActivity());
                temp = getFile(CommonUtility.getStoragePath(getContext()) + "/Salaam/.quran/" + String.format("tajwid/%s/%s", country.toUpperCase(), currentLanguage));
            }else if ("transliteration".equals(type)) {
                final String currentLanguage = Factory.getInstance().getCurrentLanguageFromOpenAPI(getActivity());
                temp = getFile(CommonUtility.getStoragePath(getContext()) + "/Salaam/.quran/" + String.format("transliteration/%s/%s", country.toUpperCase(), currentLanguage));
            }

            String urlPage = "";
            if ("lajnah".equals(type)) {
                urlPage = CommonUtility.getBaseURL(getActivity())+"quran-info/lajnah/%s/%s/%s.zip";
            } else if ("tajwid".equals(type)) {
                urlPage = CommonUtility.getBaseURL(getActivity())+"quran-info/tajwid/%s/%s/%s.zip";
            } else if ("transliteration".equals(type)) {
                urlPage = CommonUtility.getBaseURL(getActivity())+"quran-info/transliteration/%s/%s/%s.zip";
            }

            // With no stored resolution the remote URL cannot be built yet, so the answer arrives
            // later through the resolution path under code 34 instead of code 1.
            if (androidResolution == null || "".equals(androidResolution)) {
                validateGetResolutionOther(urlPage);
            } else {
                //resolution downloaded

                String urlPath = constructURLDownloadOther(urlPage, androidResolution);
                // A folder with at least one entry counts as already downloaded: arg1 becomes 1
                // and obj switches from the remote URL to the path of the first listed entry. A
                // missing or unreadable folder counts as zero entries.
                int fileExist = temp != null && temp.listFiles() != null ? temp.listFiles().length : 0;
                if (fileExist > 0) {
                    isValid = 1;
                    urlPath = temp.listFiles()[0].getPath();
                }

                Message msg = new Message();
                msg.what = 1;
                msg.arg1 = isValid;
                msg.arg2 = 1;
                msg.obj = urlPath;
                getHandler().sendMessage(msg);
            }
        }
    }

    /**
     * The start of the async lookup posts code 14, and progress updates are ignored.
     */
    @Override
    public void onStartGetResolution() {
        Log.d("QURAN", "## onStartGetResolution");
        Message msg = new Message();
        msg.what = 14;

        getHandler().sendMessage(msg);
    }

    @Override
    public void onProgressGetResolution(int percentage) {

    }

    @Override
    public void onFinishGetResolution(String result, int index, List<? extends DownloadModel> list) {
        Log.d("QURAN", "## onFinishGetResolution");
        Logger.ilog("onFinishGetResolution()", this);
        if (result != null && !"".equals(result)) {
            ArrayList<Resolution> listResolution = createListResolutionFromJSON(result);
            QuranDownloadUtility.replaceUrlForSize((List) list, QuranDownloadUtility.determineBestMatchResolution(listResolution, getActivity()), getBaseURL(), getActivity());

            if (list.size() > 0) {
                String url = list.get(0).getDownloadFrom();
                Message msg = new Message();
                msg.what = 34;
                msg.obj = url;

                getHandler().sendMessage(msg);
            }
        }
    }

    @Override
    public void onErrorGetResolution(String errorMessage) {
        Log.d("QURAN", "## onErrorGetResolution: "+errorMessage);

        Message msg = new Message();
        msg.what = 3;
        msg.obj = errorMessage;

        getHandler().sendMessage(msg);
    }

    @Override
    public void getFileNameOther(String fileName) {

    }

    /**
     * Keeps the created task in taskDownloadFile and passes this controller as both the download
     * and the unzip listener, so the callbacks below report on that task. Without a data
     * connection no task is created and code 38 is posted instead.
     */
    public void initDownloadUnzipFileOther(DownloadModel files[], String type) {
        if (!CommonUtility.isDataConnected(getActivity())) {
            Message msg = new Message();
            msg.what = 38;
            msg.obj = getActivity().getString(R.string.download_error_connection);
            getHandler().sendMessage(msg);
        } else {
            taskDownloadFile = Factory.getInstance().createDownloadFileOther(getActivity(), files, this, this, type, true, true);
            taskDownloadFile.executeAsyncTask();
        }
    }

    @Override
    public void dismissToast() {
        // Sends the same code 36 as the superclass, through this class's handler field.
        Message msg = Message.obtain();
        msg.what = 36;
        getHandler().sendMessage(msg);
    }

    @Override
    public void onStartDownloadOther() {
        Log.d("QURAN", "## onStartDownloadOther");
        Message msg = new Message();
        msg.what = 32;

        getHandler().sendMessage(msg);
    }

    @Override
    public void onProgressDownloadOther(int progress) {

    }

    @Override
    public void onFinishDownloadOther(String type, String result) {
        Log.d("QURAN", "## onFinishDownloadOther");
    }

    @Override
    public void onErrorOther(String error) {
        Log.d("QURAN", "## onErrorOther: "+error);
        Message msg = new Message();
        msg.what = 3;
        msg.obj = error;

        getHandler().sendMessage(msg);
    }

    @Override
    public void onStartUnzipOther() {
        Log.d("QURAN", "## onStartUnzipOther");
    }

    /**
     * Temp files are deleted before the screen is told: on success with code 33 carrying the
     * package type, and on failure with code 3 carrying the error.
     */
    @Override
    public void onFinishUnzipOther(String type, String result) {
        Log.d("QURAN", "## onFinishUnzipOther");
        deleteAllTempFile();

        Message msg = new Message();
        msg.what = 33;
        msg.obj = type;
        getHandler().sendMessage(msg);
    }

    @Override
    public void onErrorUnzipOther(String error, String fileName, String type) {
        deleteAllTempFile();

        Message msg = new Message();
        msg.what = 3;
        msg.obj = error;

        getHandler().sendMessage(msg);
    }

    @Override
    public Handler getHandler() {
        return handler;
    }

    @Override
    public Fragment getFragment() {
        return fragment;
    }

    public QuranImageAboutFragment getmFragment(){
        return mFragment;
    }

    /**
     * Returns the activity captured in the constructor rather than looking it up again.
     */
    public Context getContext() {
        return context;
    }
}
