/*
 * Sets up process-wide state at app start. It resets audio playback counters, runs a one-off
 * deletion of old recitation audio on a single background thread, and initialises Firebase
 * messaging, remote config and crash reporting. It also forces the "in" locale and light mode,
 * fetches a Hijri date adjustment, registers the device when no religion code is stored, and
 * refreshes the widgets. The audio cleanup and the device registration each store preference
 * values through CommonPrefs that normally stop them from repeating on later launches. The
 * executor must exist before the cleanup is scheduled, and Firebase must be initialised before
 * remote config.
 */
package com.samsung.msci.aceh.features.main.presentation.ui;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.util.Log;

import androidx.appcompat.app.AppCompatDelegate;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.messaging.FirebaseMessaging;
import com.samsung.msci.aceh.features.prayertime.data.utils.PrayerTimeUtility;
import com.samsung.msci.aceh.widget.AppWidget;
import com.samsung.msci.aceh.widget.KeyguardWidget;

import apiconfig.LanguageHelper;

import appstate.AppStateTracker;

import app.quran.player.AudioPlayer;

import app.common.util.CommonPrefs;
import app.common.util.CommonUtility;
import app.common.util.CryptoHelper;
import app.common.util.DeviceInfo;
import app.common.util.RemoteConfigHolder;
import app.common.util.RequestSender;
import app.common.util.VolleyCallbackRequest;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import network.JsonPostRequest;

import org.json.JSONException;
import org.json.JSONObject;

import app.quran.audio.LastReadStore;
import app.quran.audio.QuranUtils;

import app.main.DeviceRegistrar;

import app.widget2.WidgetUtils;

public class MainApplication extends Application {

    /**
     * Single-thread executor created in onCreate; the audio cleanup runs on it, off the main
     * thread.
     */
    private ExecutorService executor;
    private Future cleanupTask;
    private Locale locale = null;

    /**
     * Queues the deletion only while SP_DELETE_OLD_MUROTTAL is false or absent;
     * deleteOldAudioFiles sets the flag to true when it finishes, so later launches skip it.
     */
    private void scheduleOldAudioCleanup() {
        if (!CommonPrefs.getInstance().getBooleanOrDefault(getApplicationContext(), "SP_DELETE_OLD_MUROTTAL", false)) {
            Log.e("SALAAM", "deleting");
            cleanupTask = executor.submit(this::deleteOldAudioFiles);
        }
    }

    private void fetchHijriDateAdjustment () {

        LanguageHelper helper = new LanguageHelper(getApplicationContext());
        String url = helper.getBaseUrl() + "search/getHijriDateAdjustment";

        if (!(url.contains("http://")||url.contains("https://"))) {
            return;
        }

        RequestSender sender = new RequestSender();
        VolleyCallbackRequest request = new VolleyCallbackRequest(url) {
            @Override
            public void onError(VolleyError error) {
                Log.e("HIJRIADJ", "onRequestFailed: "+error);

            }

            @Override
            public void onResponse(String response) {
                Log.d("HIJRIADJ", "success: "+ response);
                // Only a "settings" object holding a HIJRIADJ key changes anything. For example,
                // {"settings":{"HIJRIADJ":-1}} is read as the int -1, turned into "-1" and parsed
                // back to -1 before it goes to PrayerTimeUtility. Missing keys leave the stored
                // adjustment as it was, and malformed JSON is caught.
                if (response != null) {
                    try {
                        JSONObject jsonRoot = new JSONObject(response);

                        if (jsonRoot.has("settings")) {
                            JSONObject jsonSettings = jsonRoot.getJSONObject("settings");
                            if (jsonSettings.has("HIJRIADJ")) {
                                String hijrAdjValue = jsonSettings.getInt("HIJRIADJ") + "";
                                PrayerTimeUtility.setHijriAdjustment(Integer.valueOf(hijrAdjValue),getBaseContext());
                            }
                        }
                    } catch (JSONException e) {
                        // malformed response is ignored
                    }

                }
            }

        };

        sender.enqueueVolleyRequest(request,this);

    }

