/* Stand-in for Google Sign-In (com.google.android.gms:play-services-auth): a sign-in service, not
 * rebuilt here. The account chooser is an activity started for a result (played by the device or a
 * test); the signed-in account is read from that result's extras. */
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.common.api.Scope;

import java.util.ArrayList;

public class GoogleSignInClient {
    /** The action of the account chooser the sign-in intent starts. */
    public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";

    private final GoogleSignInOptions options;

    GoogleSignInClient(GoogleSignInOptions options) {
        this.options = options;
    }

    public Intent getSignInIntent() {
        ArrayList<String> scopes = new ArrayList<>();
        for (Scope scope : options.scopes) {
            scopes.add(scope.getScopeUri());
        }
        return new Intent(ACTION_SIGN_IN).putStringArrayListExtra("scopes", scopes);
    }
}
