/*
 * Sets up the process when the app starts: it starts analytics, then Firebase Cloud Messaging,
 * then forces the locale and checks the stored profile. The messaging setup fetches the
 * registration token and subscribes to the "default" topic; both results are only logged. The
 * locale step replaces the base context's resources configuration and the JVM default locale with
 * Locale("in"). The profile step resets the stored first name whenever no profile id is saved.
 * Both of these steps run again on every configuration change.
 */
package com.samsung.msci.aceh.view;

import android.app.Application;
import android.content.res.Configuration;
import android.util.Log;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.messaging.FirebaseMessaging;
import com.samsung.msci.aceh.utility.PreferenceUtility;
import com.samsung.msci.aceh.utility.analytic.AnalyticUtility;

import java.util.Locale;

public class MainApplication extends Application {

    /**
     * Holds the locale most recently applied by updateLanguage; it is rebuilt as a new "in" locale
     * on each call.
     */
    private Locale locale = null;

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

           // Running this after super means a configuration change that switches the system
           // language is overwritten with "in" again.
           updateLanguage();
           checkProfileId();
    }

    @Override
    public void onCreate() {
        super.onCreate();

        //init FB analytics
        AnalyticUtility.initAnalytics(this);

        setupFCM();
        updateLanguage();
        checkProfileId();
    }

    private void updateLanguage(){
        Configuration config = getBaseContext().getResources().getConfiguration();

        locale = new Locale("in");
        Locale.setDefault(locale);
        config.locale = locale;
        // Changes the shared config object in place and pushes it back with the current display
        // metrics, so later resource lookups through the base context use "in".
        getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());


    }

    private void checkProfileId(){

        String profileId =  PreferenceUtility.getInstance().getPreferenceString(getBaseContext(), "profile_id");

        // if profile ID is not there -> clear pref
        if(profileId == null || "".equals(profileId)){
            // Only first_name is reset, and it is written as "" rather than removed; a null and an
            // empty profile_id are treated alike.
            PreferenceUtility.getInstance().savePreference(getBaseContext(), "first_name", "");
        }
    }

    /**
     * Setup FCM and subscribe to "default" topic
     */
    private void setupFCM(){
        // FirebaseMessaging.getInstance below needs the default FirebaseApp, so this has to come
        // first.
        FirebaseApp.initializeApp(this);

        //get token
        FirebaseMessaging.getInstance().getToken()
                .addOnCompleteListener(new OnCompleteListener<String>() {
                    @Override
                    public void onComplete(Task<String> task) {
                        // On failure the exception is logged and the token is not read; on success
                        // the token is only logged, not stored.
                        if (!task.isSuccessful()) {
                            Log.d("FCMToken","---MainApplicaton::Fetching FCM registration token failed", task.getException());
                            return;
                        }

                        // Get new FCM registration token
                        String token = task.getResult();

                        // Log
                        String msg = token;
                        Log.d("FCMToken","---MainApplicaton::Token: "+msg);
                    }
                });

        // Subscribe to "default" topic
        FirebaseMessaging.getInstance().subscribeToTopic("default")
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(Task<Void> task) {
                        // The success text is the default and is replaced only when the task did
                        // not succeed, so exactly one message is logged per completion.
                        String msg = "---MainApplicaton::Success to subscribe topic: default";
                        if (!task.isSuccessful()) {
                            msg = "---MainApplicaton::Failed to subscribe topic: default";
                        }
                        Log.d("FCMTopic", msg);
                    }
                });
    }


}
