/*
 * Handles messages on the thread that created it and turns each message code into changes on one
 * of two screens: the daily prayer-time screen (time labels, countdown, alarm buttons, Gregorian
 * and Hijri dates, and several dialogs) or the month calendar. Only one of the two fragment fields
 * is set, so each branch works only with the screen it was written for. The calendar keeps three
 * month pages (left, middle, right) in mCalendarPageModel. After a swipe settles, the three models
 * shift by one month and the pager jumps back to the middle page, so paging never runs out.
 * WHAT_INIT_DATE_DIALOG must run before any other calendar paging, because it builds the page
 * models and the pager adapter that the swipe handling reads. mDefaultDialogTitle carries the
 * shared dialog's normal title across messages.
 */
package com.samsung.msci.aceh.module.prayertime.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.samsung.islamicservicessdk.IslamicServices;
import com.samsung.islamicservicessdk.Logger;
import com.samsung.msci.aceh.module.prayertime.R;
import com.samsung.msci.aceh.module.prayertime.model.CalendarPageModel;
import com.samsung.msci.aceh.module.prayertime.model.City;
import com.samsung.msci.aceh.module.prayertime.model.PrayerTime;
import com.samsung.msci.aceh.module.prayertime.model.PrayerTimeAlarm;
import com.samsung.msci.aceh.module.prayertime.utility.AlarmUtility;
import com.samsung.msci.aceh.module.prayertime.utility.DialogUtility;
import com.samsung.msci.aceh.module.prayertime.utility.PrayerTimeUtility;
import com.samsung.msci.aceh.module.prayertime.utility.StorageUtility;
import com.samsung.msci.aceh.shared.ui.component.textview.RobotoTextView;
import app.analytics.AnalyticsLogger;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.joda.time.DateTime;
import org.joda.time.DurationFieldType;
import org.joda.time.chrono.IslamicChronology;

public class PrayerTimeHandler extends Handler {

	/**
	 * Each code selects one branch of handleMessage, and each branch expects msg.obj or
	 * msg.arg1/arg2 to hold the types it casts to. A code with no case is ignored.
	 */
	public static final int WHAT_INIT_SETTING = 0;
	public static final int WHAT_SHOW_DIALOG = 1;
	public static final int WHAT_SHOW_PRAYERTIME = 2;
	public static final int WHAT_UPDATE_CALENDAR = 3;
	public static final int WHAT_UPDATE_CALENDAR_DISPLAY = 4;
	public static final int WHAT_SHOW_DATE_DIALOG = 5;
	public static final int WHAT_INIT_DATE_DIALOG = 6;
	public static final int WHAT_REFRESH_DATE_DIALOG = 7;
	public static final int WHAT_GET_ALARM_DATA = 8;
	public static final int WHAT_SHOW_ALARM_DIALOG = 9;
	public static final int WHAT_HIDE_DIALOG = 10;
	public static final int WHAT_INIT_NEAREST_CITY = 11;
	public static final int WHAT_UPDATE_NEAREST_CITY = 12;
	public static final int WHAT_SHOW_DIALOG_GPS_FEATURE = 13;
	public static final int WHAT_CLOSE_DONT_SHOW = 14;
	public static final int WHAT_CALCULATE_REMAINING_TIME = 15;
	public static final int WHAT_SHARE = 16;
	public static final int WHAT_SHARE_NOT_AVAILABLE = 17;
	
	/**
	 * Read once from the fragment in the constructor, so it stays null if the fragment had no
	 * activity at that moment.
	 */
	private FragmentActivity activity;
	/**
	 * At most one of fragment and calendarFragment is non-null. If the constructor gets any other
	 * fragment type, both stay null.
	 */
	private PrayerTimeFragment fragment;
	private PrayerTimeCalendarFragment calendarFragment;
	/**
	 * The direction values arrive as arg1 of WHAT_REFRESH_DATE_DIALOG and tell setContent whether
	 * the middle page moves back or forward a month.
	 */
	public static final int PAGE_DIRECTION_LEFT = - 1;
	public static final int PAGE_DIRECTION_RIGHT = 1;
	private static final int PAGE_MARGIN_DIP = 5;
	/**
	 * Updated by onPageSelected and read when the scroll goes idle, to decide which way to shift
	 * the three models. It starts at the middle page.
	 */
	private int mSelectedPageIndex = 1;
	/**
	 * These serve both as slots in mCalendarPageModel and as ViewPager positions, since the pager
	 * always shows exactly three pages.
	 */
	private static final int PAGE_LEFT = 0;
	private static final int PAGE_MIDDLE = 1;
	private static final int PAGE_RIGHT = 2;
	/**
	 * Stays empty until initPageModel fills all three slots. setContent and the page listener read
	 * every slot without null checks.
	 */
	private CalendarPageModel[] mCalendarPageModel = new CalendarPageModel[3];
	/**
	 * Saved by the storage-error branch before it overwrites the shared dialog's title, then put
	 * back by the other branches that reuse the dialog. Null means the title has never been
	 * overwritten.
	 */
	private CharSequence mDefaultDialogTitle;
	
