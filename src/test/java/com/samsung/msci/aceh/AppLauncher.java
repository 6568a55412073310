/*
 * Starts the stub server and points the app's server-origin setting at it. It then launches
 * whatever activity the manifest declares as launcher and lets the main looper run for two
 * seconds. After that it prints every visible text and writes a PNG screenshot. The server is
 * stopped in the finally block even when launching or drawing throws.
 */
package com.samsung.msci.aceh;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import app.common.util.CommonPrefs;
import stubs.StubServer;

/**
 * The README's start command (not part of the test suite): the stub server runs, the app's
 * server setting points at it, Robolectric launches the launcher activity from the manifest,
 * prints the texts the screen shows and saves target/app-start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

    @Test
    public void start() throws Exception {
        StubServer server = StubServer.start();
        try {
            Application app = ApplicationProvider.getApplicationContext();
            // The setting has to be stored before the activity is built, so that the screen's
            // first requests go to the stub server.
            CommonPrefs.getInstance().putString(app, "SP_KEY_SERVER_ORIGIN", server.origin());
            Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            // The class comes from the manifest's launch intent, so the command follows whichever
            // activity is declared there; asSubclass throws at once if it is not an Activity.
            Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName())
                    .asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
            // idleFor moves the looper clock two seconds forward and runs every task due by then,
            // so delayed posts reach the views before they are read.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

            View root = activity.getWindow().getDecorView();
            System.out.println("== " + launcher.getSimpleName() + " shows:");
            printTexts(root);

            // If layout left the root at zero size, 1080 x 1920 is used, so createBitmap never
            // gets a zero dimension.
            int width = root.getWidth() > 0 ? root.getWidth() : 1080;
            int height = root.getHeight() > 0 ? root.getHeight() : 1920;
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            File png = new File("target/app-start.png");
            // With native graphics mode draw() renders real pixels; PNG is lossless, so the
            // quality argument of 100 has no effect.
            try (FileOutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("== screenshot: " + png.getAbsolutePath());
        } finally {
            server.stop();
        }
    }

    private static void printTexts(View view) {
        // Invisible and gone views are skipped together with all their children, so only what is
        // actually on screen gets printed.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty texts are skipped; buttons and other TextView subclasses are printed too.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
