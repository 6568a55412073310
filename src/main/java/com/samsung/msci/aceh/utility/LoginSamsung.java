/*
 * Drives SA sign-in and turns the resulting account into a server login through a chain of
 * activity results. loginClick starts either ID validation, when SAUtil finds an account on the
 * device, or sign-in. Either result leads requestSAUserData to request an access token. The host
 * activity forwards the token result to onActivityResult, which fetches the account profile
 * through APISamsungOSP and builds a User with fixed placeholders. loginToServer posts that User
 * and reports through the shared OnLoginCallback. The dialog is shown from the token step on and
 * closed by each profile-failure and server-result path and by onStop.
 */
package com.samsung.msci.aceh.utility;

import android.accounts.Account;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.fragment.app.FragmentActivity;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.facebook.FacebookException;
import com.facebook.login.LoginResult;
import com.samsung.msci.aceh.R;
import com.samsung.msci.aceh.model.APISamsungOSP;
import com.samsung.msci.aceh.model.SamsungOSP;
import com.samsung.msci.aceh.model.User;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;

public class LoginSamsung extends LoginUtility {

    /**
     * Request codes for the three activity steps. onActivityResult and onSAResult branch on them,
     * so they must not clash with other codes the host activity uses.
     */
    public static final int REQUEST_SA_SIGNIN = 7777, REQUEST_SA_GET_ACCESSTOKEN = 8888, REQUEST_SA_ID_VALIDATION = 9999;
    public static final String DEVICE_ID = "deviceId";

    /**
     * Shown only after a token arrives; every dismissal checks isShowing first.
     */
    private ProgressDialog pd;

    private Activity activity;
    private Context context;

    /**
     * Gets loginResult(user, true) after the server returns a profileId. It gets loginResult(null,
     * false) for a failed token step, a failed profile call, a failed request or an unreadable
     * reply.
     */
    private LoginFactory.OnLoginCallback onLoginCallback;

    public LoginSamsung(FragmentActivity a, LoginFactory.OnLoginCallback onLoginCallback, Context context){
        this.activity = a;
        this.context = context;
        this.onLoginCallback = onLoginCallback;

        Log.d("SA_:","Login samsung dijalankan");

        pd = new ProgressDialog(activity);
        pd.setMessage(activity.getResources().getString(R.string.loading_default));

    }