	  /**
	   * The implicit Handler() super call binds this handler to the Looper of the constructing
	   * thread, so handleMessage runs on that thread.
	   */
	  public PrayerTimeHandler(Fragment fragment) {
			if(fragment instanceof PrayerTimeFragment){
			this.fragment = (PrayerTimeFragment) fragment;
			}else if(fragment instanceof PrayerTimeCalendarFragment){
			this.calendarFragment = (PrayerTimeCalendarFragment) fragment;
			}
			this.activity = fragment.getActivity();

	    }
	  
	  public PrayerTimeFragment getFragment() {
			return fragment;
		}

		public PrayerTimeCalendarFragment getCalendarFragment() {
			return calendarFragment;
		}

		public FragmentActivity getActivity() {
			return activity;
		}

	@Override
	public void handleMessage(Message msg) {

		switch (msg.what) {
			
		// Shows placeholder dashes in every time label until real times arrive through
		// WHAT_SHOW_PRAYERTIME.
		case WHAT_INIT_SETTING:
			resetTimer();
			break;			

		// The same dialog is shared with the GPS-feature and storage messages. Each case sets the
		// title and the visibility of both buttons and the checkbox, so no control is left over
		// from the previous use.
		case WHAT_SHOW_DIALOG:
			// Puts back the title saved by WHAT_SHARE_NOT_AVAILABLE. Without this, the
			// storage-error title would stay on the GPS prompt.
			if (mDefaultDialogTitle != null) fragment.getPrayerTimeDialog().getTitleView().setText(mDefaultDialogTitle);
			fragment.getPrayerTimeDialog()
					.getTextViewDialog()
					.setText(
							fragment.getResources().getString(
									R.string.dialog_message_gps_disable));
			fragment.getPrayerTimeDialog().getButtonA().setVisibility(View.VISIBLE);
			fragment.getPrayerTimeDialog()
					.getButtonA()
					.setText(
							fragment.getResources().getString(R.string.no));
			fragment.getPrayerTimeDialog().getButtonA()
					.setOnClickListener(fragment);
			fragment.getPrayerTimeDialog().getButtonB().setVisibility(View.VISIBLE);
			fragment.getPrayerTimeDialog()
					.getButtonB()
					.setText(
							fragment.getResources().getString(R.string.yes));
			fragment.getPrayerTimeDialog().getButtonB()
					.setOnClickListener(fragment);
			fragment.getPrayerTimeDialog().getCheckBox().setVisibility(View.GONE);
			fragment.getPrayerTimeDialog().show();
			break;

		case WHAT_SHOW_PRAYERTIME:
			@SuppressWarnings("unchecked")
			ArrayList<PrayerTime> listPrayerTime = (ArrayList<PrayerTime>) msg.obj;
			displayPrayerTimeView(listPrayerTime);
			break;

		case WHAT_UPDATE_CALENDAR:
			Date mDate = (Date) msg.obj;
			// Only stores the date on the fragment. No view changes here;
			// WHAT_UPDATE_CALENDAR_DISPLAY redraws the date labels.
			fragment.setDate(mDate);
			break;

		case WHAT_UPDATE_CALENDAR_DISPLAY:
			setGregorianDate((Date) msg.obj);
			break;
		case WHAT_CALCULATE_REMAINING_TIME:
			calculateRemaining((PrayerTime)msg.obj);
			break;
			
		case WHAT_SHOW_DATE_DIALOG:
			showDateDialog();
			break;

		case WHAT_INIT_DATE_DIALOG:
			initDateDialog((Calendar) msg.obj);
			break;

		case WHAT_REFRESH_DATE_DIALOG:
			// arg1 carries PAGE_DIRECTION_LEFT or PAGE_DIRECTION_RIGHT; refreshDateDialog ignores
			// any other value.
			this.refreshDateDialog((int) msg.arg1);
			break;

		case WHAT_GET_ALARM_DATA:
			updateAlarmComponent((PrayerTimeAlarm) msg.obj);
			break;

		case WHAT_SHOW_ALARM_DIALOG:
			// arg1 is the prayer id, arg2 the current alarm value, and obj the String[] handed on
			// to the dialog.
			this.showAlarmDialog(msg.arg1, msg.arg2, (String[])(String[])msg.obj);
			break;

		case WHAT_HIDE_DIALOG:
			this.dismissDialog();
			break;
		
		case WHAT_INIT_NEAREST_CITY:
			// Clears the location label while the nearest city is still being looked up.
			getFragment().getBtnLocation().setText("");
			break;
			
		case WHAT_UPDATE_NEAREST_CITY:
			City city = (City)msg.obj;
			
			// A missing city or name leaves everything as it was. Otherwise the label and the
			// controller's selected city are updated before the times are recalculated for the
			// fragment's current date and shown.
			if(city != null && city.getCityName() != null){
				getFragment().getBtnLocation().setText(city.getCityName());
				getFragment().getController().setSelectedCity(city.getCityName());
				Log.e("PrayerTimeHandler", city.getCityName()+" "+Locale.getDefault().getDisplayLanguage());
				ArrayList<PrayerTime> listPrayTime = PrayerTimeUtility.calculatePrayingTimes(getActivity(), getFragment().getDate());	
				if(listPrayTime != null){
					displayPrayerTimeView(listPrayTime);
				} 
			}
			
			break;
			
		// Both buttons are hidden, so the checkbox, wired to the fragment's checked-change
		// listener, is the only control. The close message below dismisses the dialog.
		case WHAT_SHOW_DIALOG_GPS_FEATURE:
			if (mDefaultDialogTitle != null) fragment.getPrayerTimeDialog().getTitleView().setText(mDefaultDialogTitle);
			fragment.getPrayerTimeDialog().getTextViewDialog().setText(fragment.getResources().getString(R.string.dialog_message_no_gps_feature));
			fragment.getPrayerTimeDialog().getButtonA().setVisibility(View.GONE);
			fragment.getPrayerTimeDialog().getButtonB().setVisibility(View.GONE);
			fragment.getPrayerTimeDialog().getCheckBox().setVisibility(View.VISIBLE);
			fragment.getPrayerTimeDialog().getCheckBox().setText(fragment.getResources().getString(R.string.dialog_message_no_gps_feature_checkbox));
			fragment.getPrayerTimeDialog().getCheckBox().setOnCheckedChangeListener(fragment);
			fragment.getPrayerTimeDialog().show();

		break;
		
		case WHAT_CLOSE_DONT_SHOW:
			fragment.getPrayerTimeDialog().dismiss();
		break;
		
		case WHAT_SHARE:
			// The bitmap is decoded as ARGB_8888 (4 bytes per pixel, alpha kept). Its dimensions
			// size the dialog before it is shown, and the same bitmap is then set into the
			// dialog's image view.
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inPreferredConfig = Bitmap.Config.ARGB_8888;
			Bitmap imageBitmap = BitmapFactory.decodeFile(StorageUtility.getSharePath("get_uri_path"), options);
			
			resizeShareDialogView(imageBitmap.getWidth(), imageBitmap.getHeight());
			fragment.getPrayerTimeShareDialog().getButtonA().setVisibility(View.VISIBLE);
			fragment.getPrayerTimeShareDialog()
					.getButtonA()
					.setText(
							fragment.getResources().getString(R.string.cancel));
			fragment.getPrayerTimeShareDialog().getButtonA().setOnClickListener(fragment);
			
			fragment.getPrayerTimeShareDialog().getButtonB().setVisibility(View.VISIBLE);
			fragment.getPrayerTimeShareDialog()
					.getButtonB()
					.setText(
							fragment.getResources().getString(R.string.yes));

			fragment.getPrayerTimeShareDialog().getButtonB().setOnClickListener(fragment);
			fragment.getPrayerTimeShareDialog().getCheckBox().setVisibility(View.GONE);
			fragment.getPrayerTimeShareDialog().getIvShare().setImageBitmap(imageBitmap);
			AnalyticsLogger.logEvent("SHOLAT_SHARE", getActivity().getApplicationContext());	
			fragment.getPrayerTimeShareDialog().show();			
		break;
		
		case WHAT_SHARE_NOT_AVAILABLE:
			// The title is saved only when none is saved yet, so a second storage error cannot
			// store the error title as the default.
			if (mDefaultDialogTitle == null) mDefaultDialogTitle = fragment.getPrayerTimeDialog().getTitleView().getText();
			fragment.getPrayerTimeDialog().getTitleView().setText(fragment.getResources().getString(R.string.prayertime_storage_invalid_title));
			fragment.getPrayerTimeDialog().getTextViewDialog().setText(fragment.getResources().getString(R.string.prayertime_storage_invalid));
			fragment.getPrayerTimeDialog().getButtonA().setVisibility(View.GONE);
			fragment.getPrayerTimeDialog().getButtonB().setVisibility(View.GONE);
			fragment.getPrayerTimeDialog().getCheckBox().setVisibility(View.GONE);
			fragment.getPrayerTimeDialog().show();
		break;
		
		
		}
	}

