/*
 * Central singleton factory that builds the module's fragments, handlers, controllers, download
 * and zip helpers, intents and HTTP clients, so callers get these objects through getInstance
 * instead of calling constructors. setInstance can swap in another Factory for every later caller.
 * Most methods just forward their arguments to a constructor. The few with logic pick a settings
 * dialog by class, keep one HttpClient per Factory, choose the largest available resolution that
 * is not above a target, read the stored language, and format dates for a locale.
 */
package com.samsung.msci.aceh.module.quran.utility;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.samsung.islamicservicessdk.IslamicServices;
import com.samsung.islamicservicessdk.Logger;
import com.samsung.msci.aceh.module.quran.controller.QuranBookmarkController;
import com.samsung.msci.aceh.module.quran.controller.QuranFeedbackController;
import com.samsung.msci.aceh.module.quran.controller.QuranItemSettingController;
import com.samsung.msci.aceh.module.quran.controller.QuranMainAboutController;
import com.samsung.msci.aceh.module.quran.controller.QuranMainController;
import com.samsung.msci.aceh.module.quran.controller.QuranMainSettingController;
import com.samsung.msci.aceh.module.quran.controller.QuranSplashController;
import com.samsung.msci.aceh.module.quran.controller.QuranVerseController;
import com.samsung.msci.aceh.module.quran.model.DownloadModel;
import com.samsung.msci.aceh.module.quran.model.QuranDownloadModel;
import com.samsung.msci.aceh.module.quran.model.Resolution;
import com.samsung.msci.aceh.module.quran.view.QuranBookmarkFragment;
import com.samsung.msci.aceh.module.quran.view.QuranBookmarkHandler;
import com.samsung.msci.aceh.module.quran.view.QuranFeedbackFragment;
import com.samsung.msci.aceh.module.quran.view.QuranFeedbackHandler;
import com.samsung.msci.aceh.module.quran.view.QuranImageAboutFragment;
import com.samsung.msci.aceh.module.quran.view.QuranImageAboutHandler;
import com.samsung.msci.aceh.module.quran.view.QuranItemSettingActivity;
import com.samsung.msci.aceh.module.quran.view.QuranMainAboutFragment;
import com.samsung.msci.aceh.module.quran.view.QuranMainAboutHandler;
import com.samsung.msci.aceh.module.quran.view.QuranMainFragment;
import com.samsung.msci.aceh.module.quran.view.QuranMainHandler;
import com.samsung.msci.aceh.module.quran.view.QuranMainSettingFragment;
import com.samsung.msci.aceh.module.quran.view.QuranMainSettingHandler;
import com.samsung.msci.aceh.module.quran.view.QuranSettingLangFragment;
import com.samsung.msci.aceh.module.quran.view.QuranSettingLangHandler;
import com.samsung.msci.aceh.module.quran.view.QuranSettingRecitersFragment;
import com.samsung.msci.aceh.module.quran.view.QuranSettingRecitersHandler;
import com.samsung.msci.aceh.module.quran.view.QuranSettingSavingFragment;
import com.samsung.msci.aceh.module.quran.view.QuranSettingSavingHandler;
import com.samsung.msci.aceh.module.quran.view.QuranSettingTextSizeFragment;
import com.samsung.msci.aceh.module.quran.view.QuranSettingTextSizeHandler;
import com.samsung.msci.aceh.module.quran.view.QuranSplashActivity;
import com.samsung.msci.aceh.module.quran.view.QuranSplashHandler;
import com.samsung.msci.aceh.module.quran.view.QuranVerseFragment;
import com.samsung.msci.aceh.module.quran.view.QuranVerseHandler;
import com.samsung.msci.aceh.module.quran.view.RvmpQuranBookmarkFragment;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class Factory {
    /**
     * Shared instance returned by getInstance; it stays null until the first getInstance or
     * setInstance call.
     */
    private static Factory sharedObject = null;

    /**
     * Client kept by getHttpClient; it is created on the first call and then reused by every later
     * caller of this Factory instance.
     */
    private HttpClient httpClient = null;

    /**
     * Private, so instances come only from getInstance.
     */
    private Factory() {
        Logger.ilog("Constractor", this);
    }

    /**
     * Replaces the shared instance seen by every later getInstance call; passing null makes the
     * next getInstance build a fresh Factory. Like getInstance, it is synchronized on the class,
     * so a swap never interleaves with the lazy creation.
     */
    public static synchronized void setInstance(Factory object) {
        Logger.ilog("setInstance", Factory.class);
        sharedObject = object;
    }

    /**
     * Creates the singleton lazily on first use; synchronizing on the class stops two threads from
     * each building their own Factory.
     */
    public static synchronized Factory getInstance() {
        Logger.ilog("getInstance", Factory.class);
        if (sharedObject == null) {
            sharedObject = new Factory();
        }
        return sharedObject;
    }

    /**
     * Each call opens a new transaction on the activity's support fragment manager, and the caller
     * must add operations and commit it.
     */
    public FragmentTransaction createFragmentTransaction(FragmentActivity context) {
        return context.getSupportFragmentManager().beginTransaction();
    }

    /**
     * The listener type picks the DownloadFile constructor: this overload takes a
     * DownloadFileListener, and the one below takes a DownloadFileAllListener.
     */
    public DownloadFile createDownloadFile(Context context, List<QuranDownloadModel> urlDownload, DownloadFile.DownloadFileListener listener, int position) {
        return new DownloadFile(context, urlDownload, listener, position);
    }

    public DownloadFileOther createDownloadFileOther(Activity activity, DownloadModel[] urlLink, DownloadFileOther.DownloadFileListener downloadFileOtpListener, DownloadFileOther.ZipListener listener, String suburlLink, boolean isUnzip, boolean deleteZipFile) {
        return new DownloadFileOther(activity, urlLink, downloadFileOtpListener, listener, suburlLink, isUnzip,deleteZipFile);
    }

    public DownloadFile createDownloadFile(Context context, List<QuranDownloadModel> urlDownload, DownloadFile.DownloadFileAllListener listener, int position) {
        return new DownloadFile(context, urlDownload, listener, position);
    }

    /**
     * Maps one of the four settings dialog classes to a new instance of that class. The match uses
     * exact class equality, so a subclass or any other Fragment class gets null back.
     */
    public DialogFragment getFragment(Class<? extends Fragment> fragmentName) {
        if (fragmentName.equals(QuranSettingLangFragment.class)) {
            return new QuranSettingLangFragment();
        } else if (fragmentName.equals(QuranSettingTextSizeFragment.class)) {
            return new QuranSettingTextSizeFragment();
        } else if (fragmentName.equals(QuranSettingRecitersFragment.class)) {
            return new QuranSettingRecitersFragment();
        } else if (fragmentName.equals(QuranSettingSavingFragment.class)) {
            return new QuranSettingSavingFragment();
        }
        return null;
    }

    /**
     * Two overloads: this one builds the controller from the settings activity alone, and the next
     * builds it from a Handler and a FragmentActivity.
     */
    public QuranItemSettingController createQuranItemSettingController(QuranItemSettingActivity activity) {
        return new QuranItemSettingController(activity);
    }

    public QuranItemSettingController createQuranItemSettingController(Handler handler, FragmentActivity activity) {
        return new QuranItemSettingController(handler, activity);
    }

    /**
     * Each of these four handler factories wraps the given settings fragment in its own Handler
     * subclass and returns it typed as a plain Handler.
     */
    public Handler createQuranSettingLanguageHandler(QuranSettingLangFragment fragment) {
        return new QuranSettingLangHandler(fragment);
    }

    public Handler createQuranSettingTextSizeHandler(QuranSettingTextSizeFragment fragment) {
        return new QuranSettingTextSizeHandler(fragment);
    }

    public Handler createQuranSettingReciterHandler(QuranSettingRecitersFragment fragment) {
        return new QuranSettingRecitersHandler(fragment);
    }

    public Handler createQuranSettingSavingHandler(QuranSettingSavingFragment fragment) {
        return new QuranSettingSavingHandler(fragment);
    }

    /**
     * Builds an explicit intent aimed at the given activity class.
     */
    public Intent createIntent(Context packageContext, Class<? extends Activity> cls) {
        return new Intent(packageContext, cls);
    }

    public Handler createQuranMainSettingHandler(QuranMainSettingFragment fragment) {
        return new QuranMainSettingHandler(fragment);
    }

    public QuranMainSettingController createQuranMainSettingController(Handler handler, Fragment fragment) {
        return new QuranMainSettingController(handler, fragment);
    }

    /**
     * Returns a new IslamicServices on each call; nothing is cached here.
     */
    public IslamicServices createIslamicServices(Context context) {
        return new IslamicServices(context);
    }

    public Zip createZip(List<QuranDownloadModel> zipUrls, Context context, Zip.ZipListener listener, int progress) {
        return new Zip(zipUrls, context, listener, progress);
    }

    /**
     * Two overloads pass either bookmark fragment type to the same QuranBookmarkHandler class.
     */
    public Handler createQuranBookmarkHandler(RvmpQuranBookmarkFragment fragment) {
        return new QuranBookmarkHandler(fragment);
    }

    public Handler createQuranBookmarkHandler(QuranBookmarkFragment fragment) {
        return new QuranBookmarkHandler(fragment);
    }

    public QuranBookmarkController createQuranBookmarkController(Handler handler, FragmentActivity activity) {
        return new QuranBookmarkController(handler, activity);
    }

    public Handler createQuranMainHandler(QuranMainFragment fragment) {
        return new QuranMainHandler(fragment);
    }

    public QuranMainController createQuranMainController(Handler handler, QuranMainFragment fragment) {
        return new QuranMainController(handler, fragment);
    }

    /**
     * GetResolution.getInstance constructs a new object on every call, so each returned task can
     * be executed once and a fresh one is needed for each fetch.
     */
    public GetResolution createGetResolutionTask(Context context, GetResolution.GetResolutionListener listener, int currSurHafId, List<? extends DownloadModel> assets) {
        return GetResolution.getInstance(context, listener, currSurHafId, assets);
    }

    public Handler createQuranVerseHandler(QuranVerseFragment fragment) {
        return new QuranVerseHandler(fragment);
    }

    public QuranVerseController createQuranVerseController(Handler handler, QuranVerseFragment fragment) {
        return new QuranVerseController(handler, fragment);
    }

    /**
     * Builds the verse controller from an activity alone, without a Handler.
     */
    public QuranVerseController createQuranVerseController(Activity activity) {
        return new QuranVerseController(activity);
    }

    public DownloadFileAudio createDownloadAudioFile(ArrayList<QuranDownloadModel> urls, Activity activity, DownloadFileAudio.DownloadFileAudioListener listener) {
        return new DownloadFileAudio(urls, activity, listener);
    }

    /**
     * Reads the stored "setting_language" preference and lowercases it. The legacy code "in",
     * which older Java Locale versions use for Indonesian, is rewritten to "id". So a stored "IN"
     * comes back as "id", while "en" stays "en".
     */
    public String getCurrentLanguage(Context context) {
        String language = PreferenceUtility.getInstance().loadDataString(context, "setting_language").toLowerCase();
        language = "in".equals(language.toLowerCase()) ? "id" : language;
        return language;
    }

    public QuranMainAboutController createQuranMainAboutController(QuranMainAboutFragment fragment, Handler quranMainAboutHandler) {
        return new QuranMainAboutController(fragment, quranMainAboutHandler);
    }

    public QuranMainAboutController createQuranMainAboutController(QuranImageAboutFragment fragment, Handler quranImageAboutHandler) {
        return new QuranMainAboutController(fragment, quranImageAboutHandler);
    }

    public QuranFeedbackController createQuranFeedbackController(QuranFeedbackFragment fragment, Handler quranFeedbackHandler) {
        return new QuranFeedbackController(fragment, quranFeedbackHandler);
    }

    public QuranFeedbackHandler createQuranFeedbackHandler(QuranFeedbackFragment fragment) {
        return new QuranFeedbackHandler(fragment);
    }

    public Handler createQuranMainAboutHandler(QuranMainAboutFragment fragment) {
        return new QuranMainAboutHandler(fragment);
    }

    public Handler createQuranImageAboutHandler(QuranImageAboutFragment imageAboutFragment) {
        return new QuranImageAboutHandler(imageAboutFragment);
    }

    /**
     * Synchronized lazy cache: only the first call's httpParams shape the client, and later calls
     * return that same client whatever params they pass.
     */
    public synchronized HttpClient getHttpClient(Context context, HttpParams httpParams) {
        if (httpClient == null) {
            httpClient = createHttpClient(context, httpParams);
        }
        return httpClient;
    }

    /**
     * Builds a new client that is not cached, with connect and socket timeouts of 180000 ms, which
     * is three minutes each.
     */
    public HttpClient createHttpClient(Context context) {
        HttpParams params = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(params, 180000);
        HttpConnectionParams.setSoTimeout(params, 180000);
        return createHttpClient(context, params);
    }

    /**
     * Both public client methods go through this single point, so the params passed here decide
     * timeouts and other connection settings.
     */
    HttpClient createHttpClient(Context context, HttpParams httpParams) {
        return new DefaultHttpClient(httpParams);
    }

    /**
     * Returns the largest available resolution that does not exceed the selected one.
     *
     * @param selectedRes : file resolution based on screen pixel
     * @param myRes       : available resolutions
     */
    public String getClosestResolution(String selectedRes, ArrayList<Resolution> myRes) {
        // Throws NumberFormatException if selectedRes is not a decimal integer.
        int resInt = Integer.parseInt(selectedRes);
        // Tracks the largest width seen so far that is not above the target. Example: with target
        // "800" and widths 480, 1080, 720, the loop keeps 480, skips 1080, then takes 720 and
        // returns that entry's resolution string.
        int closestMin = Integer.MIN_VALUE;
        for (Resolution res : myRes) {
            int mResInt = res.getWidth();
            // Using >= lets a later entry with the same width replace an earlier one. If no width
            // is at or below the target, selectedRes is returned unchanged.
            if (mResInt <= resInt && mResInt >= closestMin) {
                closestMin = mResInt;
                selectedRes = res.getResolution();
            }
        }
        return selectedRes;
    }

    /**
     * Same search over plain integers: with target "500" and {240, 480, 720} the result is "480",
     * and with {720, 1080} it stays "500".
     */
    public String getClosestResolution(String selectedRes, int[] ints) {
        int resInt = Integer.parseInt(selectedRes);
        int closestMin = Integer.MIN_VALUE;
        for (int j : ints) {
            int mResInt = j;
            if (mResInt <= resInt && mResInt >= closestMin) {
                closestMin = mResInt;
                selectedRes = String.valueOf(j);
            }
        }
        return selectedRes;
    }

    public ReadFileUtility createReadFileUtility() {
        return ReadFileUtility.getInstance();
    }

    /**
     * Full screen code.
     *
     * @param windowActivity
     * @param activity
     */
    public void setFullscreenActivity(Activity windowActivity, FragmentActivity activity) {
        // The check passes only when windowActivity is non-null and activity is null; any other
        // combination leaves the window as it is. requestWindowFeature must run before the
        // activity sets its content view, so this belongs early in onCreate.
        if ((windowActivity != null) != (activity != null) && windowActivity != null) {
            windowActivity.requestWindowFeature(Window.FEATURE_NO_TITLE);
            windowActivity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    /**
     * The handler comes first here but second in the controller constructor, so the arguments are
     * swapped on the way through.
     */
    public QuranSplashController createSplashController(Handler quranSplashHandler, QuranSplashActivity quranSplashActivity) {
        return new QuranSplashController(quranSplashActivity, quranSplashHandler);
    }

    public QuranSplashHandler createSplashQuranHandler(QuranSplashActivity quranSplashActivity) {
        return new QuranSplashHandler(quranSplashActivity);
    }

    /**
     * Loads the drawable by resource id and installs it as the support action bar logo.
     */
    public void setLogoWithPadding(AppCompatActivity activity, int imageID) {
        Drawable d = activity.getResources().getDrawable(imageID);
        activity.getSupportActionBar().setLogo(d);
    }

    /**
     * Formats with the Indonesian locale code "in". Every period in the result becomes a colon, so
     * a time printed as "14.05.30" becomes "14:05:30", and a period anywhere else in the date text
     * is changed too.
     */
    public String getDateFormat(Date currentDate, Constants.QURAN.DATE_FORMAT_TYPE dateFormatType) {
        Locale local = new Locale("in");
        DateFormat[] dateFormats = {
                DateFormat.getDateInstance(DateFormat.FULL, local),
                DateFormat.getTimeInstance(DateFormat.MEDIUM, local),
                DateFormat.getDateTimeInstance(DateFormat.FULL, DateFormat.SHORT, local),
        };
        String formattedDate = "";
        // Enum values other than DATE, TIME and DATETIME, such as SALAAM_FORMAT, fall to default,
        // log a debug line and return null.
        switch (dateFormatType) {
            case DATETIME:
                formattedDate = dateFormats[2].format(currentDate).replace('.', ':');
                break;
            case DATE:
                formattedDate = dateFormats[0].format(currentDate).replace('.', ':');
                break;
            case TIME:
                formattedDate = dateFormats[1].format(currentDate).replace('.', ':');
                break;
            default:
                Log.d("DEBUG", "search enum DATE_FORMAT_TYPE");
                return null;
        }
        return formattedDate;
    }

    /**
     * Like the overload above, but the caller chooses the language, and it adds SALAAM_FORMAT,
     * which gives the medium time, a comma and then the full date.
     */
    public String getDateFormat(Date currentDate, Constants.QURAN.DATE_FORMAT_TYPE dateFormatType, String language) {
        Locale local = new Locale(language);
        DateFormat[] dateFormats = {
                DateFormat.getDateInstance(DateFormat.FULL, local),
                DateFormat.getTimeInstance(DateFormat.MEDIUM, local),
                DateFormat.getDateTimeInstance(DateFormat.FULL, DateFormat.SHORT, local),
        };
        String formattedDate = "";
        switch (dateFormatType) {
            case DATETIME:
                formattedDate = dateFormats[2].format(currentDate).replace('.', ':');
                break;
            case DATE:
                formattedDate = dateFormats[0].format(currentDate).replace('.', ':');
                break;
            case TIME:
                formattedDate = dateFormats[1].format(currentDate).replace('.', ':');
                break;
            case SALAAM_FORMAT:
                formattedDate = dateFormats[1].format(currentDate).replace('.', ':') + ", " + dateFormats[0].format(currentDate).replace('.', ':');
                break;
            default:
                Log.d("DEBUG", "search enum DATE_FORMAT_TYPE");
                return null;
        }
        return formattedDate;
    }

    /**
     * Passing false throws IllegalStateException, so only callers that pass true reach the
     * formatting.
     */
    public String getDateFormat(Date currentDate, Constants.QURAN.DATE_FORMAT_TYPE dateFormatType, String language, boolean isSaalam) {
        if (!isSaalam) {
            throw new IllegalStateException("Need to throw true for this method");
        }
        Locale local = new Locale(language);
        // The two SimpleDateFormat patterns print weekday, day, month and year, then a time in
        // which kk counts hours 1 to 24, so midnight shows as 24. Index 2 spells out the month
        // name, and index 3 uses dd/MM/yyyy.
        DateFormat[] dateFormats = {
                DateFormat.getDateInstance(DateFormat.FULL, local),
                DateFormat.getTimeInstance(DateFormat.MEDIUM, local),
                new SimpleDateFormat("EEEE dd MMMM yyyy - kk:mm", local),
                new SimpleDateFormat("EEEE dd/MM/yyyy - kk:mm", local),
        };
        String formattedDate = "";
        switch (dateFormatType) {
            case DATETIME:
                formattedDate = dateFormats[2].format(currentDate).replace('.', ':');
                break;
            case DATE:
                formattedDate = dateFormats[0].format(currentDate).replace('.', ':');
                break;
            case TIME:
                formattedDate = dateFormats[1].format(currentDate).replace('.', ':');
                break;
            case SALAAM_FORMAT:
                // These two fixed patterns skip the period-to-colon replacement because their time
                // part already uses a colon.
                formattedDate = dateFormats[2].format(currentDate);
                break;
            case BOOKMARK_FORMAT:
                formattedDate = dateFormats[3].format(currentDate);
                break;
            default:
                Log.d("DEBUG", "search enum DATE_FORMAT_TYPE");
                return null;
        }
        return formattedDate;
    }

    /**
     * Returns the fixed code "id" whatever activity is passed; getCurrentLanguageFromOpenAPI below
     * does the same for any context.
     */
    public String getCountryCode(Activity activity) {
        return "id";
    }

    public String getCurrentLanguageFromOpenAPI(Context context) {
        return "id";
    }
}
