/*
 * Drives a profile settings screen by reading and writing profile fields in shared preferences,
 * fetching the profile with a Volley GET, and posting edits back as an encrypted JSON body.
 * Results reach the screen as Handler messages keyed by what: 1 asks for a save, 3 carries a User
 * built from stored names, 2 carries the User after the server reply, and 5 switches editing mode
 * through arg1. initDataFromServer must run before the fetch, because it creates the loading
 * dialog that the fetch callbacks dismiss. A successful update is written back to preferences
 * through saveProfileData before the screen is closed.
 */
package com.samsung.msci.aceh.controller;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.samsung.msci.aceh.R;
import com.samsung.msci.aceh.model.User;
import com.samsung.msci.aceh.module.quran.view.ui.QuranCustomSpinnerProgressDialog;
import com.samsung.msci.aceh.utility.CommonUtility;
import com.samsung.msci.aceh.utility.CryptoHelper;
import com.samsung.msci.aceh.utility.DeviceInfoUtility;
import com.samsung.msci.aceh.utility.NetworkUtility;
import com.samsung.msci.aceh.utility.PreferenceUtility;
import com.samsung.msci.aceh.features.main.presentation.main.MainActivity;

import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ProfileSettingController {

    private Handler handler;
    private Fragment fragment;
    private Activity activity;
    /**
     * Created and shown by initDataFromServer and dismissed by both callbacks in
     * getDataFromServer, so that fetch relies on this field already being set.
     */
    private QuranCustomSpinnerProgressDialog loadingDialog;

    public ProfileSettingController(Handler handler, Fragment fragment) {
        this.handler = handler;
        this.fragment = fragment;
        // The activity is captured once here and is null if the fragment is not attached yet; the
        // network callbacks re-read fragment.getActivity() so they see the activity as it is when
        // the reply arrives.
        activity = fragment.getActivity();
    }

    /**
     * Sends code 1 with no payload; the saving itself is left to whatever handles that code.
     */
    public void processSaveAccount() {
        Message msg = new Message();
        msg.what = 1;
        handler.sendMessage(msg);
    }
    public void initDataFromServer(){

        String firstName = PreferenceUtility.getInstance().getPreferenceString(activity, "first_name");
        String lastName = PreferenceUtility.getInstance().getPreferenceString(activity, "last_name");

        User user = new User();
        user.setUserFirstName(firstName);
        user.setUserLastName(lastName);

        // Stored names go to the screen first as code 3, so it shows them before the network
        // fetch, or without it.
        Message msg = new Message();
        msg.what = 3;
        msg.obj = user;
        handler.sendMessage(msg);

        // The fetch is skipped without a connection or a stored profile id, which leaves the
        // screen with only the code 3 data and no dialog shown.
        if (CommonUtility.checkInternetConnection(activity)) {
            String profileId = PreferenceUtility.getInstance().getPreferenceString(activity, "profile_id");
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("profile_id", profileId);

            if (profileId != null) {
                // Display the progress bar
                loadingDialog = new QuranCustomSpinnerProgressDialog(activity);
                loadingDialog.showDialog(activity.getString(R.string.loading));
                getDataFromServer(profileId);
            }
        }
    }

    public void getDataFromServer(String account_id) {

        // The URL takes the given id, then the stored socmed value, then the stored token, as path
        // segments in that order.
        String socmed = PreferenceUtility.getInstance().getPreferenceString(activity, "socmed");
        String login_id = PreferenceUtility.getInstance().getPreferenceString(activity, "token");
        String url = "https://api.profile-service.example/1.4/profile/"+account_id+"/"+socmed+"/"+login_id;
        StringRequest jsonObjectRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {

                        Log.d("LOGOUT: response", response);
                        SimpleDateFormat formatter = new SimpleDateFormat("dd MMM yyyy");
                        User user = new User();
                        JSONObject parser;
                        try {
                            // The response is decrypted before JSON parsing. A JSONException is
                            // logged, the dialog is dismissed and nothing further runs.
                            response = CryptoHelper.AESDecrypt(response,"");
                            parser = new JSONObject(response);
                        } catch (JSONException e) {
                            System.out.println("JSON parsing error" + e.getMessage().toString());
                            e.printStackTrace();
                            loadingDialog.dismissDialog();
                            return;
                        }

                        // Preferences are written only while the activity reference is non-null,
                        // but the code 2 message is sent either way.
                        if (activity != null) {
                            PreferenceUtility.getInstance().getEditor(activity).putString("social_number", user.getUserIdIdentity())
                                    .putString("birthday", user.getUserBirthday())
                                    .putString("address", user.getUserAddress())
                                    .putString("telp", user.getUserPhoneNumber())
                                    .commit();
                        }

                        Message msg = new Message();
                        msg.what = 2;
                        msg.obj = user;
                        handler.sendMessage(msg);

                        loadingDialog.dismissDialog();
                    }
                },
                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.d("Error", "Retrieve Profile Failed " + error.toString());
                        // The toast and the jump to MainActivity both need a live activity, so
                        // they are skipped if the fragment has detached, while the dialog is
                        // dismissed regardless.
                        Activity current = fragment.getActivity();
                        if (current != null) {
                            Toast.makeText(current, "Retrieve Profile Failed.", Toast.LENGTH_LONG).show();
                            Intent mainIntent = new Intent(current, MainActivity.class);
                            current.startActivity(mainIntent);
                        }
                        loadingDialog.dismissDialog();

                    }
                });

        new NetworkUtility().sendHttpRequest(jsonObjectRequest, activity);
    }

    /**
     * Writes all eight profile keys through one editor; commit writes synchronously, so the values
     * are stored before the caller goes on to the toast and back navigation.
     */
    public void saveProfileData(User user) {
        if (activity == null) {
            return;
        }

        PreferenceUtility.getInstance().getEditor(activity).putString("social_number", user.getUserIdIdentity())
                .putString("first_name", user.getUserFirstName())
                .putString("last_name", user.getUserLastName())
                .putString("birthday", user.getUserBirthday())
                .putString("address", user.getUserAddress())
                .putString("gender", user.getUserGender())
                .putString("province", user.getUserProvinceName())
                .putString("telp", user.getUserPhoneNumber())
                .commit();

    }

    public void sendDataToServer(final User user) {
        // Without a connection nothing happens at all: no dialog, no request and no message to the
        // user.
        if (CommonUtility.checkInternetConnection(activity)) {

            NetworkUtility networkUtility = new NetworkUtility();
            final QuranCustomSpinnerProgressDialog finalDialog = new QuranCustomSpinnerProgressDialog(activity);
            finalDialog.showDialog(activity.getString(R.string.profile_settings_save));

            String address = user.getUserAddress();
            String firstName = user.getUserFirstName();
            String lastName = user.getUserLastName();


            // Profile id, email and gender come from preferences, not from the passed User, so the
            // form's User supplies only address, names and birthday to the request.
            String profileId = PreferenceUtility.getInstance().getPreferenceString(activity, "profile_id");
            String email = PreferenceUtility.getInstance().getPreferenceString(activity, "email");
            String gender = PreferenceUtility.getInstance().getPreferenceString(activity, "gender");
            SimpleDateFormat formatterin = new SimpleDateFormat("dd MMM yyyy");
            SimpleDateFormat formatterto = new SimpleDateFormat("yyyy-MM-dd");

            Date inputDate = null;
            try {
                // Birthday text such as "05 Mar 1990" is parsed and reformatted to "1990-03-05";
                // since no Locale is given, month abbreviations are matched in the device's
                // default locale.
                inputDate = formatterin.parse(user.getUserBirthday());
            } catch (ParseException e) {
                e.printStackTrace();
            }
            // birthday sent as yyyy-MM-dd, empty when it could not be parsed
            String birth = "";
            if (inputDate != null) {
                birth = formatterto.format(inputDate);
            }

            String provinceName = user.getUserProvinceName();

            Log.d("Alex Doe", "Birthday : " + birth);

            String socmed = PreferenceUtility.getInstance().getPreferenceString(activity, "socmed");
            String imei = DeviceInfoUtility.getInstance(activity).getIMEI();
            String deviceId;
            // From VERSION_CODES.Q onward the value from getDeviceId is sent, and on earlier
            // versions the IMEI is sent; either way it goes under the "imei" key.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                deviceId = DeviceInfoUtility.getInstance(activity).getDeviceId();
            } else {
                deviceId = imei;
            }
            String marital = PreferenceUtility.getInstance().getPreferenceString(activity, "marital_status");
            String login_id = PreferenceUtility.getInstance().getPreferenceString(activity, "token");

            HashMap<String, String> params = new HashMap<String, String>();
            params.put("address", address);
            params.put("first_name", firstName);
            params.put("last_name", lastName);
            // full_name joins the two names with one space, so "Ann" and "Lee" give "Ann Lee".
            params.put("full_name", firstName + " " + lastName);
            params.put("profile_id", profileId);
            params.put("email", email);
            params.put("gender", gender);
            params.put("birthday", birth);
            params.put("socmed", socmed);
            params.put("imei", deviceId);
            // occupation is always sent as an empty string.
            params.put("occupation", "");

            JSONObject jsonParam = new JSONObject(params);

            // Send the encrypted profile to the server
            if (profileId != null) {
                // The whole JSON text is encrypted into one string that becomes the request body;
                // it is computed once here and captured by getBody.
                final String body = CryptoHelper.AESEncrypt(jsonParam.toString(),"");
                StringRequest postRequest = new StringRequest(Request.Method.POST, "https://api.profile-service.example/1.4/profile/update",
                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                                Log.d("SAVE PROFILE: response", response);
                                // The isShowing checks keep dismiss from running on a dialog that
                                // is already closed.
                                if (finalDialog.isShowing()) {
                                    finalDialog.dismissDialog();
                                }
                                // Preferences are updated only after the server accepts the
                                // change; the screen is then closed through the current activity's
                                // back action if it is still attached.
                                saveProfileData(user);
                                Toast.makeText(activity, R.string.update_profile_success, Toast.LENGTH_SHORT).show();
                                Activity current = fragment.getActivity();
                                if (current != null) {
                                    current.onBackPressed();
                                }
                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                Log.d("Error.Response", "response");
                                System.out.println("Update User Info Failed " +
                                        error.toString());
                                if (finalDialog.isShowing()) {
                                    finalDialog.dismissDialog();
                                }
                                // On failure nothing is saved locally and the screen stays open.
                                Toast.makeText(activity, R.string.update_profile_failed, Toast.LENGTH_SHORT).show();
                            }
                        }
                ) {
                    @Override
                    public String getBodyContentType() {
                        return "application/json; charset=utf-8";
                    }

                    @Override
                    public byte[] getBody() throws AuthFailureError {
                        try {
                            // Returns the body as UTF-8 bytes; every Java platform must support
                            // UTF-8, so the catch branch is not expected to run.
                            return body == null ? null : body.getBytes("utf-8");
                        } catch (UnsupportedEncodingException uee) {
                            VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", body, "utf-8");
                            return null;
                        }
                    }
                };


                networkUtility.sendHttpRequest(postRequest, activity);


            } else {
                // Without a stored profile id, the dialog shown above is closed and no request is
                // sent.
                finalDialog.dismissDialog();
            }

        }

    }

    // 0 - view mode
    // 1 - editing mode
    public void editingProfile(boolean isEditingMode) {
        Message msg = new Message();
        // Code 5 carries the mode in arg1 and no object.
        msg.what = 5;
        msg.arg1 = isEditingMode ? 1 : 0;
        handler.sendMessage(msg);
    }

}