	/**
	 * Chooses between a countdown and a centered message. compareTo(now) > 0 means the prayer is
	 * still ahead, which shows the remaining time and a "remaining until" line and hides the
	 * centered text. Otherwise only the centered alarm message is shown. A NullPointerException
	 * from the prayer or a missing view is caught and printed, which can leave the views partly
	 * updated.
	 */
	private void calculateRemaining(PrayerTime prayer){
		RobotoTextView remainingTimeView = fragment.getTextView(PrayerTimeFragment.NAME.REMAINING) ;
		RobotoTextView remainingTimeDescr = fragment.getTextView(PrayerTimeFragment.NAME.REMAINING_DESCR) ;
		RobotoTextView remainingCentre = fragment.getTextView(PrayerTimeFragment.NAME.REMAINING_CENTRE) ;
		
		try {
			boolean isNext = false;
			isNext =  prayer.compareTo(System.currentTimeMillis())>0 ?true : false;
			if(!isNext){
				remainingTimeView.setVisibility(View.GONE);
				remainingTimeDescr.setVisibility(View.GONE);
				remainingCentre.setVisibility(View.VISIBLE);
				
				String text = AlarmUtility.getPrayingTimeAlarmMessage(getActivity(), prayer.getPrayerType(),
						prayer.getTime());
				remainingCentre.setText(text);
			} else { // prayer time is still ahead
				String remaining = PrayerTimeUtility.getRemainingTime(prayer.getTime());
				remainingTimeView.setVisibility(View.VISIBLE);
				remainingTimeDescr.setVisibility(View.VISIBLE);
				remainingTimeView.setText(remaining);
				remainingTimeDescr.setText(getActivity().getResources().getString(
						R.string.remaining_until, prayer.getPrayerName(getActivity())));
				remainingCentre.setVisibility(View.GONE);	
			}			
		} catch (NullPointerException exception) {
			exception.printStackTrace();
		}
	}
	