    /**
     * Builds the same request as the Google flow. The User fields become a JSON map whose text is
     * encrypted and posted, and the reply's profileId becomes both the user id and the profile id.
     * Unlike the Google flow, a null last name is passed on as it is.
     */
    public void loginToServer(final User user){

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("first_name", user.getUserFirstName());
        params.put("last_name", user.getUserLastName());
        params.put("full_name", user.getUserFullName());
        params.put("email", user.getUserEmail());
        params.put("birthday", user.getUserBirthday());
        params.put("gender", user.getUserGender());
        params.put("socmed", user.getUserSocmedType());
        params.put("marital_status", user.getUserMaritalStatus());
        params.put("token", user.getUserToken());
        params.put("imei", user.getUserImei());
        params.put("udid", user.getUserUdid());
        params.put("occupation", user.getUserOccupation());
        params.put("city", user.getUserCity());

        // Declared final so the response listener can log its field names.
        final JSONObject obj = new JSONObject(params);
        final String requestBody = CryptoHelper.AESEncrypt(obj.toString(), "");

        // Request a string response from the provided URL.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, app.common.util.CommonUtility.serverUrl(activity, "https://api.login-service.example/1.4/login"),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String responseJSON) {

                        // Only the field names are logged, the values hold the token
                        Log.d("Response", "LOGIN TO SERVER, URL: https://api.login-service.example/1.4/login, OBJ: " + obj.names());
                        Log.d("Response", responseJSON);

                        // Convert response string to JSON
                        try {
                            JSONObject object = new JSONObject(responseJSON);
                            // getString throws JSONException when profileId is missing, which
                            // sends the reply to the catch branch as a failure.
                            String profileId = object.getString("profileId");

                            if(profileId != null){

                                user.setUserId(profileId);
                                user.setUserProfileId(profileId);

                                // isShowing guards each dismissal because onStop may already have
                                // closed the dialog.
                                if (pd.isShowing()){
                                    pd.dismiss();
                                }

                                onLoginCallback.loginResult(user, true);

                            } else {
                                if (pd.isShowing()){
                                    pd.dismiss();
                                }
                                onLoginCallback.loginResult(null,false);
                            }
                            Log.d("LOGIN_TRACE", "PROFILE ID: " + profileId);
                        } catch (JSONException e) {
                            if (pd.isShowing()){
                                pd.dismiss();
                            }
                            onLoginCallback.loginResult(null,false);
                            Log.d("LOGIN_TRACE_EXCEPTION", "JSONException " + e);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // This code is executed if there is an error.
                Log.d("Error.Response", "response google "+ error);
                if (pd.isShowing()){
                    pd.dismiss();
                }
                onLoginCallback.loginResult(null,false);
            }
        }) {

            @Override
            public byte[] getBody() throws AuthFailureError {
                try {
                    // These UTF-8 bytes are the POST body; a null requestBody sends none.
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

        // Hands the request to NetworkUtility with the activity; the listeners above run when the
        // reply arrives.
        new NetworkUtility().sendHttpRequest(stringRequest, activity);

    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data){
        if (requestCode == LoginSamsung.REQUEST_SA_SIGNIN) {
            // SA Sign-In Complete. Check the Account validation
            onSAResult(context, requestCode, resultCode, data);
        } else if (requestCode == LoginSamsung.REQUEST_SA_GET_ACCESSTOKEN) {
            // Got an access token from Account server.
            onSAResult(context, requestCode, resultCode, data);
        } else if (requestCode == LoginSamsung.REQUEST_SA_ID_VALIDATION) {
            // Valid Samsung Account ID
            onSAResult(context, requestCode, resultCode, data);
        }
    }

    /**
     * After sign-in or ID validation a token is requested straight away, whatever the result code.
     * Only the token step checks for RESULT_OK.
     */
    public void onSAResult(final Context context, int requestCode, int resultCode, final Intent data) {
        if (requestCode == LoginSamsung.REQUEST_SA_SIGNIN) {//login SA
            requestSAUserData();
        } else if (requestCode == LoginSamsung.REQUEST_SA_GET_ACCESSTOKEN) {// dapet token
            if (resultCode == Activity.RESULT_OK) {
                // From here the dialog covers both the profile request and the server login.
                pd.show();
                String access_token = data.getStringExtra("access_token");
                String client_id = data.getStringExtra("client_id");
                String user_id = data.getStringExtra("user_id");

                // The access token is also kept in preferences under sa_access_token.
                PreferenceUtility.getInstance().savePreference(context, "sa_access_token", access_token);

                Log.d("SA_", "requestNameFromSamsungOsp");
                final String accessToken = access_token;
                // Sends the token as a Bearer header and passes user_id in two parameter slots, as
                // the endpoint call takes it.
                APISamsungOSP.endpoint()
                        .getSamsungAccountProfile("Bearer " + access_token, user_id, client_id, user_id)
                        .enqueue(new Callback<SamsungOSP>() {
                            @Override
                            public void onResponse(Call<SamsungOSP> call, retrofit2.Response<SamsungOSP> response) {
                                Log.d("SA_","response: "+response.body());
                                // Retrofit's body() is null for a non-success HTTP reply, so the
                                // name and email then come from the fallbacks below.
                                SamsungOSP samsungOSP = response.body();
                                String firstName = null;
                                String email = null;
                                Account saAccount = SAUtil.getSAOnDevice(context);
                                if(samsungOSP != null){
                                    firstName = samsungOSP.userBaseVO.userName;
                                    email = samsungOSP.userBaseVO.receiveEmailText;
                                }
                                // The email comes from the profile, or else from the name of the
                                // SA account on the device. The first name falls back to that
                                // email when missing or empty: with no body and a device account
                                // named X, both become X.
                                if(email == null && saAccount != null)
                                    email = saAccount.name;
                                if(firstName == null || (firstName.length() == 0))
                                    firstName = email;
                                Log.d("SA_RESULT","name: "+firstName);
                                Log.d("SA_RESULT","email: "+email);
                                String fname = firstName;
                                // Only one name is read from the profile, so the last name is a
                                // single space and the full name repeats the first name.
                                String lname = " ";
                                String displayName = firstName;
                                String mail = email;
                                // The birthday stays null and the remaining fields are fixed
                                // placeholders.
                                String birthday = null;
                                String gender = "n/a";
                                String photoUrl = "";
                                String socMedia = "samsung";
                                String maritalStatus = "n/a";
                                Log.d("LoginFragment","firstName: " + fname);
                                Log.d("LoginFragment","lastName: " + lname);
                                Log.d("LoginFragment","displayName: " + displayName);
                                Log.d("LoginFragment","email: " + mail);
                                Log.d("LoginFragment","birthday: " + birthday);
                                Log.d("LoginFragment","gender: " + gender);
                                Log.d("LoginFragment","photoUrl: " + photoUrl);
                                Log.d("LoginFragment","socMedia: " + socMedia);
                                Log.d("LoginFragment","maritalStatus: " + maritalStatus);
                                // Only whether the token is present is logged, never its value.
                                Log.d("LoginFragment","accessToken: " + (accessToken == null ? null : "<hidden>"));
                                User user = new User();
                                user.setUserFirstName(fname);
                                user.setUserLastName(lname);
                                user.setUserFullName(displayName);
                                user.setUserEmail(mail);
                                user.setUserBirthday(birthday);
                                user.setUserGender(gender);
                                user.setUserPhoto(photoUrl);
                                user.setUserSocmedType(socMedia);
                                user.setUserMaritalStatus(maritalStatus);
                                // The server's token field receives the access token.
                                user.setUserToken(accessToken);
                                user.setUserImei(DeviceInfoUtility.getInstance(context).getIMEI());
                                user.setUserUdid(DeviceInfoUtility.getInstance(context).getDeviceId());
                                user.setUserOccupation("n/a");
                                user.setUserCity("n/a");

                                loginToServer(user);
                            }

                            @Override
                            public void onFailure(Call<SamsungOSP> call, Throwable t) {
                                // A transport failure closes the dialog and reports failure
                                // without calling the server.
                                Log.d("SA_","failed: "+t.getLocalizedMessage());
                                if (pd.isShowing()){
                                    pd.dismiss();
                                }
                                onLoginCallback.loginResult(null,false);
                            }
                        });
            } else {
                // A failed token step logs the service's error message, if extras came back, and
                // reports failure. The dialog was not shown on this path.
                String errorMessage = data != null ? data.getStringExtra("error_message") : null;
                Log.d("SA_RESULT", "error: " + errorMessage);
                onLoginCallback.loginResult(null,false);
            }
        } else if (requestCode == LoginSamsung.REQUEST_SA_ID_VALIDATION) { // Valid Samsung Account ID => dapet token
            requestSAUserData();
        }
    }


    @Override
    public void loginClick (){
        // SA sign-In
        Log.d("LOGIN_SA","Login to SA");
        if(SAUtil.getSAOnDevice(context) != null)// Samsung Account already on the device
            activity.startActivityForResult(SAUtil.generateSAIdValidationIntent(), LoginSamsung.REQUEST_SA_ID_VALIDATION);
        else// kalau belum login
            activity.startActivityForResult(SAUtil.generateSASignInIntent(), LoginSamsung.REQUEST_SA_SIGNIN);
    }

    @Override
    public void onStop(){
        Log.e("LOGIN_TRACE", "onStop");
        if (pd.isShowing()){
            pd.dismiss();
        }
    }

    @Override
    public void onStart(){
        Log.e("LOGIN_TRACE", "onStart");

    }

    @Override
    public void processFBLoginResult(LoginResult result) {

    }

    @Override
    public void onFBErrorResult(FacebookException error) {

    }

    /**
     * Starts the token request. Its result returns under REQUEST_SA_GET_ACCESSTOKEN, the only step
     * that goes on to build a User.
     */
    public void requestSAUserData() {
        activity.startActivityForResult(SAUtil.generateSARequestTokenIntent(context), LoginSamsung.REQUEST_SA_GET_ACCESSTOKEN);
    }
}
