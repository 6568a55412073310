/* Stand-in for the Facebook Android SDK (com.facebook.android:facebook-login): a sign-in service,
 * not rebuilt here. The login dialog is an activity started for a result (played by the device or a
 * test); the Graph "me" request answers with the profile that result handed over. */
package com.facebook;

import org.json.JSONObject;

public final class AccessToken {
    private final String token;
    final JSONObject profile;

    public AccessToken(String token, JSONObject profile) {
        this.token = token;
        this.profile = profile;
    }

    public String getToken() {
        return token;
    }

    @Override
    public String toString() {
        return "{AccessToken token:ACCESS_TOKEN_REMOVED}";
    }
}