	/**
	 * Writes each prayer's time into the label for its type, skipping types with no label. The
	 * controller's remaining-time loop starts only after a non-empty list has been shown.
	 */
	private void displayPrayerTimeView(ArrayList<PrayerTime> listPrayerTime){
		if (listPrayerTime != null && listPrayerTime.size() > 0) {
			for (PrayerTime prayer : listPrayerTime) {
				
				switch (prayer.getPrayerType()) {				
					case FAJR:
						fragment.getTvFajr()
								.setText(prayer.getTimeString());
						break;
					case DHUHR:
						fragment.getTvDzuhur()
								.setText(prayer.getTimeString());
						break;
					case ASR:
						fragment.getTvAsr()
								.setText(prayer.getTimeString());
						break;
					case MAGHRIB:
						fragment.getTvMagrib()
								.setText(prayer.getTimeString());
						break;
					case ISHA:
						fragment.getTvIsya()
								.setText(prayer.getTimeString());
						break;
					case IMSAK:
						fragment.getTvImsyak()
								.setText(prayer.getTimeString());
						break;
					case SYURUQ:
						fragment.getTvSyuruq()
								.setText(prayer.getTimeString());
						break;
	
					default:
						break;
				}
				
			}
			
			fragment.getController().loopRemainingTime();
			
		}
	}

	/**
	 * Resets all seven time labels to the same placeholder that WHAT_INIT_SETTING requests.
	 */
	private void resetTimer() {
		fragment.getTextView(PrayerTimeFragment.NAME.FAJR).setText("--:--:--");
		fragment.getTextView(PrayerTimeFragment.NAME.DZHUHUR).setText("--:--:--");
		fragment.getTextView(PrayerTimeFragment.NAME.ASR).setText("--:--:--");
		fragment.getTextView(PrayerTimeFragment.NAME.MAGRIB).setText("--:--:--");
		fragment.getTextView(PrayerTimeFragment.NAME.ISYA).setText("--:--:--");
		fragment.getTextView(PrayerTimeFragment.NAME.SYURUQ).setText("--:--:--");
		fragment.getTextView(PrayerTimeFragment.NAME.IMSYAK).setText("--:--:--");
	}

	/**
	 * Inflates a fresh calendar layout and builds a new dialog on every call, so no view is reused
	 * between openings.
	 */
	private void showDateDialog() {
		Logger.ilog("showDateDialog()", this);

		View layout = getFragment().getActivity().getLayoutInflater()
				.inflate(R.layout.custom_dialog_prayertime_calendar, null);
		DialogUtility customDialog = new DialogUtility(getFragment(),(View) layout);

		customDialog.show();
	}

	/**
	 * The order matters. The title and day grid are set first, then initPageModel fills the three
	 * models, and only then is the pager adapter built around that array. The page listener is
	 * attached before the adapter, so the first setCurrentItem is already observed.
	 */
	private void initDateDialog(Calendar currentCalendar) {
		Logger.ilog("initDateDialog()", this);
		IslamicServices services = new IslamicServices(getActivity());
		int currentDay = currentCalendar.get(Calendar.DAY_OF_MONTH);
		int currentMonth = currentCalendar.get(Calendar.MONTH);
		int currentYear = currentCalendar.get(Calendar.YEAR);
		// The title uses the language from IslamicServices, while the grid adapter below is given
		// Locale.getDefault().
		String currentDate = CalendarViewAdapter.getGregorianDisplayName(currentCalendar, new int[]{Calendar.MONTH,Calendar.YEAR},Calendar.LONG," ", new Locale(services.getCurrentLanguageID() ));


		getCalendarFragment().getTvCalendarTitle().setText(currentDate);

		CalendarViewAdapter customCalendarAdapter = new CalendarViewAdapter(
				getActivity(),
				getCalendarFragment().getController(),
				currentDay,
				currentMonth, 
				currentYear, 
				Locale.getDefault(),
				3);
		
		getCalendarFragment().getGvCalendarDay().setAdapter(customCalendarAdapter);

		initPageModel(currentDay, currentMonth, currentYear);

		PrayerTimeCalendarPagerAdapter adapter = new PrayerTimeCalendarPagerAdapter(
				getCalendarFragment(), getCalendarFragment().getController(), mCalendarPageModel, currentCalendar);
		ViewPager vpCalendar = getCalendarFragment().getVpCalendar();
		vpCalendar.setPageMargin(convertDipToPixels(PAGE_MARGIN_DIP));
		vpCalendar.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				// Only records the position. The models are shifted later, when the scroll state
				// goes idle.
				mSelectedPageIndex = position;
				Logger.ilog("onPageSelected(), position = " + position, this);
				// The title changes as soon as a side page is selected, using that page's month,
				// before the models shift.
				if (position != PAGE_MIDDLE) {
					CalendarPageModel leftCalendarPageModel = mCalendarPageModel[PAGE_LEFT];
					CalendarPageModel rightCalendarPageModel = mCalendarPageModel[PAGE_RIGHT];
					
					switch (position) {
					case PAGE_LEFT:
						updateCalendarTitle(leftCalendarPageModel.getMonth(), leftCalendarPageModel.getYear());
						break;
					case PAGE_RIGHT:
						updateCalendarTitle(rightCalendarPageModel.getMonth(), rightCalendarPageModel.getYear());
						break;
					default:
						break;
					}
				}
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}
			
