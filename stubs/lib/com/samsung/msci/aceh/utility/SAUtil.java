/* Stand-in for the Samsung Account SDK helper: not served by the registry here; Samsung Account is
 * a device sign-in service, not rebuilt. The account is the device's account of the Samsung Account
 * type, and each step is an activity of the account app started for a result (played by the device
 * or a test), whose extras the caller reads. */
package com.samsung.msci.aceh.utility;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;

public final class SAUtil {
    public static final String ACCOUNT_TYPE = "com.osp.app.signin";
    public static final String ACTION_SIGN_IN = "com.osp.app.signin.action.ADD_SAMSUNG_ACCOUNT";
    public static final String ACTION_ID_VALIDATION = "com.msc.action.samsungaccount.REQUEST_CHECKLIST_VALIDATION";
    public static final String ACTION_ACCESS_TOKEN = "com.msc.action.samsungaccount.REQUEST_ACCESSTOKEN";

    private SAUtil() {
    }

    /** The Samsung account on the device, or null when there is none. */
    public static Account getSAOnDevice(Context context) {
        Account[] accounts = AccountManager.get(context).getAccountsByType(ACCOUNT_TYPE);
        return accounts.length > 0 ? accounts[0] : null;
    }

    public static Intent generateSAIdValidationIntent() {
        return new Intent(ACTION_ID_VALIDATION);
    }

    public static Intent generateSASignInIntent() {
        return new Intent(ACTION_SIGN_IN);
    }

    public static Intent generateSARequestTokenIntent(Context context) {
        return new Intent(ACTION_ACCESS_TOKEN).putExtra("client_id", context.getPackageName());
    }
}
