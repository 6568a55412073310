/*
 * Login screen offering three sign-in buttons plus a skip link, with results reported back through
 * the OnLoginCallback this activity implements. onLoginClick maps a button click to a login type,
 * asks LoginFactory for a LoginUtility and starts it. That utility is kept in loginUtility so
 * onActivityResult and the Facebook callbacks can forward to it. A successful loginResult stores
 * the user profile in shared preferences and finishes; skipping or pressing back finishes with
 * result code 110 and a "skip" extra.
 */
package com.samsung.msci.aceh.view;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginResult;
import com.samsung.msci.aceh.R;
import com.samsung.msci.aceh.model.User;
import com.samsung.msci.aceh.utility.CommonUtility;
import com.samsung.msci.aceh.utility.LoginFactory;
import com.samsung.msci.aceh.utility.LoginUtility;
import com.samsung.msci.aceh.utility.PreferenceUtility;
import com.samsung.msci.aceh.shared.ui.component.textview.RobotoTextView;

import java.util.Date;
import java.util.Locale;

public class LoginActivity extends FragmentActivity implements View.OnClickListener,
        LoginFactory.OnLoginCallback {

    private LoginUtility loginUtility;
    private RobotoTextView rtvLoginSkip;

    /**
     * Created in onCreate by configureFBCallback before any login can start, and handed to
     * LoginFactory together with fbCallback.
     */
    public CallbackManager callbackManager;
    public FacebookCallback<LoginResult> fbCallback;
    private RobotoTextView tvLoginError;

    /**
     * Returns the started LoginUtility, or null when the view id is not a sign-in button or there
     * is no connection; when there is no connection, the error text is shown instead.
     */
    public LoginUtility onLoginClick(int viewId, LoginFactory.OnLoginCallback loginCallback,
                                     CallbackManager callbackManager,
                                     FacebookCallback<LoginResult> fBcallback) {

        LoginUtility loginUtility = null;
        // login types: 1 = google, 2 = facebook, 3 = samsung
        int loginType;
        switch (viewId) {
            case R.id.bt_sign_in_google:
                loginType = 1;
                break;
            case R.id.bt_sign_in_facebook:
                loginType = 2;
                break;
            case R.id.bt_sign_in_sa:
                loginType = 3;
                break;
            default:
                return null;
        }

        // The error label follows the connection check, so a later attempt with a connection hides
        // an earlier error.
        if (!CommonUtility.checkInternetConnection(this)) {
            tvLoginError.setVisibility(View.VISIBLE);
        } else {
            tvLoginError.setVisibility(View.GONE);
            Log.d("LOGIN_FB",
                    "Login via " + (loginType == 1 ? "google" : loginType == 2 ? "facebook"
                            : "samsung"));

            loginUtility = LoginFactory.getLoginUtility(this, this, loginType,
                    loginCallback, callbackManager, fBcallback);
            loginUtility.loginClick();
        }

        return loginUtility;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        // The default locale is set to "in" here and again after every login result.
        Locale.setDefault(new Locale("in"));
        tvLoginError = (RobotoTextView) findViewById(R.id.tvLoginError);
        rtvLoginSkip = (RobotoTextView) findViewById(R.id.rl_login_skip);
        findViewById(R.id.bt_sign_in_sa).setOnClickListener(this);
        findViewById(R.id.bt_sign_in_facebook).setOnClickListener(this);
        findViewById(R.id.bt_sign_in_google).setOnClickListener(this);
        rtvLoginSkip.setOnClickListener(this);

        // Facebook login callbacks are configured on this activity
        configureFBCallback();
    }

    /**
     * Back gives the caller the same result as the skip link.
     */
    @Override
    public void onBackPressed() {

        Intent intent = new Intent();
        intent.putExtra("skip", true);
        setResult(110, intent);
        finish();
    }

    @Override
    public void onClick(View view) {
        Log.d("LOGIN_TRACE", "onCLick LoginDialog !~!!");
        // Each sign-in click replaces loginUtility, so a click that returns null leaves later
        // activity results and Facebook callbacks with nothing to forward to.
        if (view.getId() == R.id.rl_login_skip) {

            Intent intent = new Intent();
            intent.putExtra("skip", true);
            setResult(110, intent);
            finish();
        } else
            loginUtility = onLoginClick(view.getId(), this, callbackManager, fbCallback);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        Log.d("DEBUG", "onActivityResult LoginActivity " + new Date(System.currentTimeMillis()).toString());
        super.onActivityResult(requestCode, resultCode, data);
        // Results reach the Facebook CallbackManager and the utility only while loginUtility is
        // set; otherwise they are dropped.
        if (loginUtility != null) {
            Log.d("R_W", "Passed activity result");
            callbackManager.onActivityResult(requestCode, resultCode, data);
            loginUtility.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void configureFBCallback() {

        callbackManager = CallbackManager.Factory.create();
        fbCallback = new FacebookCallback<LoginResult>() {

            @Override
            public void onSuccess(LoginResult loginResult) {

                if (loginUtility != null) {
                    Log.d("LOGIN_FB", "Activity - Login success - " + loginResult.getAccessToken().toString());
                    loginUtility.processFBLoginResult(loginResult);
                }
            }

            @Override
            public void onCancel() {

                // A cancel is reported to the utility as an error with a null exception.
                Log.d("LOGIN_FB", "Activity - Login canceled");
                if (loginUtility != null) {
                    loginUtility.onFBErrorResult(null);
                }

            }

            @Override
            public void onError(FacebookException e) {

                Log.d("LOGIN_FB", "Activity - Login failed, " + e.toString());
                if (loginUtility != null) {
                    loginUtility.onFBErrorResult(e);
                }
            }
        };
    }

    @Override
    public void loginResult(User user, boolean isSucces) {
        Log.d("LOGIN_TRACE", "Dijalankan login result");
        if (user != null && isSucces) {
            tvLoginError.setVisibility(View.GONE);

            Log.d("LOGIN_TRACE", "Show1 login result2");

            // This part is used to save data and user info in to sharedPref

            SharedPreferences.Editor et = PreferenceUtility.getInstance().getEditor(this);
            if (et != null) {
                // commit writes synchronously, so the stored profile is in place before finish; a
                // null editor skips saving but the activity still finishes.
                et.putString("first_name", user.getUserFirstName())
                        .putString("last_name", user.getUserLastName())
                        .putString("email", user.getUserEmail())
                        .putString("photo", user.getUserPhoto())
                        .putString("birthday", user.getUserBirthday())
                        .putString("gender", user.getUserGender())
                        .putString("socmed", user.getUserSocmedType())
                        .putString("marital_status", user.getUserMaritalStatus())
                        .putString("full_name", user.getUserFullName())
                        .putString("token", user.getUserToken())
                        .putString("address", user.getUserAddress())
                        .putString("social_number", user.getUserIdIdentity())
                        .putString("profile_id", user.getUserProfileId())
                        .putString("telp", user.getUserPhoneNumber()).commit();
            }

            LoginActivity.super.finish();
        }

        if (!isSucces) {
            Log.d("LOGIN_TRACE", "Show1 login result failesd");
            tvLoginError.setVisibility(View.VISIBLE);

        }
        Locale.setDefault(new Locale("in"));
    }

}
