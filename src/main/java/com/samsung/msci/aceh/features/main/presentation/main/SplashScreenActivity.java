/*
 * Runs the startup checks and then hands off to MainActivity. onCreate builds the disclosure
 * dialog and a settings-result launcher, then calls requestPermissions. From there control moves
 * through the permission callback, the disclosure dialog's continue button (which opens app
 * settings and, on return, reruns requestPermissions), and the full-screen dialog or its settings
 * screen, and these paths lead to proceedToApp. proceedToApp starts the advertising-id task,
 * writes the deep-link preferences and schedules openMainActivity after one second. The
 * advertising-id result separately drives registerDevice, which posts an encrypted device record
 * and stores the returned deviceId and the new id.
 */
package com.samsung.msci.aceh.features.main.presentation.main;

import android.Manifest;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.activity.EdgeToEdge;
import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.samsung.msci.aceh.R;

import app.analytics.AnalyticsLogger;

import dialog.FullScreenPermissionDialog;

import app.common.util.AdIdCallback;
import app.common.util.AdvertisingIdTask;
import app.common.util.CommonPrefs;
import app.common.util.CommonUtility;
import app.common.util.CryptoHelper;
import app.common.util.DeviceInfo;
import app.common.util.RequestSender;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Startup gate that runs before MainActivity. Permissions are checked first, then the notifications-enabled check,
 * then full-screen intent access on API 34+. Only after these does proceedToApp open the main
 * screen.
 */
public class SplashScreenActivity extends AppCompatActivity implements AdIdCallback, FullScreenPermissionDialog.FullScreenPermissionDialogListener, TcDisclosureDialogFragment.DisclosureListener {
    /**
     * Created lazily by showFullScreenDialog; onOpenSettingsClicked and onProceedClicked act only
     * once it exists.
     */
    private FullScreenPermissionDialog fullScreenDialog;
    /**
     * Request code for the full-screen settings screen; onActivityResult matches on it to resume
     * the flow.
     */
    public static int fullScreenRequestCode = 2323;
    /**
     * onActivityResult treats this code as the return from the all-files storage screen on API
     * 30+. If access was granted the flow continues to the full-screen check; if it was refused
     * the activity finishes.
     */
    public static int storagePermissionRequestCode = 2296;
    private TcDisclosureDialogFragment disclosureDialog;
    /**
     * Launches the app details settings page; its result, whatever it is, reruns
     * requestPermissions through onPermissionResult.
     */
    private ActivityResultLauncher<Intent> permissionLauncher;


