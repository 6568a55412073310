/*
 * Declares the hooks a login screen calls on any login method: start login on a click, forward
 * activity results and FB login results, and follow the activity's start and stop.
 */
package com.samsung.msci.aceh.utility;

import android.content.Intent;

import com.facebook.FacebookException;
import com.facebook.login.LoginResult;

/**
 * Abstract class declare method that must be implemented
 */

public abstract class LoginUtility {

    public abstract void onActivityResult(int requestCode, int resultCode, Intent data);

    public abstract void loginClick();

    public abstract void processFBLoginResult(LoginResult result);

    public abstract void onFBErrorResult(FacebookException error);

    public abstract void onStop();

    public abstract void onStart();

}
