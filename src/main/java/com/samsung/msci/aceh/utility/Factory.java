/*
 * Keeps one shared Factory for the whole process that builds the main app's screen handlers,
 * controllers, fragment transactions and location helper, so screens get these through getInstance
 * rather than building them. The instance is made on first use, and setInstance can swap it for
 * another one. Static helpers build plain-text share intents and round a bitmap's corners.
 */
package com.samsung.msci.aceh.utility;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.samsung.msci.aceh.controller.CardDetailController;
import com.samsung.msci.aceh.controller.MainController;
import com.samsung.msci.aceh.module.prayertime.utility.UtilityLocation;
import com.samsung.msci.aceh.module.prayertime.utility.UtilityLocationListener;
import com.samsung.msci.aceh.view.CardDetailFragment;
import com.samsung.msci.aceh.view.CardDetailHandler;
import com.samsung.msci.aceh.view.MainFragment;
import com.samsung.msci.aceh.view.MainHandler;

/**
 * Single shared holder for object creation in the main app, like the modules' factories: screens
 * get their handlers, controllers and transactions through it.
 */
public class Factory {
    /**
     * Stays null until the first getInstance or setInstance call; after setInstance(null), the
     * next getInstance builds a new one.
     */
    private static Factory sharedObject = null;

    private Factory() {
    }

    public static synchronized void setInstance(Factory object) {
        sharedObject = object;
    }

    /**
     * Synchronized on the class, as setInstance is, so two threads making the first call get the
     * same instance.
     */
    public static synchronized Factory getInstance() {
        if (sharedObject == null) {
            sharedObject = new Factory();
        }
        return sharedObject;
    }

    public FragmentTransaction createFragmentTransaction(FragmentActivity context) {
        // Each call begins a new transaction, which the caller must fill and commit.
        return context.getSupportFragmentManager().beginTransaction();
    }

    public CardDetailHandler createCardDetailHandler(CardDetailFragment fragment) {
        return new CardDetailHandler(fragment);
    }

    public CardDetailController createCardDetailController(CardDetailHandler handler, CardDetailFragment fragment) {
        return new CardDetailController(handler, fragment);
    }

    public MainHandler createMainHandler(MainFragment fragment) {
        return new MainHandler(fragment);
    }

    public MainController createMainController(MainHandler handler, MainFragment fragment) {
        return new MainController(handler, fragment);
    }

    public UtilityLocation createUtilityLocation(FragmentActivity activity, UtilityLocationListener listener) {
        return new UtilityLocation(activity, listener);
    }

    /** A plain-text share of the given text. */
    public static Intent createShareIntent(String text, Context context) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        return intent;
    }

    /** A plain-text share of a card: its title with its link. */
    public static Intent createSCardhareIntent(String title, String url, FragmentActivity activity) {
        // For title "Doa" and url "u" the text is "Doa u"; with a null url it is just "Doa", and
        // the title also goes in as the subject.
        Intent intent = createShareIntent(url == null ? title : title + " " + url, activity);
        intent.putExtra(Intent.EXTRA_SUBJECT, title);
        return intent;
    }

    /** The bitmap with its corners rounded to the given radius in pixels. */
    public static Bitmap getRoundedCornerBitmap(Bitmap bitmap, int radius) {
        // ARGB_8888 keeps an alpha channel, so the cut-off corners can be transparent.
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        canvas.drawRoundRect(new RectF(rect), radius, radius, paint);
        // The rounded rectangle must be drawn before SRC_IN is set: SRC_IN then keeps the bitmap's
        // pixels only where that shape is, leaving the corners clear.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);
        return output;
    }
}
