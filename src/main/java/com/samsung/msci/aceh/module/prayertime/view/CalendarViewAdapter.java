/*
 * Builds the cells of a month calendar grid. The list holds the seven short weekday names unless
 * calendarType is NO_HEADER, and day numbers unless it is HEADER_ONLY. The day numbers fill 42
 * cells: leading days from the previous month, the displayed month, then trailing days. The
 * constructor and updateCalendarMonthYear store day, month and year and call init, which
 * normalises them, rebuilds the list and notifies observers. getView reads that list with
 * indexStartCurrMonth, dummyCalendar and lastMarkedDate to style each cell. A tap hands the cell's
 * day, zero-based month and year to PrayerTimeController.selectDateCalendar.
 */
package com.samsung.msci.aceh.module.prayertime.view;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.samsung.islamicservicessdk.IslamicServices;
import com.samsung.islamicservicessdk.Logger;
import com.samsung.msci.aceh.module.prayertime.R;
import com.samsung.msci.aceh.module.prayertime.controller.PrayerTimeController;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

public class CalendarViewAdapter extends BaseAdapter {

    private final Context              context;

    /**
     * Decide what init puts in the list: ALL gives weekday names followed by day numbers,
     * NO_HEADER gives only day numbers, and HEADER_ONLY gives only the seven names.
     */
    public static final int            CALENDAR_TYPE_ALL         = 1;
    public static final int            CALENDAR_TYPE_NO_HEADER   = 2;
    public static final int            CALENDAR_TYPE_HEADER_ONLY = 3;
    public static final String         CALENDAR_DAY_KEY          = "day";
    public static final String         CALENDAR_MONTH_KEY        = "month";
    public static final String         CALENDAR_YEAR_KEY         = "year";

    private int                        calendarType              = CALENDAR_TYPE_NO_HEADER;

    private final int                  CURRENT_DAY_BACKGROUND    = R.drawable.prayertime_rounded_border_selected;
    private final int                  CURRENT_DAY_TEXT          = R.color.white;
    private final int                  DEFAULT_OTHER_MONTH_DAY_TEXT = R.color.lite_gray;

    /**
     * Added to a cell's position to give each day cell its own view id, so position 0 gets id 123.
     */
    private static final int           CALENDAR_UNIQUE_CELL_ID   = 123;

    /**
     * Header column positions with the week starting on Sunday: position 0 is Sunday and position
     * 5 is Friday.
     */
    private static final int           FRIDAY_DAY_INDEX     = 5;
    private static final int           SUNDAY_DAY_INDEX     = 0;

    private final PrayerTimeController controller;

    private int                        day;
    private int                        month;
    private int                        year                      = 1970;

    private static final int           START_DAY_OF_WEEK         = SUNDAY_DAY_INDEX;
    private static final int           startDayOfWeek            = START_DAY_OF_WEEK;

    /**
     * Cursor that init walks through the grid; init leaves it inside the displayed month, and
     * getView compares its month and year with lastMarkedDate.
     */
    private Calendar                   dummyCalendar;
    /**
     * List index of day 1 of the displayed month; entries before it belong to the previous month.
     */
    private int                        indexStartCurrMonth;

    private ArrayList<String>          list                      = null;

    private Locale                     locale                    = null;

    /**
     * Date drawn with the selected background; the constructor sets it only when day is non-zero.
     */
    private Calendar                   lastMarkedDate            = null;

    private Typeface typeFont;

    public CalendarViewAdapter(final Context context, final PrayerTimeController controller, final int day, final int month, final int year, final Locale loc) {
        this(context, controller, day, month, year, loc, CALENDAR_TYPE_NO_HEADER);
    }

