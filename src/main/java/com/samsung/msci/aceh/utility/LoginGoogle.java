/*
 * Drives Google sign-in for the login screen and turns the signed-in account into a server login.
 * loginClick starts the sign-in activity under RC_SIGN_IN, and the host activity must forward the
 * result to onActivityResult. That method shows the progress dialog and hands a successful account
 * to onLoggedIn. onLoggedIn reads gender and birthday from the People API on a background thread,
 * then builds a User on the main thread and calls loginToServer. loginToServer posts the encrypted
 * User fields and reports through the shared OnLoginCallback. onStart can also enter onLoggedIn
 * directly from an account already signed in on the device.
 */
package com.samsung.msci.aceh.utility;

import android.accounts.Account;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.telephony.TelephonyManager;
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
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.Scope;
import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.json.JsonFactory;
import com.google.api.client.json.jackson2.JacksonFactory;
import com.google.api.services.people.v1.model.Birthday;
import com.google.api.services.people.v1.model.Gender;
import com.google.api.services.people.v1.model.Person;
import com.samsung.msci.aceh.R;
import com.samsung.msci.aceh.model.User;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginGoogle extends LoginUtility {

    /**
     * Request code sent with the sign-in intent; onActivityResult ignores results that carry any
     * other code.
     */
    public static final int RC_SIGN_IN = 100;
    public static final int REQUEST_CODE_RESOLVE_ERR = 9000;

    /**
     * Shared by every People client that onLoggedIn builds, one per login.
     */
    private static HttpTransport HTTP_TRANSPORT = AndroidHttp.newCompatibleTransport();
    private static final JsonFactory JSON_FACTORY = JacksonFactory.getDefaultInstance();
    private static final String G_PLUS_SCOPE =
            "oauth2:https://www.googleapis.com/auth/plus.me";
    private static final String USERINFO_SCOPE =
            "https://www.googleapis.com/auth/userinfo.profile";

    /**
     * Built once in the constructor from the sign-in options; loginClick asks it for the sign-in
     * intent.
     */
    private GoogleSignInClient mGoogleSignInClient;
    /**
     * One dialog per instance. It is shown when a sign-in result arrives and dismissed on each
     * result path of loginToServer, on a failed sign-in and in onStop.
     */
    private ProgressDialog pd;

    private Activity activity;
    private Context context;

    /**
     * Receives loginResult(user, true) once the server returns a profile id. It receives
     * loginResult(null, false) for a failed sign-in, a failed request or a reply without a
     * readable profileId.
     */
    private LoginFactory.OnLoginCallback onLoginCallback;

    private ConnectionResult mConnectionResult;

    /**
     * Requests the email, an ID token and a server auth code for the clientID resource, plus the
     * profile, birthday, email and phone scopes. The ID token later becomes the User token. The
     * activity passed in starts sign-in and must receive its result.
     */
    public LoginGoogle(FragmentActivity a, LoginFactory.OnLoginCallback onLoginCallback, Context context){
        this.activity = a;
        this.context = context;
        this.onLoginCallback = onLoginCallback;
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .requestIdToken(activity.getString(R.string.clientID))
                .requestServerAuthCode(activity.getString(R.string.clientID))
                .requestScopes(
                        new Scope("profile"),
                        new Scope("https://www.googleapis.com/auth/plus.me"),
                        new Scope("email"),
                        new Scope("https://www.googleapis.com/auth/user.birthday.read"),
                        new Scope("https://www.googleapis.com/auth/userinfo.email"),
                        new Scope("https://www.googleapis.com/auth/user.phonenumbers.read"))
                .build();

        mGoogleSignInClient = GoogleSignIn.getClient(activity, gso);

        pd = new ProgressDialog(activity);
        pd.setMessage(activity.getResources().getString(R.string.loading_default));
    }

    /**
     * Turns the User into a flat JSON map, encrypts that text and posts it through NetworkUtility.
     * A profileId in the reply becomes both the user id and the profile id before the callback
     * fires. A missing last name is sent as an empty string.
     */
    public void loginToServer(final User user){

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("first_name", user.getUserFirstName());
        params.put("last_name", user.getUserLastName()==null? "": user.getUserLastName());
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

        JSONObject obj = new JSONObject(params);
        // The POST body is this encrypted text rather than the plain JSON, even though
        // getBodyContentType declares JSON.
        final String requestBody = CryptoHelper.AESEncrypt(obj.toString(), "");

        // Request a string response from the provided URL.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, app.common.util.CommonUtility.serverUrl(activity, "https://api.login-service.example/1.4/login"),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String responseJSON) {

                        // Convert response string to JSON
                        try {
                            // getString throws JSONException when profileId is absent, so such a
                            // reply takes the catch branch and reports failure.
                            JSONObject object = new JSONObject(responseJSON);
                            String profileId = object.getString("profileId");
                            if(profileId != null){

                                user.setUserId(profileId);
                                user.setUserProfileId(profileId);

                                // On each branch the dialog is closed before the callback, so the
                                // caller reacts with no dialog left on screen.
                                pd.dismiss();
                                onLoginCallback.loginResult(user, true);

                            } else {
                                pd.dismiss();
                                onLoginCallback.loginResult(null,false);
                            }
                            Log.d("LOGIN_TRACE", "PROFILE ID: " + profileId);
                        } catch (JSONException e) {
                            pd.dismiss();
                            onLoginCallback.loginResult(null,false);
                            Log.d("LOGIN_TRACE_EXCEPTION", "JSONException " + e);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(final VolleyError error) {
                // This code is executed if there is an error.
                Log.d("Error.Response", "response google "+ error);
                pd.dismiss();
                onLoginCallback.loginResult(null,false);
            }
        }) {

            @Override
            public byte[] getBody() throws AuthFailureError {

                try {
                    // Volley sends these UTF-8 bytes as the POST body; a null requestBody means no
                    // body is written.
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

        // Hands the request to NetworkUtility together with the activity; the listeners above run
        // when Volley delivers the reply.
        new NetworkUtility().sendHttpRequest(stringRequest, activity);

    }

    /**
     * Rewrites a yyyy-MM-dd date as dd/MM/yyyy, so "1990-05-17" becomes "17/05/1990".
     */
    private String formatBirthday(String birthday){
        DateFormat originalFormat = new SimpleDateFormat("yyyy-MM-dd");
        Date date = null;
        try {
            date = originalFormat.parse(birthday);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        DateFormat targetFormat = new SimpleDateFormat("dd/MM/yyyy");
        return targetFormat.format(date);
    }

    /**
     * Holds the context, account and activity. Its own doInBackground does no work, so onLoggedIn
     * subclasses it anonymously to supply the real background and post-execute steps.
     */
    private static class requestUserInfoAsync extends AsyncTask<Void, Void, Void> {

        private Context context;
        private GoogleSignInAccount acct;
        private Activity activity;

        private requestUserInfoAsync(Context context, GoogleSignInAccount acct, Activity activity){
            this.context = context;
            this.acct = acct;
            this.activity = activity;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            return null;
        }
    }

    public ConnectionResult getmConnectionResult() {
        return mConnectionResult;
    }

    public void setmConnectionResult(ConnectionResult mConnectionResult) {
        this.mConnectionResult = mConnectionResult;
    }


    @Override
    public void loginClick() {
        Intent signInIntent = mGoogleSignInClient.getSignInIntent();
        signInIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        activity.startActivityForResult(signInIntent, RC_SIGN_IN);
    }

    @Override
    public void processFBLoginResult(LoginResult result) {

    }

    @Override
    public void onFBErrorResult(FacebookException error) {

    }

    @Override
    public void onStop() {
        if (pd.isShowing()){
            pd.dismiss();
        }
    }

    @Override
    public void onStart() {
        String sessionId = PreferenceUtility.getInstance().getPreferenceString(activity, "first_name");
        if(sessionId==null){
            GoogleSignInAccount acct = GoogleSignIn.getLastSignedInAccount(activity);
            // No account is signed in yet
            if (acct != null)
                onLoggedIn(acct);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == RC_SIGN_IN) {
            // Shown before the result is parsed, so it covers the People lookup and the server
            // call; each failure path dismisses it.
            pd.show();
            // A null result or a status that is not a success, for example when the user backs
            // out, reports failure right away.
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            if (result != null && result.isSuccess()) {
                // Signed in successfully, show authenticated UI.
                GoogleSignInAccount acct = result.getSignInAccount();
                onLoggedIn(acct);
            } else {
                pd.dismiss();
                onLoginCallback.loginResult(null,false);
            }
        }
    }

    /**
     * Splits the work: doInBackground makes the blocking People API call off the main thread.
     * onPostExecute then builds the User from the account plus whatever gender and birthday were
     * found, and calls loginToServer.
     */
    private void onLoggedIn(final GoogleSignInAccount acct){
        // Get basic profile information

        requestUserInfoAsync requestUserInfoAsync;
        requestUserInfoAsync = new requestUserInfoAsync(context, acct, activity) {
            // Defaults that stay when the People call fails or returns nothing: an empty gender
            // and a fixed 01/01/1990 birthday.
            private String gender = "";
            private String birthday = "01/01/1990";
            private String authToken = acct.getServerAuthCode();

            @Override
            protected Void doInBackground(Void... params) {
                // The credential fetches an OAuth2 token for the profile and birthday scopes on
                // behalf of the signed-in email's account.
                GoogleAccountCredential credential = GoogleAccountCredential.usingOAuth2(context, Arrays.asList("profile", "https://www.googleapis.com/auth/user.birthday.read"));
                credential.setSelectedAccount(new Account(acct.getEmail(), "com.google"));

                com.google.api.services.people.v1.People People = new com.google.api.services.people.v1.People.Builder(HTTP_TRANSPORT, JSON_FACTORY, credential)
                        .setApplicationName(context.getResources().getString(R.string.app_name))
                        .build();

                // Asks only for the genders and birthdays fields; everything else in the User
                // comes from the sign-in account.
                try {
                    //get profile
                    Person profile = People.people().get("people/me").setPersonFields("genders,birthdays").execute();

                    //get gender
                    List<Gender> genders = profile.getGenders();
                    // The first gender listed wins.
                    if (genders != null && genders.size() > 0)
                        gender = genders.get(0).getValue();

                    //get birthday
                    List<Birthday> birthdays = profile.getBirthdays();
                    // The first birthday listed is used. The API counts months from 1 and
                    // GregorianCalendar from 0, hence getMonth() - 1: year 1990, month 5, day 17
                    // gives 17/05/1990. A birthday without a year becomes an empty string instead
                    // of a partial date.
                    if(birthdays != null && birthdays.size() >0){
                        Birthday birth = birthdays.get(0);
                        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
                        birthday = birth.getDate().getYear() == null ? "" : sdf.format(new GregorianCalendar(birth.getDate().getYear(), birth.getDate().getMonth() - 1, birth.getDate().getDay()).getTime());
                        if (birth.getDate().getYear() == null)
                            birthday = "";
                    }

                } catch (IOException ex) {
                    // Errors are only printed, so the login goes on with the defaults or any
                    // values already set.
                    ex.printStackTrace();
                } catch (Exception ex){
                    ex.printStackTrace();
                }

                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                // Runs on the main thread after the lookup, whether or not it succeeded.
                super.onPostExecute(aVoid);

                final TelephonyManager tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);

                User user = new User();
                user.setUserFirstName(acct.getGivenName());
                // A missing family name becomes empty, the same guard that loginToServer applies.
                user.setUserLastName(acct.getFamilyName()==null? "": acct.getFamilyName());
                user.setUserFullName(acct.getDisplayName());
                user.setUserEmail(acct.getEmail());
                if(birthday!=null)
                    user.setUserBirthday(birthday);
                user.setUserGender(gender);
                if(acct.getPhotoUrl()!=null)
                    user.setUserPhoto(acct.getPhotoUrl().toString());
                user.setUserSocmedType("google");
                user.setUserMaritalStatus("n/a");
                // The server's token field gets the ID token from sign-in, not the server auth
                // code held in authToken.
                user.setUserToken(acct.getIdToken());
                user.setUserImei(DeviceInfoUtility.getInstance(activity).getIMEI());
                user.setUserUdid(DeviceInfoUtility.getInstance(activity).getDeviceId());
                user.setUserOccupation("n/a");
                user.setUserCity("n/a");

                // From here on the dialog and callback are handled by loginToServer.
                loginToServer(user);

            }
        };

        requestUserInfoAsync.execute();
    }
}
