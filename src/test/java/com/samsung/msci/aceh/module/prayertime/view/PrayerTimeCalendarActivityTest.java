package com.samsung.msci.aceh.module.prayertime.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.GridView;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;
import androidx.viewpager.widget.ViewPager;

import com.samsung.msci.aceh.module.prayertime.R;

import java.time.Duration;
import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Month calendar pager: opened for a date, paged to the next month, a picked day goes back to the
 * caller as day, month and year.
 */
@RunWith(RobolectricTestRunner.class)
public class PrayerTimeCalendarActivityTest {

	@Test
	public void pagesMonthsAndReturnsThePickedDay() {
		Intent intent = new Intent(ApplicationProvider.getApplicationContext(), PrayerTimeCalendarActivity.class)
				.putExtra("day", 15).putExtra("month", Calendar.MARCH).putExtra("year", 2024)
				.putExtra("isFromProfile", false);
		Activity activity = Robolectric.buildActivity(PrayerTimeCalendarActivity.class, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();

		TextView title = activity.findViewById(R.id.tv_prayertime_calendar_title);
		String march = title.getText().toString();
		assertTrue(march, march.endsWith("2024"));

		activity.findViewById(R.id.bt_prayertime_calendar_next).performClick();
		ViewPager pager = activity.findViewById(R.id.vp_prayertime_calendar);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, pager.getCurrentItem());
		// Frames of the page animation: the pager settles on the next page, then turns the three
		// pages so that the middle one shows the new month.
		for (int frame = 0; frame < 100 && pager.getCurrentItem() != 1; frame++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
			pager.computeScroll();
		}
		String april = title.getText().toString();
		assertNotEquals(march, april);
		assertTrue(april, april.endsWith("2024"));

		// The pager is back on its middle page, which now holds April; 1 April 2024 is a Monday,
		// so the grid starts with one day of March.
		assertEquals(1, pager.getCurrentItem());
		GridView april2024 = (GridView) ((PrayerTimeCalendarPagerAdapter) pager.getAdapter()).getViews()[1].getView();
		assertEquals("31", april2024.getAdapter().getItem(0));
		april2024.getAdapter().getView(10, null, april2024).performClick();

		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		Intent result = shadowOf(activity).getResultIntent();
		assertEquals(10, result.getIntExtra("day", 0));
		assertEquals(Calendar.APRIL, result.getIntExtra("month", -1));
		assertEquals(2024, result.getIntExtra("year", 0));
		assertTrue(activity.isFinishing());
	}
}
