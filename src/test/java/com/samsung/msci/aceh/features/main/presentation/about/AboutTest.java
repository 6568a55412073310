/*
 * Tests the About screen, the open-source licences page and the terms and privacy pages against a
 * local stub server, whose origin is stored in the app's server setting before any activity
 * starts. The About test checks the version labels and which page each row opens. The licences
 * test calls the WebViewClient by hand through load, failure, reload and an outside link. The last
 * test checks that the policy extra selects the privacy page or the terms page, and fetches each
 * served page to check its text.
 */
package com.samsung.msci.aceh.features.main.presentation.about;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.test.core.app.ApplicationProvider;

import com.samsung.msci.aceh.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import app.common.util.CommonPrefs;
import stubs.StubServer;

/** About, the open-source licences page and the terms / privacy pages. */
@RunWith(RobolectricTestRunner.class)
public class AboutTest {

    /**
     * Started fresh for every test and stopped in tearDown, so each activity's requests reach a
     * live server.
     */
    private StubServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
        app = ApplicationProvider.getApplicationContext();
        CommonPrefs.getInstance().putString(app, "SP_KEY_SERVER_ORIGIN", server.origin());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The page the WebView was pointed at, as the stub server serves it. */
    private static String served(WebView webView) throws Exception {
        // Robolectric's WebView fetches nothing, so the test opens the last loaded URL itself;
        // this works only because that URL points at the stub server.
        try (InputStream in = new URL(shadowOf(webView).getLastLoadedUrl()).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @Test
    public void aboutShowsVersionsAndLeadsToThePages() {
        // The latest-version label is read from this setting, so it has to be stored before the
        // activity is built.
        CommonPrefs.getInstance().putString(app, "SP_KEY_VERSION_LATEST", "9.1");
        MainAboutActivity about = Robolectric.buildActivity(MainAboutActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.current_version, "1.0"),
                ((TextView) about.findViewById(R.id.tv_current_ver)).getText().toString());
        assertEquals(app.getString(R.string.latest_version, "9.1"),
                ((TextView) about.findViewById(R.id.tv_latest_ver)).getText().toString());

        about.findViewById(R.id.rl_privacy).performClick();
        Intent privacy = shadowOf(about).getNextStartedActivity();
        assertEquals(TermConditionActivity.class.getName(), privacy.getComponent().getClassName());
        assertTrue(privacy.getBooleanExtra("acknowledge_display_policy", false));
        about.findViewById(R.id.rl_syarat).performClick();
        // Each extra is read with the default opposite to what the row should send, so a missing
        // extra fails the check: privacy must send true, terms false.
        assertFalse(shadowOf(about).getNextStartedActivity().getBooleanExtra("acknowledge_display_policy", true));
        about.findViewById(R.id.rl_open).performClick();
        assertEquals(MainOpenSourceActivity.class.getName(),
                shadowOf(about).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void licencesPageLoadsShowsErrorsAndOpensPlainLinksOutside() throws Exception {
        MainOpenSourceActivity activity = Robolectric.buildActivity(MainOpenSourceActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        WebView webView = activity.findViewById(R.id.wv_main_open_source_license);
        // The page URL is the stub origin followed by the content host's path for the licences
        // file.
        assertEquals(server.origin() + "/cdn.content-host.example/1.0/app-card/lisensi.html",
                shadowOf(webView).getLastLoadedUrl());
        assertTrue(served(webView).contains("Lisensi Sumber Terbuka"));
        View loading = activity.findViewById(R.id.pi_loading);
        View error = activity.findViewById(R.id.ll_error);
        // Robolectric never calls the client itself, so the test calls onPageFinished to make the
        // screen hide its loading indicator.
        WebViewClient client = shadowOf(webView).getWebViewClient();
        client.onPageFinished(webView, shadowOf(webView).getLastLoadedUrl());
        assertEquals(View.GONE, loading.getVisibility());

        // the page itself failed: a main-frame request for its URL
        Uri page = Uri.parse(shadowOf(webView).getLastLoadedUrl());
        // WebResourceRequest is an interface, so a dynamic proxy answers it: getUrl returns the
        // page, isForMainFrame true, every other boolean method false and all other methods null.
        WebResourceRequest request = (WebResourceRequest) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{WebResourceRequest.class}, (p, m, a) -> m.getName().equals("getUrl") ? page
                        : m.getReturnType() == boolean.class ? m.getName().equals("isForMainFrame") : null);
        // A failure of the page itself, so the screen switches to its error view and puts the
        // description into the error-code text.
        client.onReceivedError(webView, request, new WebResourceError() {
            @Override
            public int getErrorCode() {
                return WebViewClient.ERROR_HOST_LOOKUP;
            }

            @Override
            public CharSequence getDescription() {
                return "net::ERR_NAME_NOT_RESOLVED";
            }
        });
        assertEquals(View.VISIBLE, error.getVisibility());
        assertEquals(app.getString(R.string.web_load_failed_error_code, "net::ERR_NAME_NOT_RESOLVED"),
                ((TextView) activity.findViewById(R.id.tv_error_code)).getText().toString());
        // Replays the page-started and page-finished callbacks of a successful load; after the
        // reload click and an idle, both the error view and the loading indicator must be hidden.
        shadowOf(webView).performSuccessfulPageLoadClientCallbacks();
        activity.findViewById(R.id.btn_reload).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, error.getVisibility());
        assertEquals(View.GONE, loading.getVisibility());

        // A plain http link returns true, so the WebView does not follow it, and the link is sent
        // outside with ACTION_VIEW.
        assertTrue(client.shouldOverrideUrlLoading(webView, "http://www.apache.org/licenses/LICENSE-2.0"));
        Intent outside = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, outside.getAction());
        assertEquals("http://www.apache.org/licenses/LICENSE-2.0", outside.getDataString());
    }

    @Test
    public void policyExtraPicksPrivacyOrTermsPage() throws Exception {
        Intent privacy = new Intent(app, TermConditionActivity.class).putExtra("acknowledge_display_policy", true);
        TermConditionActivity shown = Robolectric.buildActivity(TermConditionActivity.class, privacy).setup().get();
        WebView webView = shown.findViewById(R.id.wv_main_term_condition);
        assertEquals(app.getString(R.string.main_left_menu_privacy), shown.getSupportActionBar().getTitle().toString());
        // JavaScript is enabled in the WebView settings for the policy pages.
        assertTrue(webView.getSettings().getJavaScriptEnabled());
        assertTrue(served(webView).contains("Kebijakan Privasi"));

        Intent terms = new Intent(app, TermConditionActivity.class).putExtra("acknowledge_display_policy", false);
        AppCompatActivity tnc = Robolectric.buildActivity(TermConditionActivity.class, terms).setup().get();
        webView = tnc.findViewById(R.id.wv_main_term_condition);
        assertEquals(app.getString(R.string.main_left_menu_tnc), tnc.getSupportActionBar().getTitle().toString());
        // With the extra false, the page is the terms file under the same content path on the stub
        // server.
        assertEquals(server.origin() + "/cdn.content-host.example/1.0/app-card/term_policy.html",
                shadowOf(webView).getLastLoadedUrl());
        assertTrue(served(webView).contains("Syarat dan Ketentuan"));
    }
}
