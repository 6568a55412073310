/* Stand-in for the Facebook Android SDK (com.facebook.android:facebook-login): a sign-in service,
 * not rebuilt here. The login dialog is an activity started for a result (played by the device or a
 * test); the Graph "me" request answers with the profile that result handed over. */
package com.facebook;

public interface FacebookCallback<RESULT> {
    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
