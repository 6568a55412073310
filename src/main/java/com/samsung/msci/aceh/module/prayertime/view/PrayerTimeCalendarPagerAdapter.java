package com.samsung.msci.aceh.module.prayertime.view;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import com.samsung.msci.aceh.module.prayertime.controller.PrayerTimeController;
import com.samsung.msci.aceh.module.prayertime.model.CalendarPageModel;

import java.util.Calendar;

/**
 * Adapter for the multi-pages features of the calendar
 *
 */
public class PrayerTimeCalendarPagerAdapter extends PagerAdapter {

	/**
	 * the activity
	 */
	private Activity activity;

	/**
	 * the fragment
	 */
	private PrayerTimeCalendarFragment fragment = null;

	/**
	 * instance of the controller
	 */
	private PrayerTimeController controller = null;

	
	/**
	 * the array of the pages
	 */
	private CalendarPageModel[] views = null;
	
	/**
	 * stores the selected calendar
	 */
	private Calendar selectedCalendar = null;
	
	/**
	 * initialize the pager adapter
	 * @param fragment the fragment
	 * @param controller the controller
	 * @param views the array of the pages
	 * @param selectedCalendar the selected calendar
	 */
	public PrayerTimeCalendarPagerAdapter(PrayerTimeCalendarFragment fragment,
			PrayerTimeController controller,
			CalendarPageModel[] views,
			Calendar selectedCalendar) {
		super();
		// The activity is captured once, at construction. Fragment.getActivity() is null if the
		// fragment is not attached at that moment.
		this.activity = fragment.getActivity();
		this.fragment = fragment;
		this.controller = controller;
		this.views = views;
		this.selectedCalendar = selectedCalendar;
	}

	/**
	 * update the pager adapter including rendering its pages
	 * @param views the array of the pages
	 */
	public void updateAdapter(CalendarPageModel[] views){
		// Because getItemPosition returns POSITION_NONE, this makes the ViewPager destroy and
		// rebuild every page from the new array.
		this.views = views;
		this.notifyDataSetChanged();
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		//destroy the pages
		container.removeView((View)object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view.equals(object);
	}

	/**
	 * @return the activity
	 */
	public Activity getActivity() {
		return this.activity;
	}

	/**
	 * @return the fragment
	 */
	public PrayerTimeCalendarFragment getFragment() {
		return fragment;
	}

	/**
	 * @return the controller
	 */
	public PrayerTimeController getController() {
		return controller;
	}

	/**
	 * @return the model
	 */
	public CalendarPageModel[] getViews() {
		return this.views;
	}

	/**
	 * @return the selectedCalendar
	 */
	public Calendar getSelectedCalendar() {
		return selectedCalendar;
	}
	
	/**
	 * @return the day of the selected date in the month
	 */
	public int getSelectedDayOfMonth(){
		if(getSelectedCalendar() != null){
			return getSelectedCalendar().get(Calendar.DAY_OF_MONTH);
		}
		
		// 0 means there is no selected calendar, since real days start at 1.
		return 0;
	}
	
	/**
	 * @return the month of the selected date in the month
	 */
	public int getSelectedMonth(){
		if(getSelectedCalendar() != null){
			// Calendar.MONTH is zero-based (January is 0), so -1 is used for no calendar.
			return getSelectedCalendar().get(Calendar.MONTH);
		}
		
		return -1;
	}
	
	/**
	 * @return the year of the selected date in the month
	 */
	public int getSelectedYear(){
		if(getSelectedCalendar() != null){
			return getSelectedCalendar().get(Calendar.YEAR);
		}
		
		return -1;
	}
	
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		//instantiate a new page or it's view

		View viewPage = this.views[position].getView();
		
		container.addView(viewPage);

		return viewPage;
	}

	@Override
	public int getCount() {
		return 3;//always display 3 pages in calendar pager
	}

	@Override
	public int getItemPosition(Object object) {
		// Every page is reported as changed, so notifyDataSetChanged always re-instantiates all 3
		// pages.
		return POSITION_NONE;
	}
}
