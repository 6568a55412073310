/* Stand-in for the Google API client for Android and the People API
 * (google-api-client-android, google-http-client-jackson2, google-api-services-people): they reach
 * Google's remote People service for the signed-in account, which is not reachable here, so a
 * request fails with an IOException as it would offline. */
package com.google.api.client.googleapis.extensions.android.gms.auth;

import android.accounts.Account;
import android.content.Context;

import java.util.Collection;

public class GoogleAccountCredential {
    private Account selectedAccount;

    private GoogleAccountCredential() {
    }

    public static GoogleAccountCredential usingOAuth2(Context context, Collection<String> scopes) {
        return new GoogleAccountCredential();
    }

    public GoogleAccountCredential setSelectedAccount(Account account) {
        selectedAccount = account;
        return this;
    }
}
