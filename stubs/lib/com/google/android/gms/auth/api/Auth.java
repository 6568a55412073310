/* Stand-in for Google Sign-In (com.google.android.gms:play-services-auth): a sign-in service, not
 * rebuilt here. The account chooser is an activity started for a result (played by the device or a
 * test); the signed-in account is read from that result's extras. */
package com.google.android.gms.auth.api;

import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;

public final class Auth {
    public interface GoogleSignInApi {
        GoogleSignInResult getSignInResultFromIntent(Intent data);
    }

    public static final GoogleSignInApi GoogleSignInApi = new GoogleSignInApi() {
        @Override
        public GoogleSignInResult getSignInResultFromIntent(Intent data) {
            return new GoogleSignInResult(GoogleSignInAccount.fromIntent(data));
        }
    };

    private Auth() {
    }
}
