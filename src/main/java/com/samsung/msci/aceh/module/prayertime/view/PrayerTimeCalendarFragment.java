package com.samsung.msci.aceh.module.prayertime.view;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.samsung.islamicservicessdk.Logger;
import com.samsung.msci.aceh.module.prayertime.R;
import com.samsung.msci.aceh.module.prayertime.controller.PrayerTimeController;
import com.samsung.msci.aceh.module.prayertime.utility.Factory;

/**
 * 
 * View class that renders current calendar with multi-pages feature
 */
public class PrayerTimeCalendarFragment extends Fragment implements  View.OnClickListener {

	/**
	 * TAG
	 */
	private static final String TAG = PrayerTimeCalendarFragment.class.getSimpleName();

	/**
	 * Controller
	 */
	private PrayerTimeController controller;


	/**
	 * Handler 
	 */
	private Handler handler;

	/**
	 * TextView to show the title month of the calendar
	 */
	private TextView tvCalendarTitle = null;

	/**
	 * grid view contain the day name of the calendar
	 */
	private GridView gvCalendarDay = null;

	/**
	 * The adapter 
	 */
	private CalendarViewAdapter adapter = null;

	/**
	 * button to view previous pages (month) of the calendar.
	 */
	private Button btCalendarPrev = null;

	/**
	 * button to view forward pages (month) of the calendar.
	 */
	private Button btCalendarNext = null;

	/**
	 * the view of multi pages
	 */
	private ViewPager vpCalendar = null;

	/**
	 * tha adapter for the multi-pages features
	 */
	private PrayerTimeCalendarPagerAdapter pagerAdapter = null;

	/**
	 * the selected day of the month
	 */
	private int day;

	/**
	 * the selected month of the year
	 */
	private int month;

	/**
	 * the selected year
	 */
	private int year;

	/**
	 * @return the controller
	 */
	public PrayerTimeController getController() {
		return this.controller;
	}



	/**
	 * @return the handler
	 */
	public Handler getHandler() {
		return handler;
	}

	/**
	 * @return the gvCalendarDay
	 */
	public GridView getGvCalendarDay() {
		return this.gvCalendarDay;
	}

	/**
	 * @return the tvCalendarTitle
	 */
	public TextView getTvCalendarTitle() {
		return this.tvCalendarTitle;
	}

	/**
	 * @return the adapter
	 */
	public CalendarViewAdapter getAdapter() {
		return this.adapter;
	}

	/**
	 * @param adapter the adapter to set
	 */
	public void setAdapter(CalendarViewAdapter adapter) {
		this.adapter = adapter;
	}

	/**
	 * @return the vpCalendar
	 */
	public ViewPager getVpCalendar() {
		return this.vpCalendar;
	}

	/**
	 * @return the pagerAdapter
	 */
	public PrayerTimeCalendarPagerAdapter getPagerAdapter() {
		return this.pagerAdapter;
	}

	/**
	 * @param pagerAdapter the pagerAdapter to set
	 */
	public void setPagerAdapter(PrayerTimeCalendarPagerAdapter pagerAdapter) {
		this.pagerAdapter = pagerAdapter;
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Logger.ilog("ONCREATEVIEW", this);


		View updateFragment = inflater.inflate(R.layout.fragment_calendar, container, false);
		// The handler and controller are created on every view creation. The controller receives
		// this fragment and that handler.
		handler = Factory.getInstance().createHandler(PrayerTimeHandler.class, this);
		controller = Factory.getInstance().createPrayertimeController(handler, this);
		this.tvCalendarTitle = (TextView) updateFragment.findViewById(R.id.tv_prayertime_calendar_title);
		this.vpCalendar = (ViewPager) updateFragment.findViewById(R.id.vp_prayertime_calendar);
		this.gvCalendarDay = (GridView) updateFragment.findViewById(R.id.gv_prayertime_calendar_day);
		this.btCalendarPrev = (Button) updateFragment.findViewById(R.id.bt_prayertime_calendar_prev);
		this.btCalendarNext = (Button) updateFragment.findViewById(R.id.bt_prayertime_calendar_next);
		this.btCalendarPrev.setOnClickListener(this);
		this.btCalendarNext.setOnClickListener(this);

		// The date comes from the launching intent. With no extras, or a missing key, day, month
		// and year stay 0 and are passed on unchanged.
		Bundle extras = getActivity().getIntent().getExtras();
		if (extras != null) {
			this.day = extras.getInt("day");
			this.month = extras.getInt("month");
			this.year = extras.getInt("year");
		}

		// This runs only after every view field and click listener is assigned, since the
		// controller gets this fragment, whose getters return those views.
		controller.initCalendar(this.day, this.month, this.year);

		return updateFragment;
	}

	@Override
	public void onClick(View v) {
		Logger.ilog("ONCLICK", this);

		// A null view is ignored. Any id other than the two buttons falls through with no action.
		if(v == null) {
			return;
		}
		int id = v.getId();

		// Previous and next shift the calendar by -1 and +1 through the controller.
		if(id == R.id.bt_prayertime_calendar_prev){
			Log.i(TAG, "clickPrevious");
			controller.refreshCalendar(-1);

		}else if(id == R.id.bt_prayertime_calendar_next){
			Log.i(TAG, "clickNext");
			controller.refreshCalendar(1);
		}
	}

}