    public CalendarViewAdapter(final Context context, final PrayerTimeController controller, final int day, final int month, final int year, final Locale loc, final int calendarType) {
        this.context = context;
        this.day = day;
        this.month = month;
        this.year = year;
        this.locale = loc;
        this.controller = controller;
        this.calendarType = calendarType;

        // Built from the raw constructor arguments before init normalises them; day 0 means that
        // no day is marked.
        final Calendar calLastMarked = Calendar.getInstance();
        calLastMarked.clear();
        calLastMarked.set(getYear(), getMonth(), getDay());
        if (getDay() != 0) {
            setLastMarkedDate(calLastMarked);
        }

        // Loaded once per adapter and applied to every day cell in getView.
        typeFont = Typeface.createFromAsset(this.context.getAssets(), "fonts/Roboto-Medium.ttf");
        init();
    }

    /**
     * Lets the lenient Calendar roll out-of-range values into range, so month 12 of 2020 becomes
     * month 0 of 2021. Day 0 is replaced by 1 only for the computation and stays 0 afterwards.
     */
    private void validateDate() {
        int setDate;
        setDate = day == 0 ? 1 : day;

        final Calendar cal = Calendar.getInstance();
        cal.clear();
        cal.set(year, month, setDate);

        month = cal.get(Calendar.MONTH);
        if (day != 0) {
            day = cal.get(Calendar.DAY_OF_MONTH);
        }
        year = cal.get(Calendar.YEAR);
    }

    private void init() {
        validateDate();
        if (dummyCalendar != null) {
            dummyCalendar.clear();
        }
        dummyCalendar = Calendar.getInstance();
        dummyCalendar.set(Calendar.MONTH, month);
        dummyCalendar.set(Calendar.YEAR, year);
        dummyCalendar.set(Calendar.DAY_OF_MONTH, 1);

        list = new ArrayList<String>();

        final IslamicServices services = new IslamicServices(context);
        // Replaces the locale given to the constructor with one built from the IslamicServices
        // language ID; the weekday names use this locale.
        locale = new Locale(services.getCurrentLanguageID());

        // Calendar.DAY_OF_WEEK of the 1st, where 1 is Sunday and 7 is Saturday.
        final int startDay = dummyCalendar.get(Calendar.DAY_OF_WEEK);

        // populate list
        if (calendarType != CALENDAR_TYPE_NO_HEADER) {

            final Calendar dayOfWeek = Calendar.getInstance();
            // getStartDayOfWeek counts from 0 for Sunday while Calendar.DAY_OF_WEEK counts from 1,
            // hence the +1.
            dayOfWeek.set(Calendar.DAY_OF_WEEK, getStartDayOfWeek() + 1);

            for (int x = 0; x < 7; x++) {
                list.add(getGregorianDisplayName(dayOfWeek, new int[] { Calendar.DAY_OF_WEEK }, Calendar.SHORT, "", locale));
                dayOfWeek.add(Calendar.DAY_OF_WEEK, 1);
            }
        }

        if (calendarType == CALENDAR_TYPE_HEADER_ONLY) {
            return;
        }

        // diffD is the 1st's weekday counted from 0 for Sunday. minusDays steps back to the first
        // column: if the 1st is a Wednesday, startDay is 4, diffD is 3 and minusDays is -3,
        // landing on the Sunday before. A month that starts on Sunday gets 0 and no leading days.
        final int diffD = startDay - 1;
        int minusDays;
        if (diffD >= getStartDayOfWeek()) {
            minusDays = -(diffD - getStartDayOfWeek());
        } else {
            // Wraps back into the previous week when the week's start day falls after the 1st's
            // weekday; with a Monday start and a Sunday 1st this gives -6.
            minusDays = Math.abs(7 - getStartDayOfWeek() + diffD) * -1;
        }

        dummyCalendar.add(Calendar.DAY_OF_MONTH, minusDays);

        // add days on previous month
        while (dummyCalendar.get(Calendar.MONTH) != month) {
            list.add(String.valueOf(dummyCalendar.get(Calendar.DAY_OF_MONTH)));
            dummyCalendar.add(Calendar.DAY_OF_MONTH, 1);
        }

        indexStartCurrMonth = list.size();
        // add days on current month
        while (dummyCalendar.get(Calendar.MONTH) == month) {
            list.add(String.valueOf(dummyCalendar.get(Calendar.DAY_OF_MONTH)));
            dummyCalendar.add(Calendar.DAY_OF_MONTH, 1);
        }

        // add days on next month to fill the last rows
        while (list.size() < 42) {
            list.add(String.valueOf(dummyCalendar.get(Calendar.DAY_OF_MONTH)));
            dummyCalendar.add(Calendar.DAY_OF_MONTH, 1);
        }

        // revert back to current month
        dummyCalendar.set(Calendar.MONTH, month);
        dummyCalendar.set(Calendar.YEAR, year);
        dummyCalendar.add(Calendar.DAY_OF_MONTH, 1);

        notifyDataSetChanged();
    }

