/*
 * Runs the launch sequence. It requests runtime permissions chosen by API level, and on Android 10
 * and later asks for the draw-over-other-apps permission through AlertWindowDialog. It then shows
 * the splash layout for a fixed delay before opening MainActivity or GettingStartedActivity,
 * depending on the ENTRY_POINT preference. In parallel it fetches the advertising ID in the
 * background and, when that ID differs from the stored one, posts an encrypted device registration
 * and saves the deviceId that comes back. Deep-link action and data from the launching intent are
 * copied into default shared preferences before the next screen opens.
 */
package com.samsung.msci.aceh.view;

import android.Manifest;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.samsung.msci.aceh.R;
import com.samsung.msci.aceh.utility.CommonUtility;
import com.samsung.msci.aceh.utility.CryptoHelper;
import com.samsung.msci.aceh.utility.DeviceInfoUtility;
import com.samsung.msci.aceh.utility.GAIDCollectionCallback;
import com.samsung.msci.aceh.utility.GAIDCollectionTask;
import com.samsung.msci.aceh.utility.NetworkUtility;
import com.samsung.msci.aceh.utility.PreferenceUtility;
import com.samsung.msci.aceh.utility.analytic.AnalyticUtility;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SplashScreenActivity extends BaseActivity implements GAIDCollectionCallback, AlertWindowDialog.DialogListener{
    private static final String TAG = SplashScreenActivity.class.getSimpleName();
    /**
     * Delay in milliseconds between initSplash posting the timer and openNextScreen running.
     */
    private static final int SPLASH_DISPLAY_LENGTH = 1000;
    /**
     * Request codes passed to startActivityForResult and matched in onActivityResult to tell the
     * two settings screens apart.
     */
    public static int ACTION_MANAGE_OVERLAY_PERMISSION_REQUEST_CODE = 2323;
    public static int ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION_REQUEST_CODE = 2296;
    private AlertWindowDialog alertWindowDialog;
    /**
     * Created while the activity is constructed on the main thread, so the delayed openNextScreen
     * runs on the main thread; onDestroy removes its pending callbacks.
     */
    private final Handler splashHandler = new Handler();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_splashscreen);

        onActivityCreated();
    }

    /**
     * Builds the permission list for the running API level: phone state and both location
     * permissions always, plus the media, exact-alarm and notification permissions on Android 13
     * and later, or external-storage write below it. When the check reports them granted the flow
     * continues at once; otherwise it continues only from onRequestPermissionsResult, the other
     * caller of onBasicPermissionsGranted.
     */
    private void onActivityCreated() {
        List<String> permissionList = new ArrayList<>(); //Permissions need access based on the api.
        permissionList.add(Manifest.permission.READ_PHONE_STATE);
        permissionList.add(Manifest.permission.ACCESS_FINE_LOCATION);
        permissionList.add(Manifest.permission.ACCESS_COARSE_LOCATION);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            permissionList.add(Manifest.permission.READ_MEDIA_AUDIO);
            permissionList.add(Manifest.permission.READ_MEDIA_VIDEO);
            permissionList.add(Manifest.permission.READ_MEDIA_IMAGES);
            permissionList.add(Manifest.permission.USE_EXACT_ALARM);
            permissionList.add(Manifest.permission.POST_NOTIFICATIONS);
        } else {
            permissionList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }

        if(CommonUtility.checkPermissions(this, permissionList, 10001)){ //check permissions grants.
            onBasicPermissionsGranted();
        }
    }

    private void onBasicPermissionsGranted() {
        onAllPermissionsGranted();
    }

    /**
     * Only Android 10 and later gate on the overlay permission; when it is missing the dialog is
     * shown and the flow resumes from onContinuePressed or onSkipPressed instead of initSplash.
     */
    private void onAllPermissionsGranted() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            if (!Settings.canDrawOverlays(this)) {
                showCustomDialog();
            } else {
                initSplash();
            }
        } else {
            initSplash();
        }
    }

    /**
     * Handles every permission result, since requestCode is not checked. All requested permissions
     * must be granted: results GRANTED, DENIED leave isEnabled false, so the user sees a toast and
     * the activity finishes.
     */
    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Log.d("S_P","Permissions checked");
        if (grantResults.length == 0) {
            // An interrupted request answers with no results; the pending request still answers.
            return;
        }
        boolean isEnabled = true;
        for (int i = 0; i < grantResults.length; i++) {
            Log.d("S_P","Permission: " + permissions[i] + ", is " + (PackageManager.PERMISSION_GRANTED == grantResults[i] ? "granted" : "not granted"));
            if (PackageManager.PERMISSION_GRANTED != grantResults[i]) {
                isEnabled = false;
            }
        }
        if (isEnabled) {
            onBasicPermissionsGranted();
        } else {
            Toast.makeText(this, "Please check your permissions", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    /**
     * Creates the dialog once and reuses it on later calls; this activity serves as both its
     * context and its DialogListener.
     */
    private void showCustomDialog() {
        if (alertWindowDialog == null) {
            alertWindowDialog = new AlertWindowDialog(this, this);
        }
        alertWindowDialog.show();
    }

    private void requestExactAlarm() {
        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        if(alarmManager == null){
            return;
        }
        Intent intent = new Intent("android.settings.REQUEST_SCHEDULE_EXACT_ALARM");
        intent.setData(Uri.parse("package:" + getPackageName()));
        startActivityForResult(intent, 1);
    }

    /**
     * Opens the system overlay-permission screen for this package; the answer returns to
     * onActivityResult under ACTION_MANAGE_OVERLAY_PERMISSION_REQUEST_CODE.
     */
    private void requestDrawOverlay() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            startActivityForResult(
                    new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                            Uri.parse("package:" + getPackageName())),
                    ACTION_MANAGE_OVERLAY_PERMISSION_REQUEST_CODE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == ACTION_MANAGE_OVERLAY_PERMISSION_REQUEST_CODE) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // Whether or not the overlay was granted the splash continues; a refusal only
                // shows a toast.
                if (!Settings.canDrawOverlays(this)) {
                    Toast.makeText(this, "Popup notificaton disabled when app in background", Toast.LENGTH_SHORT).show();
                }
                initSplash();
            }
        } else if (requestCode == ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION_REQUEST_CODE) {
            // Granted all-files access re-enters onAllPermissionsGranted, so the overlay check
            // runs again; a refusal closes the activity.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                if (Environment.isExternalStorageManager()) {
                    onAllPermissionsGranted();
                } else {
                    Toast.makeText(this, "Allow permission for storage access!", Toast.LENGTH_SHORT).show();
                    finish();
                }
            }
        }
    }



    /**
     * Starts the advertising-ID fetch, runs the version check for users without ENTRY_POINT, posts
     * the timed jump to openNextScreen and stores the deep-link fields. The timer is posted before
     * the preference writes, but it fires on this same main thread at least a second later, so
     * those writes are already applied when the next screen starts.
     */
    public void initSplash() {
        getGAID();

        if (!PreferenceUtility.getInstance().getPreference(this, "ENTRY_POINT"))
            CommonUtility.checkVersionName(this);

        splashHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                openNextScreen();
            }
        }, SPLASH_DISPLAY_LENGTH);

        // Saves an empty environment only when none is stored, so an existing value is kept.
        if (AnalyticUtility.getEnvironment(getApplicationContext()) == null){
            AnalyticUtility.saveEnvironment(getApplicationContext(), "");
        }

        // Both deep-link keys are reset first so values from an earlier launch never carry over;
        // they are filled only when the intent has both an action and data. For example, a
        // launcher start with action MAIN and no data leaves both as empty strings.
        PreferenceManager.getDefaultSharedPreferences(this).
                edit().putString(getString(R.string.deep_link_data), "").apply();
        PreferenceManager.getDefaultSharedPreferences(this).
                edit().putString(getString(R.string.deep_link_action), "").apply();
        String action = getIntent().getAction();
        String data = getIntent().getDataString();
        if (data != null && action != null) {
            PreferenceManager.getDefaultSharedPreferences(this).
                    edit().putString(getString(R.string.deep_link_data), data).apply();
            PreferenceManager.getDefaultSharedPreferences(this).
                    edit().putString(getString(R.string.deep_link_action), action).apply();
        }

    }

    /**
     * Fetches the advertising ID again, then leaves this activity for good: MainActivity when
     * ENTRY_POINT is set, otherwise GettingStartedActivity.
     */
    private void openNextScreen() {
        getGAID();

        if (PreferenceUtility.getInstance().getPreference(this, "ENTRY_POINT")) {
            String openWithTab = getIntent().getStringExtra("extra_opentab");
            Intent intent = new Intent(this, MainActivity.class);
            String action = getIntent().getAction();
            String data = getIntent().getDataString();
            // A deep-link launch makes MainActivity the root of a fresh task, clearing any
            // existing one; a normal launch only clears activities above an existing MainActivity.
            if (data != null && action != null) {
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            } else {
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            }
            // The requested tab, if any, is passed on unchanged.
            if(openWithTab != null){
                intent.putExtra("extra_opentab", openWithTab);
            }
            startActivity(intent);
            finish();
        } else {
            Intent intent = new Intent(this, GettingStartedActivity.class);
            startActivity(intent);
            finish();
        }
    }

    /**
     * Registers the device. The three IDs are enriched by DeviceInfoUtility, serialized to JSON,
     * encrypted with CryptoHelper.AESEncrypt and posted as the raw body through NetworkUtility.
     * Volley delivers the response or error to the listeners later on the main thread.
     */
    public void sendDeviceInfo(final String adsId, final String oldAdsId, final String deviceId) {
        NetworkUtility networkUtility = new NetworkUtility();
        String REQ_URL = "https://api.app-service.example/1.4/firstTimeDeviceRegistration";

        HashMap<String, String> params = new HashMap<>();
        params.put("ads_id", adsId);
        params.put("old_ads_id", oldAdsId);
        params.put("device_id", deviceId);

        HashMap<String, String> resultParams = DeviceInfoUtility.getInstance(this).getDeviceRegParams(params);
        final String requestBody = CryptoHelper.AESEncrypt(new JSONObject(resultParams).toString(),"");

        StringRequest strReq = new StringRequest(Request.Method.POST,
                REQ_URL, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.d("GAID", "Send initial first device info success");
                // On a non-empty reply, deviceId is stored in both preferences and analytics, and
                // only then is the new advertising ID saved. If the reply is not JSON or lacks
                // deviceId, getString throws and the ID is not saved, so the next differing-ID
                // check sends the registration again; an error response has the same effect.
                if (response != null && response.length() > 0) {
                    Log.d("GAID", "FirstTimeResponse: " + response);

                    try {
                        final JSONObject data = new JSONObject(response);
                        final String deviceID = data.getString("deviceId");
                        if (deviceID != null) {
                            PreferenceUtility.getInstance().savePreference(getApplicationContext(),
                                    "deviceId", deviceID);
                            AnalyticUtility.saveDeviceId(getApplicationContext(), deviceID);
                        }

                        CommonUtility.saveID(getApplicationContext(), adsId);
                    } catch (JSONException ex) {
                        Log.d("GAID", "Response :" + ex.getLocalizedMessage());
                    }
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("GAID", "Send initial first device info failed :" + error.toString());
            }
        }) {
            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }

            @Override
            public byte[] getBody() throws AuthFailureError {
                // Converts the encrypted body to UTF-8 bytes; a null body sends no payload.
                try {
                    return requestBody == null ? null : requestBody.getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                    VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", requestBody, "utf-8");
                    return null;
                }
            }
        };

        networkUtility.sendHttpRequest(strReq, this);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Drops the pending openNextScreen, so a splash closed during the one-second delay does
        // not start the next screen afterwards.
        splashHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * Each call starts a new GAIDCollectionTask with this activity as callback, so
     * onSuccessCollectGAID can run once per call; initSplash and openNextScreen each call it, and
     * each run compares against the stored ID.
     */
    private void getGAID() {
        GAIDCollectionTask gaidCollectionTask = new GAIDCollectionTask(this, this);
        gaidCollectionTask.execute();
    }

    @Override
    public void onSuccessCollectGAID(String adsID) {
        final String oldGaid = CommonUtility.readID(this);
        final String deviceId = PreferenceUtility.getInstance().getPreferenceString(getApplicationContext(), "deviceId");
        Log.d("GAID", "GAID2: " + adsID + ", old GAID2: " + oldGaid);
        // Registers only when a non-empty ID differs from the saved one. Example: saved ID A and
        // fetched ID B send ads_id B and old_ads_id A; fetched A sends nothing.
        if (adsID != null && !adsID.isEmpty() && !oldGaid.equals(adsID)) {
            sendDeviceInfo(adsID, oldGaid, deviceId);
        }
    }

    /**
     * Continue opens the overlay settings screen; the splash then resumes from onActivityResult.
     */
    @Override
    public void onContinuePressed() {
        if(alertWindowDialog != null){
            requestDrawOverlay();
        }
    }

    /**
     * Skip goes straight to the next screen, without the splash delay or the deep-link writes done
     * by initSplash.
     */
    @Override
    public void onSkipPressed() {
        if(alertWindowDialog != null){
            openNextScreen();
        }
    }
}
