package com.samsung.msci.aceh.module.hajjumrah;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;

import com.samsung.msci.aceh.module.hajjumrah.utility.DownloadUtility;
import com.samsung.msci.aceh.module.hajjumrah.utility.HajjModuleDatastore;
import com.samsung.msci.aceh.module.hajjumrah.view.HajjMainActivity;
import com.samsung.msci.aceh.module.hajjumrah.view.HajjTripFragment;
import com.samsung.msci.aceh.shared.utils.IslamicServiceContentProvider;
import com.samsung.msci.aceh.utility.progressiveservice.WorkService;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import app.common.util.CommonPrefs;
import stubs.StubServer;

/**
 * What the older Hajj module's tests share: one stub server for the run (never stopped: the older
 * Quran module keeps the CDN base it first read), the app's server setting pointed at it, the
 * settings provider, mounted storage, a bindable WorkService and the Wi-Fi state.
 */
public final class OldHajjTestSupport {
    private static StubServer server;
    /** Held as the system holds a bound service (the work controller keeps it weakly). */
    private static WorkService service;

    private OldHajjTestSupport() {
    }

    public static synchronized StubServer server() throws IOException {
        if (server == null) {
            server = StubServer.start();
        }
        return server;
    }

    public static void prepare(Context context) throws Exception {
        // Robolectric leaves the earlier test's screens open, and its trip list may still be
        // loading: its rows are drawn now, while the module's datastore is still bound to that
        // test's database. Drawn after the clear below, they would bind it there again, and this
        // test's import would go to that database.
        waitUntil(() -> ((ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR).getActiveCount() == 0);
        shadowOf(Looper.getMainLooper()).idle();
        CommonPrefs.getInstance().putString(context, "SP_KEY_SERVER_ORIGIN", server().origin());
        app.common.util.CommonUtility.initBaseUrls(context);
        Robolectric.setupContentProvider(IslamicServiceContentProvider.class, "com.samsung.msci.aceh.contentprovider");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // the module keeps one database connection and one content root per process; each test
        // has a new app and new files, as a new process would
        clear(HajjModuleDatastore.class, "instance");
        clear(DownloadUtility.JsonParseExecutor.class, "singleton");
        service = Robolectric.buildService(WorkService.class).create().get();
        shadowOf((android.app.Application) context.getApplicationContext()).setComponentNameAndServiceForBindService(
                new ComponentName(context, WorkService.class), service.onBind(new Intent(context, WorkService.class)));
    }

    public static void clear(Class<?> owner, String field) throws Exception {
        Field instance = owner.getDeclaredField(field);
        instance.setAccessible(true);
        instance.set(null, instance.getType() == long.class ? (Object) 0L : null);
    }

    public static void setWifi(Context context, boolean connected) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true,
                connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
    }

    /** The first-run download on Wi-Fi, through the Hajj home; returns the home showing the tabs. */
    public static HajjMainActivity download(Context context) throws Exception {
        setWifi(context, true);
        HajjMainActivity activity = Robolectric.buildActivity(HajjMainActivity.class).setup().get();
        activity.findViewById(R.id.bt_viewcontainer_centerbutton).performClick();
        waitUntil(() -> activity.getSupportFragmentManager().findFragmentById(R.id.fl_hajj_main_activity) instanceof HajjTripFragment);
        return activity;
    }

    /** Runs the main looper while the work service and the server work, until done holds. */
    public static void waitUntil(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            Thread.sleep(20);
        }
    }
}
