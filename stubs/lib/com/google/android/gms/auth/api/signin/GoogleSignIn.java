/* Stand-in for Google Sign-In (com.google.android.gms:play-services-auth): a sign-in service, not
 * rebuilt here. The account chooser is an activity started for a result (played by the device or a
 * test); the signed-in account is read from that result's extras. */
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Context;

public final class GoogleSignIn {
    static GoogleSignInAccount lastSignedIn;

    private GoogleSignIn() {
    }

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient(options);
    }

    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        return lastSignedIn;
    }
}