    /**
     * Empties the current reciter's folders numbered 1 to 114 under both storage roots that
     * getStorageDir returns for false and for true, e.g. ".../Salaam/.quran/audio/<reciter>/7/".
     * Only entries directly inside each folder are deleted, the folders themselves stay, and a
     * failed delete is skipped.
     */
    private void deleteOldAudioFiles() {
        final String reciter = QuranUtils.getReciterName(getApplicationContext());

        for (int i=1 ; i<=114 ; i++) {
            final File dir = new File(QuranUtils.getStorageDir(getApplicationContext(), false) + String.format("/Salaam/.quran/audio/%s/%s/" , reciter,i));
            if (dir.exists() && dir.isDirectory()) {
                File[] children = dir.listFiles();
                if (children != null) {
                    for (File child : children) {
                        if (child.delete()) {
                            Log.e("SALAAM", "file deleted");
                        }
                    }
                }
            }
        }

        for (int i=1 ; i<=114 ; i++) {
            final File dir = new File(QuranUtils.getStorageDir(getApplicationContext(), true) + String.format("/Salaam/.quran/audio/%s/%s/" , reciter,i));
            if (dir.exists() && dir.isDirectory()) {
                File[] children = dir.listFiles();
                if (children != null) {
                    for (File child : children) {
                        if (child.delete()) {
                            Log.e("SALAAM", "file deleted");
                        }
                    }
                }
            }
        }

        // The flag is set even when some deletes failed, so the cleanup runs only once unless the
        // flag is cleared.
        CommonPrefs.getInstance().putBoolean(getApplicationContext(), "SP_DELETE_OLD_MUROTTAL", true);
        Log.e("SALAAM", "delete finish");
    }