    /**
     * Joins the localized display names of the given fields with the separator. A field with no
     * display name falls back to its number, padded to two digits for HOUR_OF_DAY and MINUTE, so 7
     * becomes 07.
     */
    public static String getGregorianDisplayName(final Calendar cal, final int[] arrFiled, final int style, final String separator, final Locale loc) {

        final StringBuffer sb = new StringBuffer();

        for (int i = 0; i < arrFiled.length; i++) {
            final String strVal = cal.getDisplayName(arrFiled[i], style, loc);

            if (i != 0) {
                sb.append(separator);
            }

            if (strVal == null) {
                if (arrFiled[i] == Calendar.HOUR_OF_DAY || arrFiled[i] == Calendar.MINUTE) {
                    // Must be 2 digit
                    final int nDigit = 2;
                    final int intVal = cal.get(arrFiled[i]);
                    // The inner format builds the pattern %02d from nDigit.
                    sb.append(String.format(String.format("%%0%dd", nDigit), intVal));
                } else {
                    sb.append(String.valueOf(cal.get(arrFiled[i])));
                }
            } else {
                sb.append(strVal);
            }
        }

        return sb.toString();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(final int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(final int position) {
        return 0;
    }

    public final int getStartDayOfWeek() {
        return startDayOfWeek;
    }

    /**
     * Rebuilds the grid for a new date but leaves lastMarkedDate unchanged.
     */
    public final void updateCalendarMonthYear(final int day, final int month, final int year) {
        this.day = day;
        this.month = month;
        this.year = year;
        init();
    }

    public int getDay() {
        return day;
    }

    public final int getMonth() {
        return month;
    }

    public final int getYear() {
        return year;
    }

    /**
     * Parses the cell text, so it only works for day-number entries.
     */
    public final int getDayOfMonth(final int index) {
        return Integer.parseInt(list.get(index));
    }

    public Calendar getLastMarkedDate() {
        return lastMarkedDate;
    }

    public void setLastMarkedDate(final Calendar lastMarkedDate) {
        this.lastMarkedDate = lastMarkedDate;
    }

    @SuppressWarnings({ "deprecation", "resource" })
    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {
        // A new cell is inflated for every position; convertView is not reused.
        View convView = null;
        final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // When calendarType is anything other than NO_HEADER, every position is drawn as a
        // weekday-name cell.
        if (calendarType != CALENDAR_TYPE_NO_HEADER) {
            convView = inflater.inflate(R.layout.prayertime_calendar_cell_day_of_week, parent, false);

            final TextView tvDay = (TextView) convView.findViewById(R.id.tv_calendar_day_name);
            tvDay.setText(list.get(position));

            if (position == SUNDAY_DAY_INDEX) {
                final int nightColor = context.getResources().getColor(R.color.prayertime_calendar_sunday_day_name);
                tvDay.setTextColor(nightColor);
            }

            if (position == FRIDAY_DAY_INDEX) {
                final int nightColor = context.getResources().getColor(R.color.prayertime_calendar_friday_day_name);
                tvDay.setTextColor(nightColor);
            }

        } else if (calendarType != CALENDAR_TYPE_HEADER_ONLY) {
            int cellYear;
            int cellMonth;

            convView = inflater.inflate(R.layout.prayertime_calendar_cell_day, parent, false);
            final LinearLayout cell = (LinearLayout) convView.findViewById(R.id.calendar_day_gridcell);
            final TextView tvGregorianDate = (TextView) convView.findViewById(R.id.tv_calendar_gregorian_date);

            tvGregorianDate.setText(list.get(position));

            final int idCell = position + CALENDAR_UNIQUE_CELL_ID;
            cell.setId(idCell);

            // get last date of month
            final Calendar calPrevMonth = Calendar.getInstance();
            calPrevMonth.clear();
            calPrevMonth.set(year, month, getDayOfMonth(position));
            final int lastDate = calPrevMonth.getActualMaximum(Calendar.DAY_OF_MONTH);
            // last date of month

            if (position >= indexStartCurrMonth && position < (indexStartCurrMonth + lastDate)) {
                // current month
                cellYear = getYear();
                cellMonth = getMonth();
                tvGregorianDate.setTextAppearance(context, R.style.BlackBoldText);

                final Calendar calCurrentMonth = Calendar.getInstance();
                calCurrentMonth.set(cellYear, cellMonth, getDayOfMonth(position));
                final int dayOfWeek = calCurrentMonth.get(Calendar.DAY_OF_WEEK);
                if (dayOfWeek == Calendar.FRIDAY) {
                    final int nightColor = context.getResources().getColor(R.color.prayertime_calendar_friday_day_cell);
                    tvGregorianDate.setTextColor(nightColor);
                }

                // Highlights the cell when its text equals the marked day and dummyCalendar's
                // month and year equal the marked ones.
                if (getLastMarkedDate() != null && list.get(position).equals(String.valueOf(getLastMarkedDate().get(Calendar.DAY_OF_MONTH))) && getLastMarkedDate().get(Calendar.MONTH) == dummyCalendar.get(Calendar.MONTH) && getLastMarkedDate().get(Calendar.YEAR) == dummyCalendar.get(Calendar.YEAR)) {
                    cell.setBackgroundResource(CURRENT_DAY_BACKGROUND);

                    final int nightColor = context.getResources().getColor(CURRENT_DAY_TEXT);
                    tvGregorianDate.setTextColor(nightColor);
                }
            } else if (position < indexStartCurrMonth) {

                // January's leading days belong to December of the previous year.
                if (month == Calendar.JANUARY) {
                    // previous month
                    cellYear = year - 1;
                    cellMonth = Calendar.DECEMBER;
                } else {
                    // previous month
                    cellYear = year;
                    cellMonth = month - 1;
                }
                final int nightColor = context.getResources().getColor(DEFAULT_OTHER_MONTH_DAY_TEXT);
                tvGregorianDate.setTextColor(nightColor);
            } else {
                // December's trailing days belong to January of the next year.
                if (month == Calendar.DECEMBER) {
                    // next month
                    cellYear = year + 1;
                    cellMonth = Calendar.JANUARY;
                } else {
                    // next month
                    cellYear = year;
                    cellMonth = month + 1;
                }
                final int nightColor = context.getResources().getColor(DEFAULT_OTHER_MONTH_DAY_TEXT);
                tvGregorianDate.setTextColor(nightColor);
            }

            // apply the medium typeface
            tvGregorianDate.setTypeface(typeFont, Typeface.NORMAL);

            // Copied into finals so the click listener can capture them.
            final int rowMonth = cellMonth;
            final int rowYear = cellYear;
            // A click restyles only this cell and leaves lastMarkedDate untouched; the chosen date
            // goes to the controller.
            convView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(final View v) {
                    Logger.ilog("ONCLICK", this);
                    // highlight
                    tvGregorianDate.setTextColor(context.getResources().getColor(CURRENT_DAY_TEXT));
                    cell.setBackgroundResource(CURRENT_DAY_BACKGROUND);

                    // callback
                    controller.selectDateCalendar(getDayOfMonth(position), rowMonth, rowYear);
                }
            });

        }

        return convView;
    }

}
