/*
 * Signs a user in through the Facebook SDK and registers that user with the app's server. The
 * constructor drops any earlier session, registers the caller's callback with the CallbackManager
 * and shows a progress dialog. loginClick starts the SDK login, whose outcome reaches
 * processFBLoginResult or onFBErrorResult when the caller's callback forwards it.
 * processFBLoginResult fetches the profile, parseResult turns it into a User, and loginToServer
 * posts it encrypted. Each outcome shown here reports through OnLoginCallback and dismisses the
 * dialog.
 */
package com.samsung.msci.aceh.utility;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.samsung.msci.aceh.R;
import com.samsung.msci.aceh.model.User;
import com.samsung.msci.aceh.module.quran.view.ui.QuranCustomSpinnerProgressDialog;

import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginFacebook extends LoginUtility {
    private Activity activity;
    private LoginFactory.OnLoginCallback onLoginCallback;
    public static final String DEVICE_ID="deviceId";

    private static final String APP_ID = "YOUR_FACEBOOK_APP_ID";
    private CallbackManager callbackManager;
    /**
     * Shown as soon as the object is built, before any login starts. Each result path dismisses it
     * only after checking isShowing, so a second dismissal is skipped.
     */
    private QuranCustomSpinnerProgressDialog dialog;

    public LoginFacebook(Activity activity, LoginFactory.OnLoginCallback onLoginCallback, CallbackManager mCallbackManager, FacebookCallback<LoginResult> callback) {
        this.activity = activity;
        this.onLoginCallback = onLoginCallback;
        this.callbackManager=mCallbackManager;
        // Logging out first clears any cached access token, so the next login asks the SDK for a
        // fresh session.
        LoginManager.getInstance().logOut();
        // Results go to the caller-supplied callback rather than to this class, so this object
        // sees them only if that callback calls processFBLoginResult or onFBErrorResult.
        LoginManager.getInstance().registerCallback(
                callbackManager, callback);

        dialog = new QuranCustomSpinnerProgressDialog(activity);
        dialog.showDialog(activity.getString(R.string.unzip_progress_surah));
    }

    @Override
    public void processFBLoginResult(LoginResult loginResult) {
        // Requests the logged-in user's own profile with the access token from the login. The
        // fields are limited by the parameters set below, and onCompleted runs when the response
        // arrives.
        GraphRequest request = GraphRequest.newMeRequest(
                loginResult.getAccessToken(),
                new GraphRequest.GraphJSONObjectCallback() {
                    @Override
                    public void onCompleted(JSONObject object, GraphResponse response) {
                        // A null object means the Graph request gave no profile data, so failure
                        // is reported with no user.
                        if (object == null) {
                            onLoginCallback.loginResult(null, false);
                            if (dialog.isShowing()) dialog.dismissDialog();
                        } else {
                            // Each field is read in its own try, because getString throws
                            // JSONException for an absent key. A missing field therefore keeps
                            // only its default: empty strings here, except relationship status,
                            // which stays null and later becomes "n/a".
                            String userEmail = "", userBirthday = "", userFirstName = "";
                            String userLastName = "", userGender = "", userPhoto = "", userRelationshipStatus = null;
                            try {
                                userEmail = object.getString("email");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            try {
                                userBirthday = object.getString("birthday");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            try {
                                userFirstName = object.getString("first_name");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            try {
                                userLastName = object.getString("last_name");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            try {
                                userGender = object.getString("gender");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            try {
                                userRelationshipStatus = object.getString("user_relationships");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            try {
                                // The photo URL sits at picture.data.url. Any failure along that
                                // path leaves userPhoto empty.
                                if (object.has("picture")) {
                                    JSONObject objPhoto = object.getJSONObject("picture");
                                    JSONObject objPhotoData = objPhoto.getJSONObject("data");
                                    userPhoto = objPhotoData.getString("url");
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // Swaps the first two slash-separated parts, so "07/25/1990" becomes
                            // "25/07/1990". A value without exactly three parts, such as "1990" or
                            // "", passes through unchanged.
                            if (userBirthday != null) {
                                String[] arrValues_BIRTHDAY = userBirthday.split("/");
                                if (arrValues_BIRTHDAY.length == 3) {
                                    userBirthday = arrValues_BIRTHDAY[1] + "/" +
                                            arrValues_BIRTHDAY[0] + "/" +
                                            arrValues_BIRTHDAY[2];
                                }
                            }
                            // These keys are the names parseResult reads back.
                            HashMap<String, String> map = new HashMap<>();
                            map.put("first_name", userFirstName);
                            map.put("last_name", userLastName);
                            map.put("email", userEmail);
                            map.put("birthday", userBirthday);
                            map.put("gender", userGender);
                            map.put("picture", userPhoto);
                            map.put("relationship_status", userRelationshipStatus);
                            // The access token string is carried through to the server request's
                            // token field.
                            map.put("token", loginResult.getAccessToken().getToken());

                            parseResult(map);
                        }
                    }
                });
        Bundle parameters = new Bundle();
        parameters.putString("fields", "first_name,last_name,email,birthday,gender,picture");
        request.setParameters(parameters);
        request.executeAsync();
    }

    @Override
    public void onFBErrorResult(FacebookException e) {
        // An SDK login error reports failure with no user and closes the dialog.
        onLoginCallback.loginResult(null, false);
        if (dialog.isShowing()) dialog.dismissDialog();
    }

    public void loginClick() {
        Log.d("LOGIN_FB","Login to FB");
        // Asks for these read permissions. The SDK then delivers the outcome to the callback
        // registered in the constructor.
        LoginManager.getInstance().logInWithReadPermissions(activity,
                Arrays.asList("public_profile","user_birthday","email","user_relationships"));
    }

    public void logoutFacebook(){
        LoginManager.getInstance().logOut();
    }

    /**
     * Builds the User from the profile map and fills device fields. Any exception not caught
     * inside is reported as a failed login by the outer catch.
     */
    private void parseResult(HashMap<String, String> hashMap) {
        final User user = new User();

        TelephonyManager tm = (TelephonyManager) activity.getSystemService(activity.TELEPHONY_SERVICE);
        try {
            user.setUserFirstName(hashMap.get("first_name"));
            user.setUserLastName(hashMap.get("last_name"));
            // The full name joins first and last name with one space, so two empty names give " ".
            user.setUserFullName(user.getUserFirstName() + " " + user.getUserLastName());
            user.setUserEmail(hashMap.get("email"));
            String inputPattern = "MM/dd/yyyy";
            SimpleDateFormat inputFormat = new SimpleDateFormat(inputPattern);
            String outPattern = "dd/MM/yyyy";
            SimpleDateFormat outputFormat = new SimpleDateFormat(outPattern);
            String userBirthday = "";
            try {
                // Reads the stored value with the pattern MM/dd/yyyy and rewrites it as
                // dd/MM/yyyy. A value that does not parse, such as an empty string, leaves the
                // birthday empty.
                userBirthday = outputFormat.format(inputFormat.parse(hashMap.get("birthday")));
            } catch (ParseException e) {
                e.printStackTrace();
            }
            user.setUserBirthday(userBirthday);
            // An empty birthday is replaced by the fixed value "01/01/1990".
            if (user.getUserBirthday().length() == 0) user.setUserBirthday("01/01/1990");
            user.setUserGender(hashMap.get("gender"));
            user.setUserPhoto(hashMap.get("picture"));
            user.setUserSocmedType("facebook");

            String userMaritalStatus = hashMap.get("relationship_status");
            if (userMaritalStatus != null) {
                user.setUserMaritalStatus(userMaritalStatus);
            } else {
                user.setUserMaritalStatus("n/a");
            }

            String token = hashMap.get("token");
            Log.d("LOGOUT FACEBOOK", "token received");
            // The token is set before the IMEI lookup, so a SecurityException from that lookup
            // keeps the token, skips only the IMEI, and lets the login go on.
            try {
                user.setUserToken(token);
                user.setUserImei(DeviceInfoUtility.getInstance(activity).getIMEI());
            } catch (SecurityException e) {
                e.printStackTrace();
            }

			user.setUserUdid(DeviceInfoUtility.getInstance(activity).getDeviceId());
            user.setUserOccupation("n/a");
            user.setUserCity("n/a");
            loginToServer(user);
        } catch (Exception e) {
            Log.e("LOGIN_TRACE", e.getMessage());
            onLoginCallback.loginResult(null, false);
            if (dialog.isShowing()) dialog.dismissDialog();
        }
    }

    /**
     * Sends every User field as one JSON object. The response handlers report the outcome and
     * close the dialog.
     */
    private void loginToServer(final User user) {
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("first_name", user.getUserFirstName());
        hashMap.put("birthday", user.getUserBirthday());
        hashMap.put("email", user.getUserEmail());
        hashMap.put("socmed", user.getUserSocmedType());
        hashMap.put("imei", user.getUserImei());
        hashMap.put("last_name", user.getUserLastName());
        hashMap.put("gender", user.getUserGender());
        hashMap.put("udid", user.getUserUdid());
        hashMap.put("marital_status", user.getUserMaritalStatus());
        hashMap.put("full_name", user.getUserFullName());
        hashMap.put("occupation", user.getUserOccupation());
        hashMap.put("city", user.getUserCity());
        hashMap.put("token", user.getUserToken());

        final JSONObject obj = new JSONObject(hashMap);
        // The JSON text is encrypted by CryptoHelper.AESEncrypt, and the resulting string becomes
        // the whole POST body.
        final String requestBody = CryptoHelper.AESEncrypt(obj.toString(), "");
        final String url = app.common.util.CommonUtility.serverUrl(activity, "https://api.service.example/1.4/login");
        Log.d("Request Body", requestBody);
        Log.d("Request URL", url);

        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("Response", "LOGIN TO SERVER, URL: " + url);
                Log.d("Response", response);
                try {
                    JSONObject resJSON = new JSONObject(response);
                    Log.d("LOGIN_TRACE","resJSON: "+resJSON);
                    // A missing profileId throws JSONException and is reported as failure. A
                    // present one becomes both the user id and the profile id before success is
                    // reported.
                    String userProfileId = resJSON.getString("profileId");
                    if (userProfileId != null) {
                        user.setUserId(userProfileId);
                        user.setUserProfileId(userProfileId);
                        onLoginCallback.loginResult(user, true);
                    } else {
                        onLoginCallback.loginResult(null, false);
                    }
                    Log.d("LOGIN_TRACE", "PROFILE ID: " + userProfileId);
                } catch (JSONException e) {
                    Log.d("LOGIN_TRACE","onResponse JSONException:"+e);
                    onLoginCallback.loginResult(null, false);
                }
                // Reached after both the success and failure branches of the response, so the
                // dialog closes either way.
                if (dialog.isShowing()) dialog.dismissDialog();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network or HTTP error from Volley reports failure with no user.
                Log.d("Error.Response", "response facebook " + error);
                onLoginCallback.loginResult(null, false);
                if (dialog.isShowing()) dialog.dismissDialog();
            }
        }) {
            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }

            @Override
            public byte[] getBody() throws AuthFailureError {
                // Sends the encrypted string as UTF-8 bytes. A null body or an encoding failure
                // makes the request carry no body.
                try {
                    return requestBody == null ? null : requestBody.getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                    VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", requestBody, "utf-8");
                    return null;
                }
            }
        };
        NetworkUtility networkUtility = new NetworkUtility();
        // The request is handed to NetworkUtility with the activity as context.
        networkUtility.sendHttpRequest(stringRequest, activity);
    }

    /**
     * These lifecycle hooks only log, and hold no login state.
     */
    public void onStop() {
        Log.e("LOGIN_TRACE", "onStop");
    }

    public void onStart() {
        Log.e("LOGIN_TRACE", "onStart");
    }

    /**
     * Activity results are not handled here.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }
}
