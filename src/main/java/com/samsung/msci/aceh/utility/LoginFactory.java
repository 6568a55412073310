/*
 * Chooses the LoginUtility implementation for a sign-in method and defines the callback through
 * which each implementation reports its result.
 */
package com.samsung.msci.aceh.utility;

import android.content.Context;
import android.util.Log;

import androidx.fragment.app.FragmentActivity;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.login.LoginResult;
import com.samsung.msci.aceh.model.User;

public class LoginFactory {
    public static final int VIA_GOOGLE = 1;
    public static final int VIA_FACEBOOK = 2;
    public static final int VIA_SA = 3;

    public interface OnLoginCallback {
        /**
         * On failure LoginFacebook passes a null user with false. On success it passes the
         * populated user with true.
         */
        void loginResult(User userObj, boolean isSuccess);
    }

    /**
     * The three ifs test distinct constants, so at most one constructor runs, and an unrecognised
     * value returns null. Only the Facebook branch uses callbackManager and mLoginResult, and only
     * the other two use ctxt.
     */
    public static LoginUtility getLoginUtility(Context ctxt, FragmentActivity fragmentActivity, int viaWhat, OnLoginCallback onLoginCallback, CallbackManager callbackManager, FacebookCallback<LoginResult> mLoginResult) {
        LoginUtility loginUtility = null;
        if (viaWhat == VIA_SA) {
            Log.d("SAMSUNG LOGIN", "Login samsung dijalankan");
            loginUtility = new LoginSamsung(fragmentActivity, onLoginCallback, ctxt);
        } if (viaWhat == VIA_GOOGLE) {
            Log.d("GOOGLE LOGIN", "Login google dijalankan");
            loginUtility = new LoginGoogle(fragmentActivity, onLoginCallback, ctxt);
        }if (viaWhat == VIA_FACEBOOK) {
            loginUtility = new LoginFacebook(fragmentActivity, onLoginCallback,callbackManager, mLoginResult);
        }

        return loginUtility;
    }
}