			@Override
			public void onPageScrollStateChanged(int state) {
				Logger.ilog("onPageScrollStateChanged(), state = " + state, this);
				// State 0 is ViewPager.SCROLL_STATE_IDLE. Example: indices -1/0/1 after a swipe to
				// the left page become -2/-1/0. The middle page is rebuilt first because it may
				// reuse the old left view and reads the old middle month, and it then becomes the
				// new middle month. The right and left pages are rebuilt around that new month.
				// For a middle of March, this yields February in the middle, March on the right
				// and January on the left.
				if (state == 0) {
					CalendarPageModel leftCalendarPageModel = mCalendarPageModel[PAGE_LEFT];
					CalendarPageModel middleCalendarPageModel = mCalendarPageModel[PAGE_MIDDLE];
					CalendarPageModel rightCalendarPageModel = mCalendarPageModel[PAGE_RIGHT];
					int left = leftCalendarPageModel.getIndex();
					int mid = middleCalendarPageModel.getIndex();
					int right = rightCalendarPageModel.getIndex();


					if (mSelectedPageIndex == PAGE_LEFT) {

						leftCalendarPageModel.setIndex(left-1);
						middleCalendarPageModel.setIndex(left);
						rightCalendarPageModel.setIndex(mid);

						setContent(PAGE_MIDDLE, PAGE_DIRECTION_LEFT);
						setContent(PAGE_RIGHT, PAGE_DIRECTION_LEFT);
						setContent(PAGE_LEFT, PAGE_DIRECTION_LEFT);
					}
					
					else if (mSelectedPageIndex == PAGE_RIGHT) {
						leftCalendarPageModel.setIndex(mid);
						middleCalendarPageModel.setIndex(right);
						rightCalendarPageModel.setIndex(right + 1);
						
						setContent(PAGE_MIDDLE, PAGE_DIRECTION_RIGHT);
						setContent(PAGE_RIGHT, PAGE_DIRECTION_RIGHT);
						setContent(PAGE_LEFT, PAGE_DIRECTION_RIGHT);
					}
					
					// Jumps back to the middle page without animation and pushes the shifted
					// models to the adapter, so the user sees the same month while both sides are
					// ready for the next swipe.
					getCalendarFragment().getVpCalendar().setCurrentItem(PAGE_MIDDLE, false);
					((PrayerTimeCalendarPagerAdapter) getCalendarFragment().getVpCalendar().getAdapter()).updateAdapter(mCalendarPageModel);
					
				}
			}
		});
		vpCalendar.setAdapter(adapter);
		
		// Starting on the middle page leaves one month available in each direction.
		vpCalendar.setCurrentItem(PAGE_MIDDLE);
	}

	/**
	 * Converts dip to pixels and rounds to the nearest pixel. For example, 5 dip at density 2.0
	 * gives 10.5, which truncates to 10, and at density 1.5 gives 8.0, which stays 8.
	 */
	public int convertDipToPixels(float dip) {
		return (int)(dip * getActivity().getResources().getDisplayMetrics().density + 0.5f);
	}
	

	private void updateCalendarTitle(int month, int year) {
		IslamicServices services = new IslamicServices(getActivity());
		Calendar calendar = Calendar.getInstance();
		// clear() removes the current time fields, and day 1 exists in every month, so set()
		// cannot roll into the next month.
		calendar.clear();
		calendar.set(year, month, 1);
		String date = CalendarViewAdapter.getGregorianDisplayName(calendar, new int[]{Calendar.MONTH,Calendar.YEAR},Calendar.LONG," ", new Locale(services.getCurrentLanguageID() ));
		getCalendarFragment().getTvCalendarTitle().setText(date);
	}
	
	/**
	 * Builds a new grid for one month on each call. Callers pass day 0 for pages that carry no
	 * selected day.
	 */
	private View createCalendarView(int day, int month, int year) {
		IslamicServices services = new IslamicServices(getActivity());
	    LayoutInflater orgInflater = (LayoutInflater) getActivity().getSystemService(
	    	      Context.LAYOUT_INFLATER_SERVICE);
	    View customCalendarLayout = orgInflater.inflate(R.layout.custom_calendar, null);
		GridView calendarGridView = (GridView) customCalendarLayout.findViewById(R.id.gv_prayertime_calendar);
		CalendarViewAdapter customCalendarAdapter = new CalendarViewAdapter(
				getActivity(),
				getCalendarFragment().getController(),
				day,
				month, 
				year, 
				new Locale(services.getCurrentLanguageID()));
		
		calendarGridView.setAdapter(customCalendarAdapter);
		return customCalendarLayout;
	}
	

	/**
	 * Rebuilds one slot from the middle model's current month, using its neighbours with year
	 * wrap. A page whose month holds the adapter's selected date is rebuilt with that day;
	 * otherwise the side pages get a fresh grid with day 0. The middle slot instead reuses the old
	 * left or right view, so it must run before those slots are replaced.
	 */
	private void setContent(int position, int pageDirection) {
		CalendarPageModel leftCalendarPageModel = mCalendarPageModel[PAGE_LEFT];
		CalendarPageModel middleCalendarPageModel = mCalendarPageModel[PAGE_MIDDLE];
		CalendarPageModel rightCalendarPageModel = mCalendarPageModel[PAGE_RIGHT];
		
		PrayerTimeCalendarPagerAdapter adapter = (PrayerTimeCalendarPagerAdapter) getCalendarFragment().getVpCalendar().getAdapter();
		
		int month = middleCalendarPageModel.getMonth();
		int year = middleCalendarPageModel.getYear();
		int previousMonth = 0;
		int previousYear = 0;
		int nextMonth = 0;
		int nextYear = 0;
		
		
		// Calendar months are 0 to 11. For example, a middle of January in year Y gives December
		// of Y-1 before it and February of Y after it.
		if (month == Calendar.JANUARY) {
			previousMonth = Calendar.DECEMBER;
			previousYear = year - 1;
			nextMonth = month + 1;
			nextYear = year;
		} else if (month == Calendar.DECEMBER) {
			previousMonth = month - 1;
			previousYear = year;
			nextMonth = Calendar.JANUARY;
			nextYear = year + 1;
		} else {
			previousMonth = month - 1;
			previousYear = year;
			nextMonth = month + 1;
			nextYear = year;
		}
		
		switch (position) {
		case PAGE_LEFT:
			// When the selection falls in the previous month, that day is passed to the new left
			// grid; otherwise it is built with day 0.
			if (adapter.getSelectedMonth() == previousMonth && adapter.getSelectedYear() == previousYear) {
				mCalendarPageModel[position].setView(createCalendarView(adapter.getSelectedDayOfMonth(), adapter.getSelectedMonth(), adapter.getSelectedYear()));
			} else {
				mCalendarPageModel[position].setView(createCalendarView(0, previousMonth, previousYear));
			}
			mCalendarPageModel[position].setMonth(previousMonth);
			mCalendarPageModel[position].setYear(previousYear);
			break;
			
		case PAGE_MIDDLE:
			// The middle slot's month moves by one in the swipe direction. The month read above is
			// the month from before this call changes it.
			if (pageDirection == PAGE_DIRECTION_LEFT) {
				if (adapter.getSelectedMonth() == previousMonth && adapter.getSelectedYear() == previousYear) {
					mCalendarPageModel[position].setView(createCalendarView(adapter.getSelectedDayOfMonth(), adapter.getSelectedMonth(), adapter.getSelectedYear()));
				} else {
					mCalendarPageModel[position].setView(leftCalendarPageModel.getView());
				}
				mCalendarPageModel[position].setMonth(previousMonth);
				mCalendarPageModel[position].setYear(previousYear);
			} else if (pageDirection == PAGE_DIRECTION_RIGHT) {
				if (adapter.getSelectedMonth() == nextMonth && adapter.getSelectedYear() == nextYear) {
					mCalendarPageModel[position].setView(createCalendarView(adapter.getSelectedDayOfMonth(), adapter.getSelectedMonth(), adapter.getSelectedYear()));
				} else {
					mCalendarPageModel[position].setView(rightCalendarPageModel.getView());
				}
				mCalendarPageModel[position].setMonth(nextMonth);
				mCalendarPageModel[position].setYear(nextYear);
			}
			
			break;
			
		case PAGE_RIGHT:
			if (adapter.getSelectedMonth() == nextMonth && adapter.getSelectedYear() == nextYear) {
				mCalendarPageModel[position].setView(createCalendarView(adapter.getSelectedDayOfMonth(), adapter.getSelectedMonth(), adapter.getSelectedYear()));
			} else {
				mCalendarPageModel[position].setView(createCalendarView(0, nextMonth, nextYear));
			}
			mCalendarPageModel[position].setMonth(nextMonth);
			mCalendarPageModel[position].setYear(nextYear);
			break;

		default:
			break;
		}
	}
	
	

	/**
	 * Fills all three slots around the selected date. Example: a selection of 15 January gives
	 * December of the previous year with day 0 on the left, January with day 15 in the middle, and
	 * February with day 0 on the right. The indices are -1, 0 and 1, which the swipe handler later
	 * shifts.
	 */
	private void initPageModel(int selectedDay, int selectedMonth, int selectedYear) {
		int month = selectedMonth;
		int year = selectedYear;
		for (int i = 0; i < mCalendarPageModel.length; i++) {
			// Reset on every pass, so only the middle page receives the selected day.
			int day = 0;
			
			if (i == PAGE_MIDDLE) {
				day = selectedDay;
				month = selectedMonth;
				year = selectedYear;
			} else if (i == PAGE_LEFT) {
				if (selectedMonth == Calendar.JANUARY) {
					month = Calendar.DECEMBER;
					year = selectedYear - 1;
				} else {
					month = selectedMonth - 1;
					year = selectedYear;
				}
			} else if (i == PAGE_RIGHT) {
				if (selectedMonth == Calendar.DECEMBER) {
					month = Calendar.JANUARY;
					year = selectedYear + 1;
				} else {
					month = selectedMonth + 1;
					year = selectedYear;
				}
			}
			mCalendarPageModel[i] = new CalendarPageModel(i - 1);
			mCalendarPageModel[i].setView(createCalendarView(day, month, year));
			mCalendarPageModel[i].setMonth(month);
			mCalendarPageModel[i].setYear(year);
		}
	}
	

	/**
	 * Animates to a side page. The page listener then updates the title and shifts the models once
	 * scrolling is idle. Nothing happens if the calendar fragment or its pager is missing.
	 */
	private void refreshDateDialog(int days) {
		Logger.ilog("refreshDateDialog(), direction = " + days, this);
		if (getCalendarFragment() != null && getCalendarFragment().getVpCalendar() != null) {
			if (days == PAGE_DIRECTION_LEFT) {
				getCalendarFragment().getVpCalendar().setCurrentItem(PAGE_LEFT, true);
			} else if (days == PAGE_DIRECTION_RIGHT) {
				getCalendarFragment().getVpCalendar().setCurrentItem(PAGE_RIGHT, true);
			}
		}
	}

	/**
	 * alarm must be non-null. Each of the seven buttons shows the drawable for its prayer's alarm
	 * mode.
	 */
	private void updateAlarmComponent(PrayerTimeAlarm alarm) {
		fragment.getBtnFajr().setBackgroundResource(
				alarmImageDisplay(alarm.getAlarmFajr()));
		fragment.getBtnDhuhr().setBackgroundResource(
				alarmImageDisplay(alarm.getAlarmDhur()));
		fragment.getBtnAsr().setBackgroundResource(
				alarmImageDisplay(alarm.getAlarmAsr()));
		fragment.getBtnMaghrib().setBackgroundResource(
				alarmImageDisplay(alarm.getAlarmMagrib()));
		fragment.getBtnIsha().setBackgroundResource(
				alarmImageDisplay(alarm.getAlarmIsya()));
		fragment.getBtnImsyak().setBackgroundResource(
				alarmImageDisplay(alarm.getAlarmImsak()));
		fragment.getBtnSyuruq().setBackgroundResource(
				alarmImageDisplay(alarm.getAlarmSyuruq()));
	}

	// alarm modes: 1 = off, 2 = silent, 3 = beep, 4 = azan
	private int alarmImageDisplay(int type) {
		if (type == 1) {
			return R.drawable.selector_btn_alarm_off_front;
		} else if (type == 2) {
			return R.drawable.selector_btn_alarm_silent_front;
		} else if (type == 3) {
			return R.drawable.selector_btn_alarm_beep_front;
		} else if (type == 4) {
			return R.drawable.selector_btn_alarm_azan_front;
		}
		return 0;
	}

	/**
	 * Any open dialog is closed first. An unknown prayer id, or a fragment without an activity or
	 * theme, returns without showing anything. Each prayer type maps to its own dialog id for
	 * DialogUtility, and other types keep -1. The dialog is registered as the fragment's active
	 * dialog so that dismissDialog can close it later.
	 */
	private void showAlarmDialog(int id, int currentVal, String[] azanStyleList) {
		dismissDialog();
		Logger.ilog("showAlarmDialog()", this);
		PrayerTime.PrayerType prayerType = PrayerTime.idToPrayerType(id);
		if(prayerType==null) return;
		if(getFragment()!=null && getFragment().getActivity()!=null && getFragment().getActivity().getTheme()!=null){
		int id_dialog = -1;
		switch (prayerType) {
		case FAJR:
			id_dialog = 6;
			break;
		case DHUHR:
			id_dialog = 7;
			break;
		case ASR:
			id_dialog = 8;
			break;
		case MAGHRIB:
			id_dialog = 9;
			break;
		case ISHA:
			id_dialog = 10;
			break;
		case SYURUQ:
			id_dialog = 11;
			break;
		case IMSAK:
			id_dialog = 12;
			break;
		default:
			break;
		}

		DialogUtility customDialog = new DialogUtility(getFragment(), id_dialog, 0, 0, currentVal, null, azanStyleList);
		getFragment().setActiveDialog(customDialog);
		customDialog.show();
		}
	}

	/**
	 * When a dialog is active, it is dismissed and the controller reloads the alarm preference.
	 * The fragment's clicked flag is cleared even when no dialog was open.
	 */
	private void dismissDialog() {
		Logger.ilog("dismissDialog()", this);
		if (getFragment() != null) {
			if (getFragment().getActiveDialog() != null) {
				getFragment().getActiveDialog().dismiss();
				getFragment().getController().getAlarmPreference();
			}
			getFragment().setClicked(false);
		}
	}

	/**
	 * Converts the instant to the Islamic chronology and adds the adjustment in days, so an
	 * adjustment of +1 shows the next Hijri day. The adjustment is also passed on for the weekday
	 * correction.
	 */
	private void setHijriDate(Date date, int hijriAdjustment) {
		setHijriDate(new DateTime(date.getTime(),
				IslamicChronology.getInstance()).withFieldAdded(
				DurationFieldType.days(), hijriAdjustment), hijriAdjustment);
	}

	private void setHijriDate(DateTime date, int hijriAdjustment) {
		Resources res = activity.getResources();
		int year = date.getYear();
		int day = date.getDayOfMonth();
		// joda-time returns months that start with 1, not 0
		int month = date.getMonthOfYear();
		// read month names from the string array
		String monthStr = String.valueOf(res.getStringArray(R.array.hijri_months_of_year)[month - 1]);
		// joda-time returns days of week that start with 1, not 0
		int day_of_week = date.getDayOfWeek() - 1 - hijriAdjustment;
		// wrap negative values back into the week
		while (day_of_week < 0) {
			// Example: a Monday with adjustment 2 becomes Wednesday (3), giving 3 - 1 - 2 = 0. Any
			// negative result is brought into 0 to 6 here.
			day_of_week = day_of_week + 7;
		}
		// Example: a Monday with adjustment -2 becomes Saturday (6), giving 6 - 1 + 2 = 7, which
		// wraps to 0.
		day_of_week = (day_of_week >= 7) ? (day_of_week % 7) : day_of_week;
		// Each array entry must contain a ';'. Only the part after the first ';' is shown.
		String dayName[] = String.valueOf(res.getStringArray(R.array.hijri_day_of_week)[day_of_week])
				.split(";");
		StringBuilder sb = new StringBuilder();
		// Produces "dayName, day month year H", with a 1-based day and the year in the Islamic
		// chronology.
		sb = sb.append(dayName[1]).append(", ").append(day).append(" ")
				.append(monthStr).append(" ").append(year).append(" H");
		getFragment().getTextView(PrayerTimeFragment.NAME.DATE_BELOW).setText(sb.toString());
	}

	/**
	 * Fills both date labels from one date: the Hijri line below through setHijriDate, then the
	 * Gregorian line above as "Weekday, day Month year" in the default locale.
	 */
	private void setGregorianDate(Date date) {
		date.setTime((long) (date.getTime() - 0.0));
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		int year = calendar.get(Calendar.YEAR);
		int day = calendar.get(Calendar.DAY_OF_MONTH);
		// The Hijri adjustment is read again on every call, so a changed setting shows up on the
		// next redraw.
		int hijriAdjuestment = PrayerTimeUtility
				.getHijriAdjustment(getFragment().getActivity());
		setHijriDate(date, hijriAdjuestment);
		Locale locale = Locale.getDefault();
		StringBuilder dateString = new StringBuilder(32);
		dateString.append(calendar.getDisplayName(Calendar.DAY_OF_WEEK,
				Calendar.LONG, locale));
		dateString.append(", ");
		dateString.append(String.valueOf(day));
		dateString.append(" ");
		dateString.append(calendar.getDisplayName(Calendar.MONTH,
				Calendar.LONG, locale));
		dateString.append(" ");
		dateString.append(String.valueOf(year));
		
		getFragment().getTextView(PrayerTimeFragment.NAME.DATE_UP).setText(dateString);
	}
	
	/**
	 * Sizes the share dialog to the image. The dialog is 80% of the screen width, the header and
	 * image are 70% of that, and the image height is its width times the image's height/width
	 * ratio. Example: on a 1080x1920 screen the dialog is 864 px and the image 604 px wide. A
	 * 1000x500 image gets a height of 302 px.
	 */
	private void resizeShareDialogView(int width, int height){
		float ratio = (float)height /  (float)width;
		DisplayMetrics metricsWC = fragment.getResources().getDisplayMetrics();
		int widthDialog = (int) (metricsWC.widthPixels*0.8) ;
		fragment.getPrayerTimeShareDialog().getWindow().setLayout(widthDialog, fragment.getPrayerTimeShareDialog().getWindow().getAttributes().height);
		
		RelativeLayout.LayoutParams layoutParams=  (RelativeLayout.LayoutParams )fragment.getPrayerTimeShareDialog().getIv_share_header().getLayoutParams();		
		layoutParams.width =  (int)(widthDialog * 0.7 );
		fragment.getPrayerTimeShareDialog().getIv_share_header().setLayoutParams(layoutParams);
		
		RelativeLayout.LayoutParams layoutParams2=  (RelativeLayout.LayoutParams ) fragment.getPrayerTimeShareDialog().getIvShare().getLayoutParams();
		
		layoutParams2.width =  layoutParams.width;
		float oppositeRatio = (float)Resources.getSystem().getDisplayMetrics().heightPixels / (float)Resources.getSystem().getDisplayMetrics().widthPixels;
		// An image at least as tall, relative to its width, as the system display (for example
		// 1080x1920 on a 1080x1920 display) is given a square 604x604 box with adjusted view
		// bounds, and FIT_CENTER scales it inside that box.
		if(ratio >= oppositeRatio){
			ratio = 1;
			fragment.getPrayerTimeShareDialog().getIvShare().setAdjustViewBounds(true);	
		}
		fragment.getPrayerTimeShareDialog().getIvShare().setScaleType(ImageView.ScaleType.FIT_CENTER );
		layoutParams2.height = (int)(layoutParams2.width* ratio);
		fragment.getPrayerTimeShareDialog().getIvShare().setLayoutParams(layoutParams2);
	}

}
