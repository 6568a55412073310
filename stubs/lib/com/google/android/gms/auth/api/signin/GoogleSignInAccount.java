/* Stand-in for Google Sign-In (com.google.android.gms:play-services-auth): a sign-in service, not
 * rebuilt here. The account chooser is an activity started for a result (played by the device or a
 * test); the signed-in account is read from that result's extras. */
package com.google.android.gms.auth.api.signin;

import android.content.Intent;
import android.net.Uri;

public class GoogleSignInAccount {
    /** Result extras the chooser returns for the chosen account. */
    public static final String EXTRA_EMAIL = "email", EXTRA_GIVEN_NAME = "given_name",
            EXTRA_FAMILY_NAME = "family_name", EXTRA_DISPLAY_NAME = "display_name",
            EXTRA_PHOTO_URL = "photo_url", EXTRA_ID_TOKEN = "id_token", EXTRA_SERVER_AUTH_CODE = "server_auth_code";

    private final Intent data;

    private GoogleSignInAccount(Intent data) {
        this.data = data;
    }

    /** The account in a chooser result, or null when none was chosen. */
    public static GoogleSignInAccount fromIntent(Intent data) {
        if (data == null || data.getStringExtra(EXTRA_EMAIL) == null) {
            return null;
        }
        GoogleSignIn.lastSignedIn = new GoogleSignInAccount(data);
        return GoogleSignIn.lastSignedIn;
    }

    public String getEmail() {
        return data.getStringExtra(EXTRA_EMAIL);
    }

    public String getGivenName() {
        return data.getStringExtra(EXTRA_GIVEN_NAME);
    }

    public String getFamilyName() {
        return data.getStringExtra(EXTRA_FAMILY_NAME);
    }

    public String getDisplayName() {
        return data.getStringExtra(EXTRA_DISPLAY_NAME);
    }

    public Uri getPhotoUrl() {
        String url = data.getStringExtra(EXTRA_PHOTO_URL);
        return url == null ? null : Uri.parse(url);
    }

    public String getIdToken() {
        return data.getStringExtra(EXTRA_ID_TOKEN);
    }

    public String getServerAuthCode() {
        return data.getStringExtra(EXTRA_SERVER_AUTH_CODE);
    }
}