    /**
     * Builds the list passed to CommonUtility with request code 10001. Phone state is listed only
     * when not yet granted, fine location only when coarse location is not granted, and coarse
     * location always. Example on API 34 with phone state granted and coarse denied: fine
     * location, coarse location, media audio, exact alarm and post notifications. Below API 33,
     * write storage replaces the last three.
     */
    private final void requestPermissions() {
        List<String> permissions = new ArrayList<>();
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            permissions.add(Manifest.permission.READ_PHONE_STATE);
        }
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            permissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
        }

        permissions.add(Manifest.permission.ACCESS_COARSE_LOCATION);
        if (Build.VERSION.SDK_INT >= 33) {
            permissions.add(Manifest.permission.READ_MEDIA_AUDIO);
            permissions.add(Manifest.permission.USE_EXACT_ALARM);
            permissions.add(Manifest.permission.POST_NOTIFICATIONS);
        } else {
            permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }

        // Only a true return continues here; on false this method does nothing further, and
        // progress relies on a later callback such as onRequestPermissionsResult. The isAdded
        // check keeps the disclosure from being shown twice.
        if (CommonUtility.requestPermissionsIfNeeded(this, permissions, 10001)) {
            if (!NotificationManagerCompat.from(this).areNotificationsEnabled()) {
                if (!this.disclosureDialog.isAdded()) {
                    this.disclosureDialog.show(this.getSupportFragmentManager(), "TAG_DISCLOSURE_DIALOG");
                }
            } else {
                this.proceedAfterPermissions();
            }
        }

    }

    /**
     * Each call starts a new task, and its result arrives in onGaidReceived. proceedToApp calls
     * this, so one normal launch starts it once.
     */
    private final void startAsyncFetch() {
        AdvertisingIdTask task = new AdvertisingIdTask(this, this);
        task.execute(new Void[0]);
    }

    /**
     * Reached when the user comes back from the app settings page opened by onContinueClicked. The
     * whole check runs again, so permissions granted in settings let the flow move on.
     */
    private final void onPermissionResult(ActivityResult result) {
        Log.d("PERMIS", "result: " + result);
        this.requestPermissions();
    }


    /**
     * Turns the system bar insets into margins on the view and returns CONSUMED so child views get
     * no insets. The cast requires the view's layout params to support margins; otherwise it
     * throws ClassCastException.
     */
    private static WindowInsetsCompat applyWindowInsets(View view, WindowInsetsCompat insets) {
        Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
        ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        mlp.leftMargin = systemBars.left;
        mlp.rightMargin = systemBars.right;
        mlp.topMargin = systemBars.top;
        mlp.bottomMargin = systemBars.bottom;
        view.setLayoutParams(mlp);
        return WindowInsetsCompat.CONSUMED;
    }

    private final void checkFullScreenIntent() {
        NotificationManager notificationManager = (NotificationManager) this.getSystemService("notification");
        // The version test comes first so canUseFullScreenIntent, an API 34 method, is never
        // called on older devices; those go straight to proceedToApp.
        if (Build.VERSION.SDK_INT >= 34 && !notificationManager.canUseFullScreenIntent()) {
            this.showFullScreenDialog();
        } else {
            this.proceedToApp();
        }

    }


    private final void proceedAfterPermissions() {
        this.checkFullScreenIntent();
    }

    /**
     * Reads action, data and extra_opentab from the launch intent. proceedToApp tests the same
     * action and data, so both treat the same launches as deep-link launches.
     */
    private final void openMainActivity() {
        String extra_opentab = this.getIntent().getStringExtra("extra_opentab");
        Intent activiy_launch = new Intent(this, MainActivity.class);
        String action = this.getIntent().getAction();

        String dataString = this.getIntent().getDataString();
        if (dataString != null && action != null) {
            // setFlags replaces all flags. A launch carrying both an action and data gets these
            // flags, and any other launch gets the one below.
            activiy_launch.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        } else {
            activiy_launch.setFlags(67108864);
        }

        // The tab extra is forwarded only when present. finish then drops this screen from the
        // back stack, so back does not return to it.
        if (extra_opentab != null) {
            activiy_launch.putExtra("extra_opentab", extra_opentab);
        }

        this.startActivity(activiy_launch);
        this.finish();
    }

    /**
     * The settings screen's outcome returns through onActivityResult with fullScreenRequestCode;
     * below API 34 nothing is started.
     */
    private final void requestFullScreenSettings() {
        if (Build.VERSION.SDK_INT >= 34) {
            Intent intent = new Intent("android.settings.MANAGE_APP_USE_FULL_SCREEN_INTENT", Uri.parse("package:" + this.getPackageName()));
            this.startActivityForResult(intent, fullScreenRequestCode);
        }

    }

    /**
     * One dialog instance is reused across calls; it reports back through onOpenSettingsClicked
     * and onProceedClicked.
     */
    private final void showFullScreenDialog() {
        if (this.fullScreenDialog == null) {
            this.fullScreenDialog = new FullScreenPermissionDialog(this, this);
        }

        this.fullScreenDialog.show();
    }

    @Override
    public void onOpenSettingsClicked() {
        if (this.fullScreenDialog != null) {
            this.requestFullScreenSettings();
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // After the full-screen settings screen the app proceeds whether or not access was
        // granted; a refusal only adds a toast.
        if (requestCode == fullScreenRequestCode) {
            if (Build.VERSION.SDK_INT >= 34) {
                NotificationManager notificationManager = (NotificationManager) this.getSystemService("notification");
                if (!notificationManager.canUseFullScreenIntent()) {
                    Toast.makeText(this, "Popup notificaton disabled when app in background", Toast.LENGTH_SHORT).show();
                }

                this.proceedToApp();
            }
        } else if (requestCode == storagePermissionRequestCode && Build.VERSION.SDK_INT >= 30) {
            if (Environment.isExternalStorageManager()) {
                this.checkFullScreenIntent();
            } else {
                Toast.makeText(this, "Allow permission for storage access!", Toast.LENGTH_SHORT).show();
                this.finish();
            }
        }

    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // EdgeToEdge.enable runs before super.onCreate here, and requestWindowFeature must come
        // before setContentView or the framework throws.
        EdgeToEdge.enable(this);
        super.onCreate(savedInstanceState);
        WindowCompat.getInsetsController(this.getWindow(), this.getWindow().getDecorView()).setAppearanceLightStatusBars(false);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        this.setContentView(R.layout.activity_splashscreen);

        // The dialog must exist before requestPermissions below, which may show it. The launcher
        // is registered here because registerForActivityResult has to be called before the
        // activity is started.
        this.disclosureDialog = new TcDisclosureDialogFragment();
        this.disclosureDialog.setListener(this);


        this.permissionLauncher = this.registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> onPermissionResult((ActivityResult) result));
        this.requestPermissions();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Log.d("S_P", "Permissions checked: " + requestCode);
        // An empty result array, as when the request is interrupted, leaves the flow where it is.
        // requestCode is not checked, so any permission result goes through this logic.
        if (grantResults.length != 0) {
            boolean isGranted = true;
            int i = 0;

            for (int count = grantResults.length; i < count; ++i) {
                int grantResult = grantResults[i];
                Log.d("S_P", "Permission: " + permissions[i] + ", is " + (grantResult == PackageManager.PERMISSION_GRANTED ? "granted" : "not granted"));
                // A denied fine-location grant is tolerated: with coarse granted and fine denied,
                // isGranted stays true. Any other denial sets it false.
                if (grantResult != PackageManager.PERMISSION_GRANTED && !Objects.equals(permissions[i], Manifest.permission.ACCESS_FINE_LOCATION)) {
                    isGranted = false;
                }
            }

            Log.d("S_P", "isGranted: " + isGranted);
            // Proceeding needs both all grants and the notifications-enabled check; anything else shows the
            // disclosure again.
            if (isGranted && NotificationManagerCompat.from(this).areNotificationsEnabled()) {
                this.proceedAfterPermissions();
            } else if (!this.disclosureDialog.isAdded()) {
                this.disclosureDialog.show(this.getSupportFragmentManager(), "TAG_DISCLOSURE_DIALOG");
            }
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // The insets listener is set again on each resume, and only when the ll_content view
        // exists.
        View rootView = this.findViewById(R.id.ll_content);
        if (rootView != null) {
            ViewCompat.setOnApplyWindowInsetsListener(rootView, (view, insets) -> applyWindowInsets(view, insets));
        }

    }


    /**
     * Called by the disclosure dialog's continue button. The settings page result comes back
     * through permissionLauncher to onPermissionResult.
     */
    @Override
    public void onContinueClicked() {
        Intent settingsIntent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
        settingsIntent.setData(Uri.parse("package:" + this.getPackageName()));
        this.permissionLauncher.launch(settingsIntent);
    }

    /**
     * Public so the flow can finish outside the permission callbacks. Base URLs are initialised
     * only while ENTRY_POINT is false.
     */
    public void proceedToApp() {
        this.startAsyncFetch();
        CommonPrefs prefs = CommonPrefs.getInstance();
        boolean entryPointSet = prefs.getBoolean(this, "ENTRY_POINT");
        if (!entryPointSet) {
            CommonUtility.initBaseUrls(this);
        }

        (new Handler()).postDelayed(new Runnable() {
            @Override
            public void run() {
                SplashScreenActivity.this.openMainActivity();
            }
        }, 1000L);
        String environmentId = AnalyticsLogger.getEnvironmentId(this.getApplicationContext());
        // Only a null environment id is overwritten; an existing one is kept.
        if (environmentId == null) {
            AnalyticsLogger.setEnvironmentId(this.getApplicationContext(), "");
        }

        // Both deep-link keys are cleared first and overwritten only when the launch carries both
        // action and data. Values from an earlier launch therefore never survive into a plain
        // launch.
        PreferenceManager.getDefaultSharedPreferences(this).edit().putString(this.getString(R.string.deep_link_data), "").apply();
        PreferenceManager.getDefaultSharedPreferences(this).edit().putString(this.getString(R.string.deep_link_action), "").apply();
        String action = this.getIntent().getAction();
        String data = this.getIntent().getDataString();
        if (data != null && action != null) {
            PreferenceManager.getDefaultSharedPreferences(this).edit().putString(this.getString(R.string.deep_link_data), data).apply();
            PreferenceManager.getDefaultSharedPreferences(this).edit().putString(this.getString(R.string.deep_link_action), action).apply();
        }

    }

    /**
     * This path goes through proceedToApp, so base URL setup and the deep link preferences happen
     * here as well.
     */
    @Override
    public void onProceedClicked() {
        if (this.fullScreenDialog != null) {
            this.proceedToApp();
        }

    }

    @Override
    public void onGaidReceived(String gaid) {
        // Registration happens only when the new id is non-empty and differs from the stored one.
        // With A stored, receiving B registers, and receiving A again does nothing.
        String oldGaid = CommonUtility.readGaid(this);
        CommonPrefs prefs = CommonPrefs.getInstance();
        String deviceId = prefs.getString(this.getApplicationContext(), "deviceId");
        Log.d("GAID", "GAID2: " + gaid + ", old GAID2: " + oldGaid);
        if (gaid != null && !gaid.isEmpty() && !oldGaid.equals(gaid)) {
            this.registerDevice(gaid, oldGaid, deviceId);
        }

    }

    /**
     * Sends the new id, old id and stored device id, plus fields added by DeviceInfo, as a JSON
     * string encrypted by CryptoHelper. The request is queued through RequestSender with this
     * activity as context.
     */
    public void registerDevice(String gaid, String oldGaid, String deviceId) {

        RequestSender sender = new RequestSender();
        HashMap paramsData = new HashMap();
        paramsData.put("ads_id", gaid);
        paramsData.put("old_ads_id", oldGaid);
        paramsData.put("device_id", deviceId);
        DeviceInfo mobileInfo = DeviceInfo.obtain(this);
        HashMap deviceParams = mobileInfo.buildDeviceRegParams(paramsData);
        JSONObject jsonBody = new JSONObject(deviceParams);
        String encryptedData = CryptoHelper.encrypt(jsonBody.toString(), "");
        StringRequest request = new StringRequest(1, CommonUtility.serverUrl(this, "https://api.prayer-service.example/1.4/firstTimeDeviceRegistration"), new Response.Listener() {
            @Override
            public void onResponse(Object response) {
                // The raw Listener type delivers Object; this bridges to the String overload
                // below.
                this.onResponse((String) response);
            }

            public void onResponse(String response) {
                Log.d("GAID", "Send initial first device info success");
                if (response != null && response.length() > 0) {
                    Log.d("GAID", "FirstTimeResponse: " + response);

                    try {
                        JSONObject responseObject = new JSONObject(response);
                        // getString throws JSONException when deviceId is absent, so the catch
                        // skips both stores and saveGaid. The stored id then stays old, and a
                        // later launch with the same new id sends the registration again.
                        String deviceId = responseObject.getString("deviceId");
                        if (deviceId != null) {
                            CommonPrefs.getInstance().putString(SplashScreenActivity.this.getApplicationContext(), "deviceId", deviceId);
                            AnalyticsLogger.setDeviceId(SplashScreenActivity.this.getApplicationContext(), deviceId);
                        }

                        CommonUtility.saveGaid(SplashScreenActivity.this.getApplicationContext(), gaid);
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
            public byte[] getBody() {
                try {
                    // The body is the UTF-8 bytes of the encrypted string, not the plain JSON.
                    return encryptedData != null ? encryptedData.getBytes("utf-8") : null;
                } catch (UnsupportedEncodingException ex) {
                    VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", encryptedData, "utf-8");
                    return null;
                }
            }

            @Override
            public String getBodyContentType() {

                return "application/json; charset=utf-8";
            }
        };

        sender.enqueue(request, this);
    }
}
