/*
 * Runs the share path on a bare FragmentActivity. The fragment is added without a container, and
 * the test hands it the handler, controller and dialog through the Factory. The controller draws a
 * laid-out TextView to an image; idling the main looper lets the posted preview show. Share then
 * starts a chooser for result, and its inner ACTION_SEND carries a content Uri that the resolver
 * must answer, which needs a provider registered for that authority.
 */
package com.samsung.msci.aceh.module.prayertime.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.OpenableColumns;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.samsung.msci.aceh.module.prayertime.utility.Factory;
import com.samsung.msci.aceh.module.prayertime.view.PrayerTimeFragment;
import com.samsung.msci.aceh.module.prayertime.view.PrayerTimeHandler;
import com.samsung.msci.aceh.module.prayertime.view.ui.PrayerTimeShareDialog;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * Share the day's times as an image: the drawn view is saved under external storage, previewed in
 * the share dialog, then handed to a share chooser through the FileProvider.
 */
@RunWith(RobolectricTestRunner.class)
public class PrayerTimeShareTest {

	@Test
	public void drawnTimesArePreviewedAndSharedAsImage() throws Exception {
		// Reports external storage as mounted so the controller can write the image under the
		// external storage directory.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).create().get();
		PrayerTimeFragment fragment = new PrayerTimeFragment();
		// commitNow attaches the fragment synchronously, so it is added before the handler and
		// controller are built for it.
		activity.getSupportFragmentManager().beginTransaction().add(fragment, "sholah").commitNow();
		// The wiring the prayer-time screen does in onCreateView.
		Handler handler = Factory.getInstance().createHandler(PrayerTimeHandler.class, fragment);
		PrayerTimeController controller = Factory.getInstance().createPrayertimeController(handler, fragment);
		fragment.setController(controller);
		fragment.setPrayerTimeShareDialog(new PrayerTimeShareDialog(activity));

		TextView times = new TextView(activity);
		times.setText("Subuh 04:35  Dzuhur 11:58");
		// Without a layout the view has zero size; here it is 320 by 120, and the preview width of
		// 320 asserted below comes from this call.
		times.layout(0, 0, 320, 120);
		controller.sharePrayerTime(times);
		// sharePrayerTime delivers its results through the handler, so the dialog shows only after
		// the queued messages run.
		shadowOf(Looper.getMainLooper()).idle();

		PrayerTimeShareDialog dialog = fragment.getPrayerTimeShareDialog();
		assertTrue(dialog.isShowing());
		Bitmap preview = ((BitmapDrawable) dialog.getIvShare().getDrawable()).getBitmap();
		assertEquals(320, preview.getWidth());
		assertTrue(new java.io.File(Environment.getExternalStorageDirectory(),
				"Android/data/com.samsung.msci.aceh/files/salaam/temp/image.jpg").isFile());

		// The dialog's share button.
		controller.share(dialog.getRlSharable());
		// The chooser is started for result, and the real send intent travels inside it as
		// EXTRA_INTENT.
		Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		Uri image = send.getParcelableExtra(Intent.EXTRA_STREAM);
		assertEquals("com.samsung.msci.aceh.fileprovider", image.getAuthority());
		try (Cursor file = activity.getContentResolver().query(image, null, null, null, null)) {
			assertTrue(file.moveToFirst());
			// The shared file's display name is image2.jpg, a different file from the image.jpg
			// preview checked on disk above.
			assertEquals("image2.jpg", file.getString(file.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
			assertTrue(file.getLong(file.getColumnIndex(OpenableColumns.SIZE)) > 0);
		}
	}
}
