/*
 * Lets the user pick a date with three pickers for day, month and year, then hands the date to a
 * prayer-time controller. The initial date and the isFromProfile flag come from the host
 * activity's intent extras. Months are 0-based, from 0 to 11, as in Calendar and as the index into
 * DAYS_MONTH and the month names. When the month or the year changes, a listener recomputes the
 * day picker's maximum. Set rejects a future date only in the profile flow, and Cancel finishes
 * the activity.
 */
package com.samsung.msci.aceh.module.prayertime.view;

import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.samsung.islamicservicessdk.Logger;
import com.samsung.msci.aceh.module.prayertime.R;
import com.samsung.msci.aceh.module.prayertime.controller.PrayerTimeController;
import com.samsung.msci.aceh.module.prayertime.utility.Factory;
import com.samsung.msci.aceh.module.prayertime.utility.PrayerTimeUtility;
import com.samsung.msci.aceh.module.prayertime.view.ui.CustomDatePicker;
import com.samsung.msci.aceh.module.prayertime.view.ui.ExtendableNumberPicker;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class PrayerTimeDatePickerFragment extends Fragment implements View.OnClickListener
{
	private CustomDatePicker dpPrayertimeDay, dpPrayertimeMonth, dpPrayertimeYear;
	private Button btPrayertimeCalendarSet, btPrayertimeCalendarCancel;

	private Handler handler;
	private PrayerTimeController controller;
	/**
	 * Set only from the intent extras. When true, Set refuses dates later than now.
	 */
	private boolean isFromProfile = false;

	/**
	 * Indexed by 0-based month. February is stored as 28, and the code adds one when the year is
	 * divisible by 4, so month 1 in such a year allows 29 days.
	 */
	private static final int[] DAYS_MONTH = { 31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31 };
	/**
	 * Stay 0 if the intent has no extras. Bundle.getInt also returns 0 for a missing key, so month
	 * 0 means the first month.
	 */
	private int day, month, year;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		Logger.ilog("ONCREATEVIEW", this);

		handler = Factory.getInstance().createHandler(PrayerTimeHandler.class, this);
		controller = Factory.getInstance().createPrayertimeController(handler, this);

		View view = inflater.inflate(R.layout.fragment_date_picker, container, false);

		btPrayertimeCalendarCancel = (Button) view.findViewById(R.id.bt_prayertime_calendar_cancel);
		btPrayertimeCalendarSet = (Button) view.findViewById(R.id.bt_prayertime_calendar_set);
		btPrayertimeCalendarSet.setOnClickListener(this);
		btPrayertimeCalendarCancel.setOnClickListener(this);

		// getBoolean returns false for a missing key, so the future-date check is off unless the
		// caller sets it.
		if (getActivity().getIntent().getExtras() != null)
		{
			Bundle bundle = getActivity().getIntent().getExtras();
			day = bundle.getInt("day");
			month = bundle.getInt("month");
			year = bundle.getInt("year");
			isFromProfile = bundle.getBoolean("isFromProfile");
		}

		// set data for month in String (localized)
		String[] monthnames = PrayerTimeUtility.getInstance().getMonthOfYearDisplayName(getActivity());

		dpPrayertimeDay = (CustomDatePicker) view.findViewById(R.id.dp_prayertime_calendar_day);
		// month must be between 0 and 11, or the lookup throws ArrayIndexOutOfBoundsException.
		int daysInMonth = DAYS_MONTH[month];
		if (year % 4 == 0 && daysInMonth == 28) //if February & leap year
		{
			daysInMonth++;
		}
		// The range is set before setValue, so the initial day is applied against this month's
		// length.
		dpPrayertimeDay.setMaxValue(daysInMonth);
		dpPrayertimeDay.setMinValue(1);
		dpPrayertimeDay.setFocusable(false);
		dpPrayertimeDay.setFocusableInTouchMode(false);
		dpPrayertimeDay.setValue(day);

		// set the display name and max + min number for month spinner
		dpPrayertimeMonth = (CustomDatePicker) view.findViewById(R.id.dp_prayertime_calendar_month);
		dpPrayertimeMonth.setMaxValue(11);
		dpPrayertimeMonth.setMinValue(0);
		dpPrayertimeMonth.setDisplayedValues(monthnames);
		dpPrayertimeMonth.setFocusable(false);
		dpPrayertimeMonth.setFocusableInTouchMode(false);
		dpPrayertimeMonth.setValue(month);
		// A month change recomputes the day limit using the year currently shown. For example,
		// switching to month 3 caps the day at 30.
		dpPrayertimeMonth.setOnValueChangedListener(new ExtendableNumberPicker.OnValueChangeListener()
		{

			@Override
			public void onValueChange(ExtendableNumberPicker picker, int oldVal, int newVal)
			{
				int daysInMonth = DAYS_MONTH[newVal];
				if (dpPrayertimeYear.getValue() % 4 == 0 && daysInMonth == 28) //if February & leap year
				{
					daysInMonth++;
				}

				dpPrayertimeDay.setMaxValue(daysInMonth);
			}
		});

		// The year range runs from 100 years before the current year to 50 years after it.
		int thisYear = Calendar.getInstance().get(Calendar.YEAR);
		dpPrayertimeYear = (CustomDatePicker) view.findViewById(R.id.dp_prayertime_calendar_year);
		dpPrayertimeYear.setMaxValue(thisYear + 50);
		dpPrayertimeYear.setMinValue(thisYear - 100);
		dpPrayertimeYear.setFocusable(false);
		dpPrayertimeYear.setFocusableInTouchMode(false);
		dpPrayertimeYear.setValue(year);
		dpPrayertimeYear.setOnValueChangedListener(new ExtendableNumberPicker.OnValueChangeListener()
		{
			@Override
			public void onValueChange(ExtendableNumberPicker picker, int oldVal, int newVal)
			{
				int currentMonth = dpPrayertimeMonth.getValue();
				// Gives the same value as newVal. The month is read from the other picker to find
				// its length.
				int currentYear = picker.getValue();

				int daysInMonth = DAYS_MONTH[currentMonth];
				if (currentYear % 4 == 0 && daysInMonth == 28) //if February & leap year
				{
					daysInMonth++;
				}

				dpPrayertimeDay.setMaxValue(daysInMonth);
			}
		});

		// Sets the process-wide default locale, so this affects locale-sensitive formatting beyond
		// this fragment.
		Locale.setDefault(new Locale("in"));
		return view;
	}
 
	/**
	 * Applies the Roboto-Medium asset font to the layout's second child, which must be an EditText
	 * or the cast throws. Below medium density the font is also made bold.
	 */
	private void setNumberPicker(LinearLayout v)
	{
		EditText testV = (EditText) v.getChildAt(1);

		int densityDpi = getActivity().getResources().getDisplayMetrics().densityDpi;

		if (densityDpi < DisplayMetrics.DENSITY_MEDIUM)
		{
			testV.setTypeface(Typeface.create(
					Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Medium.ttf"),
					Typeface.BOLD));
		}
		else
		{
			testV.setTypeface(Typeface.createFromAsset(getActivity().getAssets(),
					"fonts/Roboto-Medium.ttf"));
		}
	}

	@Override
	public void onClick(View v)
	{
		// v is used without a null check here.
		if (v.getId() == R.id.bt_prayertime_calendar_set)
		{
			Calendar cal = Calendar.getInstance();
			// Calendar.set changes only year, month and day, and keeps the current time of day.
			// Choosing today therefore gives a moment no later than currentDate, and today passes
			// the check below.
			cal.set(dpPrayertimeYear.getValue(), dpPrayertimeMonth.getValue(), dpPrayertimeDay.getValue());
			Date currentDate = new Date(System.currentTimeMillis());

			// compareTo > 0 means strictly after now. Outside the profile flow, future dates go
			// straight to the controller.
			if(cal.getTime().compareTo(currentDate) > 0 && isFromProfile == true)
			{
				Toast.makeText(getActivity(),
						getActivity().getResources().getString(R.string.over_limit_date),
						Toast.LENGTH_SHORT).show();
			}
			else
			{
				// Passes day, 0-based month and year, in that order.
				controller.selectDateCalendar(dpPrayertimeDay.getValue(), dpPrayertimeMonth.getValue(), dpPrayertimeYear.getValue());
			}
		}

		if (v.getId() == R.id.bt_prayertime_calendar_cancel)
		{
			// Cancel closes the host activity without calling the controller.
			getActivity().finish();
		}
	}
}