    /**
     * Initialises Firebase, then fetches the messaging token and subscribes to the "default"
     * topic; both results arrive later on completion listeners.
     */
    private void setupFirebaseMessaging() {
        FirebaseApp.initializeApp(this);
        FirebaseMessaging.getInstance().getToken()
                .addOnCompleteListener(new OnCompleteListener<String>() {
                    @Override
                    public void onComplete(Task<String> task) {
                        if (!task.isSuccessful()) {
                            Log.d("FCMToken", "---MainApplicaton::Fetching FCM registration token failed", task.getException());
                            return;
                        }

                        // Get new FCM registration token
                        String token = task.getResult();
                        String currentToken = CommonPrefs.getInstance().getString3(MainApplication.this.getBaseContext(), "SP_KEY_FCM_TOKEN");

                        Log.d("FCMToken", "---MainApplicaton::CurrentToken: " + (currentToken != null ? "[redacted]" : null));

                        // Send new token to backend
                        if (token != null && !token.equals(currentToken)) {
                            new DeviceRegistrar(getApplicationContext()).registerDevice(token);
                        }

                        Log.d("FCMToken", "---MainApplicaton::Token: " + (token != null ? "[redacted]" : null));
                    }
                });

        FirebaseMessaging.getInstance().subscribeToTopic("default")
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(Task<Void> task) {
                        String msg = "---MainApplicaton::Success to subscribe topic: default";
                        // A failed topic subscription is only logged and is not retried here.
                        if (!task.isSuccessful()) msg = "---MainApplicaton::Failed to subscribe topic: default";
                        Log.d("FCMTopic",msg);
                    }
                });

    }

    /**
     * Writes all device fields plus SP_KEY_IS_SEND_DEVICE_REG=true in one synchronous commit;
     * nothing is written if the application context is null.
     */
    private void savePrefsDeviceInfo(String udid, String os, String deviceName, String displayWidth, String displayHeight, String religionCode) {
        Context context = getApplicationContext();
        if (context != null) {
            SharedPreferences.Editor editor = CommonPrefs.getInstance().getEditor(context);
            editor.putString("SP_KEY_UDID", udid)
                    .putString("SP_KEY_OS", os)
                    .putString("SP_KEY_DEVICE_NAME", deviceName)
                    .putString("SP_KEY_SCREEN_WIDTH", displayWidth)
                    .putBoolean("SP_KEY_IS_SEND_DEVICE_REG", true)
                    .putString("SP_KEY_SCREEN_HEIGHT", displayHeight)
                    .putString("SP_KEY_RELIGION_CODE", religionCode);
            editor.commit();
        }

    }


    private void enableCrashlytics() {
        FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true);
    }

    /**
     * When profile_id is missing or empty, first_name is set to an empty string in both branches;
     * a stored profile id leaves first_name untouched.
     */
    private void initProfileDefaults() {
        //default profile if prefs is empty
        String prefProfileID = CommonPrefs.getInstance().getString3(getBaseContext(),"profile_id");
        if (prefProfileID==null) {
            CommonPrefs.getInstance().putString(getBaseContext(), "first_name", "");
        } else if ("".equals(prefProfileID)) {
            CommonPrefs.getInstance().putString(getBaseContext(),"first_name","");
        }
    }

    /**
     * Sets the JVM default locale and the base context's resource configuration to "in" and keeps
     * that locale in the locale field. It runs at startup and again on every configuration change,
     * so the forced locale is reapplied each time.
     */
    private void applyAppLocale() {
        //locale configuration
        Configuration configuration = getBaseContext().getResources().getConfiguration();
        Locale.setDefault(locale = new Locale("in"));
        configuration.locale = locale;

        getBaseContext().getResources().updateConfiguration(configuration,getBaseContext().getResources().getDisplayMetrics());
    }

    /**
     * Sends a device-registration POST built from DeviceInfo's religion parameters and does
     * nothing when those parameters are null. The JSON form of the parameters is encrypted with
     * CryptoHelper and sent as the body; a reply whose "code" is 200 causes the same parameters to
     * be stored through saveDeviceInfo.
     */
    public void registerDeviceInfo() {
        Context context = getApplicationContext();
        DeviceInfo deviceInfo = DeviceInfo.obtain(context);
        HashMap params = deviceInfo.buildReligionRegParams();
        if (params == null) {
            return;
        } else {
            RequestSender sender = new RequestSender();
            String url = CommonUtility.serverUrl(context, "https://api.prayer-app.example/1.4/deviceRegistration");
            String input = new JSONObject(params).toString();
            final String requestBody = CryptoHelper.encrypt(input, "");

            JsonPostRequest request = new JsonPostRequest(Request.Method.POST, url,
                    new Response.Listener() {
                        @Override
                        public void onResponse(Object response) {
                            // The reply is cast to String; a null or empty reply is ignored, and a
                            // parse failure or a missing "code" is caught and logged.
                            if (response != null && ((String)response).length() > 0) {
                                try {
                                    JSONObject jsonObj = new JSONObject(response.toString());
                                    int infoResponseCode = jsonObj.getInt("code");

                                    if (infoResponseCode == 200) {
                                        // Storing religion_code here is what lets onCreate skip
                                        // registration on later launches, provided the stored
                                        // value is not empty.
                                        saveDeviceInfo(MainApplication.this,
                                                (String)params.get("udid"), (String)params.get("os_type"),
                                                (String)params.get("device_type"),
                                                (String)params.get("display_width"),
                                                (String)params.get("display_height"),
                                                (String)params.get("religion_code"));
                                    }

                                } catch (Exception e) {
                                    Log.d("GAID", "Send Device Info Failed :" + e.getMessage());
                                }
                            }

                        }
                    },

                    new Response.ErrorListener(){
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            Log.d("GAID", "Send Device Info Failed :" + error.toString());
                        }
                    }) {
                @Override
                public byte[] getBody() {
                    try {
                        // The encrypted string is sent as UTF-8 bytes; if encryption returned
                        // null, the request has no body.
                        return requestBody == null ? null : requestBody.getBytes("utf-8");
                    } catch (UnsupportedEncodingException uee) {
                        VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", requestBody, "utf-8");
                        return null;
                    }

                }
                @Override
                public String getBodyContentType() {
                    return "application/json; charset=utf-8";
                }
            };

            sender.enqueue(request,context);
        }

    }



    /**
     * A static bridge that lets the anonymous listener write the preferences through the given
     * application instance.
     */
    static void saveDeviceInfo(MainApplication instance, String udid, String os, String deviceName, String displayWidth, String displayHeight, String religionCode) {
        instance.savePrefsDeviceInfo(udid, os, deviceName, displayWidth, displayHeight, religionCode);
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Reapplies the forced locale and profile defaults after each configuration change.
        applyAppLocale();
        initProfileDefaults();
    }



    @Override
    public void onCreate() {
        super.onCreate();
        // The executor is created first because scheduleOldAudioCleanup submits work to it.
        executor = Executors.newSingleThreadExecutor();

        // Playback is stopped, and both the verse dialog counter and the player counter are reset
        // to 0, on every process start.
        AudioPlayer.stop();
        LastReadStore.getInstance().putInt(getApplicationContext(),
                "SP_COUNTER_VERSE_DIALOG",
                0);
        AudioPlayer.setCounter(0);

        //Delete old audio files feature
        scheduleOldAudioCleanup();
        setupFirebaseMessaging();
        // After setupFirebaseMessaging, which initialises FirebaseApp.
        RemoteConfigHolder.getRemoteConfig().ensureInitialized();
        enableCrashlytics();

        applyAppLocale();

        initProfileDefaults();

        fetchHijriDateAdjustment();

        String religionCode = CommonPrefs.getInstance().getString3(getApplicationContext(), "SP_KEY_RELIGION_CODE");
        if (religionCode == null || religionCode.isEmpty()) {
            // Registration is tried only while no religion code is stored; a successful reply
            // stores one.
            registerDeviceInfo();
        }

        AppStateTracker.getInstance().register(this);

        WidgetUtils.refreshWidgets(getApplicationContext());
        KeyguardWidget.Companion.update(getApplicationContext());
        AppWidget.Companion.update(getApplicationContext());
        AppWidget.Companion.setWidgetPreviews(getApplicationContext());
        KeyguardWidget.Companion.setWidgetPreviews(getApplicationContext());


        // Forces light mode for all activities, whatever the system setting is.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
    }

}
