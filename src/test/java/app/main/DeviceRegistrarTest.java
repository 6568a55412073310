/*
 * Drives first-time device registration end to end against a local stub server. The splash screen
 * receives an advertising id, the app registers and stores the device id the server returns, and
 * then a new token from FCMService is stored as well. Before each test the server-origin
 * preference is pointed at the stub, and the stub is stopped after each test.
 */
package app.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import androidx.test.core.app.ApplicationProvider;

import com.samsung.msci.aceh.features.main.presentation.main.SplashScreenActivity;
import com.samsung.msci.aceh.shared.service.FCMService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.UUID;
import java.util.function.BooleanSupplier;

import app.common.util.CommonPrefs;
import app.common.util.CommonUtility;
import stubs.StubServer;

/** A new device: first-time registration with its advertising id, then its FCM token. */
@RunWith(RobolectricTestRunner.class)
public class DeviceRegistrarTest {

    private StubServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
        app = ApplicationProvider.getApplicationContext();
        // Set before the activity is built, so its requests go to the stub.
        CommonPrefs.getInstance().putString(app, "SP_KEY_SERVER_ORIGIN", server.origin());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void advertisingIdThenTokenAreRegistered() throws Exception {
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).create().get();
        splash.onGaidReceived("38400000-8cf0-11bd-b23e-10b96e40000d");
        // The registration answer comes back asynchronously, so the test polls until the device id
        // is stored.
        waitFor(() -> CommonPrefs.getInstance().getString(app, "deviceId") != null);
        String deviceId = CommonPrefs.getInstance().getString(app, "deviceId");
        // Parsing the id and printing it again only round-trips a well-formed UUID in lowercase
        // canonical form; a malformed id makes fromString throw IllegalArgumentException.
        assertEquals("the id the server handed out", deviceId, UUID.fromString(deviceId).toString());
        assertEquals("38400000-8cf0-11bd-b23e-10b96e40000d", CommonUtility.readGaid(app));

        Robolectric.setupService(FCMService.class).onNewToken("token-1");
        // Passes once the new token has reached the SP_KEY_FCM_TOKEN preference within the wait.
        waitFor(() -> "token-1".equals(CommonPrefs.getInstance().getString(app, "SP_KEY_FCM_TOKEN")));
    }

    /** Lets Volley's answer reach the main thread. */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Ten-second deadline; each round sleeps 20 ms for background work, then runs the tasks
        // queued on the main looper, where Volley delivers its responses.
        long end = System.currentTimeMillis() + 10_000;
        while (!done.getAsBoolean()) {
            // Asserting inside the loop fails with a message once the deadline passes, instead of
            // waiting forever.
            assertTrue("no answer in time", System.currentTimeMillis() < end);
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
