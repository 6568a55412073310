/*
 * Robolectric tests of LoginActivity's two exits and of CardUtility.isSpecialCard, which guards
 * some card variants behind sign-in. In the Google test, the sign-in button starts an activity for
 * a result, and the test replies with account extras. It then waits until the activity finishes
 * and checks the profile saved in PreferenceUtility. The skip test needs no waiting, because its
 * result is set directly on the click. The gate test shows that the saved "first_name" preference
 * decides whether a special card triggers the login screen.
 */
package com.samsung.msci.aceh.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import androidx.test.core.app.ApplicationProvider;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.samsung.msci.aceh.R;
import com.samsung.msci.aceh.features.main.presentation.main.MainActivity;
import com.samsung.msci.aceh.utility.CardUtility;
import com.samsung.msci.aceh.utility.PreferenceUtility;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import app.common.util.CommonPrefs;
import stubs.StubServer;

/** Sign-in through the Google stand-in and the login server, and the gate in front of special cards. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
        // The sign-in path talks to the server at this origin, so it must be written before
        // LoginActivity is built.
        CommonPrefs.getInstance().putString(ApplicationProvider.getApplicationContext(), "SP_KEY_SERVER_ORIGIN", server.origin());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void googleSignInStoresTheProfileAndFinishes() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.bt_sign_in_google).performClick();

        // This entry records both the intent and its request code, and receiveResult later hands
        // the result back to the activity under that same request code.
        ShadowActivity.IntentForResult chooser = shadowOf(login).getNextStartedActivityForResult();
        assertEquals(GoogleSignInClient.ACTION_SIGN_IN, chooser.intent.getAction());
        // the account chooser answers with the chosen account
        shadowOf(login).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent()
                .putExtra(GoogleSignInAccount.EXTRA_EMAIL, "aisyah@mail.example")
                .putExtra(GoogleSignInAccount.EXTRA_GIVEN_NAME, "Aisyah")
                .putExtra(GoogleSignInAccount.EXTRA_FAMILY_NAME, "Putri")
                .putExtra(GoogleSignInAccount.EXTRA_DISPLAY_NAME, "Aisyah Putri")
                .putExtra(GoogleSignInAccount.EXTRA_ID_TOKEN, "id-token-1"));
        // The activity finishes only after the sign-in work completes off the main thread. The
        // loop therefore idles and sleeps 10 ms, for up to 500 rounds, until isFinishing turns
        // true.
        for (int i = 0; i < 500 && !login.isFinishing(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }

        assertTrue(login.isFinishing());
        PreferenceUtility prefs = PreferenceUtility.getInstance();
        assertEquals("Aisyah", prefs.getPreferenceString(login, "first_name"));
        // "socmed" records which sign-in service was used, here "google". "token" holds the ID
        // token from the reply.
        assertEquals("google", prefs.getPreferenceString(login, "socmed"));
        assertEquals("id-token-1", prefs.getPreferenceString(login, "token"));
        // "profile_id" is not among the reply extras, so the test asks only that it be non-empty,
        // not that it hold a particular value.
        assertFalse(prefs.getPreferenceString(login, "profile_id").isEmpty());
    }

    @Test
    public void skipReturnsTheSkipResult() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.rl_login_skip).performClick();
        assertTrue(login.isFinishing());
        // The skip button finishes the activity at once, with result code 110 and a "skip" extra
        // set to true.
        assertEquals(110, shadowOf(login).getResultCode());
        assertTrue(shadowOf(login).getResultIntent().getBooleanExtra("skip", false));
    }

    @Test
    public void specialCardsAskForSignInUntilSignedIn() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent open = new Intent(Intent.ACTION_VIEW);

        // "N_1" passes the gate without starting anything, so the next started-for-result intent
        // below belongs to the "M_1" call.
        assertFalse(CardUtility.isSpecialCard("N_1", main, open));
        assertTrue(CardUtility.isSpecialCard("M_1", main, open));
        ShadowActivity.IntentForResult asked = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), asked.intent.getComponent().getClassName());
        // LoginActivity is requested with code 100, so the caller can tell this result apart from
        // others.
        assertEquals(100, asked.requestCode);

        // Once "first_name" is saved, the same "M_1" call returns false, so that preference counts
        // as being signed in.
        PreferenceUtility.getInstance().savePreference(main, "first_name", "Aisyah");
        assertFalse(CardUtility.isSpecialCard("M_1", main, open));
    }
}
