/*
 * Runs the home-screen prayer-time widget. Each onUpdate renders every widget id with
 * populateWidget, then schedules a repeating AlarmManager alarm that starts
 * PrayerTimeWidgetUpdateService every minute to redraw all instances. Time-change broadcasts
 * cancel any alarm this instance holds and run onUpdate again, so both content and schedule
 * restart from the new clock. Each broadcast may reach a fresh provider instance, so onDisabled
 * falls back to a FLAG_NO_CREATE lookup when its field is null. onEnabled only records in default
 * shared preferences that a widget is active.
 */
package com.samsung.msci.aceh.features.prayertime.presentation.ui;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.RemoteViews;

import com.samsung.msci.aceh.R;
import com.samsung.msci.aceh.features.main.presentation.main.GettingStartedActivity;
import com.samsung.msci.aceh.features.prayertime.data.model.PrayerTime;
import com.samsung.msci.aceh.features.prayertime.data.utils.AlarmUtility;
import com.samsung.msci.aceh.features.prayertime.data.utils.PrayerTimeUtility;
import com.samsung.msci.aceh.features.prayertime.data.utils.PrefsUtils;
import com.samsung.msci.aceh.features.prayertime.presentation.prayertime.PrayerTimeController;
import com.samsung.msci.aceh.features.prayertime.presentation.service.PrayerTimeWidgetUpdateService;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.joda.time.DateTime;
import org.joda.time.base.a_2;
import org.joda.time.chrono.GregorianChronology;
import org.joda.time.chrono.IslamicChronology;

/**
 * Implementation of App Widget functionality.
 */
public class PrayerTimeWidget extends AppWidgetProvider {

    /**
     * Belongs to this provider instance only; null means the service PendingIntent still has to be
     * looked up or created.
     */
    private PendingIntent alarmIntent = null;

    @Override
    public void onDisabled(Context ctxt) {


        AlarmManager alarmManager = (AlarmManager) ctxt.getSystemService(Context.ALARM_SERVICE);
        // When this instance holds no PendingIntent, the existing one is looked up and cancelled.
        if (alarmIntent == null) {
            // FLAG_NO_CREATE returns null when no PendingIntent exists for request code 0 and this
            // service intent, so with nothing scheduled nothing is cancelled.
            alarmIntent = PendingIntent.getService(ctxt, 0, new Intent(ctxt, PrayerTimeWidgetUpdateService.class),
                    PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_MUTABLE);
        }
        if (alarmIntent != null) {

            try {
                // Cancelling removes the alarm tied to the matching PendingIntent, ending the
                // per-minute service starts; any exception is printed and ignored.
                alarmManager.cancel(alarmIntent);

            } catch (Exception e) {
                e.printStackTrace();

            }
        }
    }

    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);

        SharedPreferences sharedPref = PreferenceManager
                .getDefaultSharedPreferences(context);
        // The key is the string resource widget_active; apply writes the value asynchronously.
        sharedPref.edit().putBoolean(context.getString(R.string.widget_active), true).apply();


    }


    /**
     * Set repeating widget update rendering.
     */
    private void scheduleUpdates(Context context, int[] appWidgetIds,
                                 AppWidgetManager appWidgetManager) {


        // Runs before any rendering, on every scheduled update.
        PrayerTimeController.setupFirstTimeUse(context);

        // Each id gets a fresh RemoteViews and its own updateAppWidget call inside populateWidget.
        // An empty id array renders nothing but still schedules the alarm below.
        for (int i = 0; i < appWidgetIds.length; ++i) {
            int appWidgetId = appWidgetIds[i];
            RemoteViews views = new RemoteViews(context.getPackageName(),
                    R.layout.widget_prayer_time);
            populateWidget(context, views, appWidgetManager, appWidgetId);

        }

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Calendar calendar = Calendar.getInstance();

        // Zeroing minute, second and millisecond sets the first trigger to the start of the
        // current hour, which is already past. At 14:37:12, for example, the trigger is
        // 14:00:00.000, so the alarm fires at once and then every 60 000 ms.
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);

        Intent i = new Intent(context, PrayerTimeWidgetUpdateService.class);

        // FLAG_CANCEL_CURRENT voids any existing PendingIntent for the same service intent and
        // hands out a new one; when the field is already set, it is reused as is.
        if (alarmIntent == null) {
            alarmIntent = PendingIntent.getService(context, 0, i,
                    PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_MUTABLE);
        }

        // RTC does not wake the device, so ticks due during sleep are delivered after wake-up.
        // Calling setRepeating with the same PendingIntent replaces any earlier alarm for it.
        alarmManager.setRepeating(AlarmManager.RTC, calendar
                .getTime().getTime(), 60 * 1000, alarmIntent);


    }

    /**
     * Populate the Device Widget.
     */
    private void populateWidget(Context context, RemoteViews views,
                                AppWidgetManager appWidgetManager, int appWidgetId) {

        PrefsUtils prefs = PrefsUtils.getInstance();

        Date today = new Date();

        // The returned PrayerTime drives the title, countdown and hadith below.
        PrayerTime upcomingPrayerTime = PrayerTimeUtility.findCurrentPrayerTime(null, today, true, context);

        Calendar calendar = Calendar.getInstance();

        //date
        SimpleDateFormat sdf = new SimpleDateFormat("EEEE, d MMMM yyyy", new Locale("id"));
        String strDate = sdf.format(calendar.getTime());
        views.setTextViewText(R.id.tv_salaam_gregorian_date, strDate);


        //hedgiri date
        int offset = PrayerTimeUtility.getHijriAdjustment(context);
        // The Hijri adjustment moves the calendar by whole days, and the zero-based Calendar.MONTH
        // needs + 1 for DateTime.
        calendar.add(Calendar.DATE, offset);
        final int tYear = calendar.get(Calendar.YEAR);
        final int tMonth = calendar.get(Calendar.MONTH);
        final int tDay = calendar.get(Calendar.DAY_OF_MONTH);
        // The shifted midnight is re-expressed in IslamicChronology through withChronology to get
        // the Hijri fields.
        a_2 islamicDate = new DateTime(tYear, tMonth + 1, tDay, 0, 0, 0, GregorianChronology.c())
                .withChronology(IslamicChronology.c());

        // The offset is subtracted to restore today's weekday. With offset 0, day-of-week 1 to 7
        // maps to index 0 to 6; offset 2 with a day-of-week of 1 gives -2, which the loop lifts to
        // 5.
        int day = islamicDate.getDayOfWeek() - 1 - offset;
        while (day < 0) {
            day += 7;
        }
        if (day >= 7) {
            day = day % 7;
        }

        String hdgiriDay = context.getResources().getStringArray(R.array.hijri_day)[day];
        // The 1-based Hijri month is turned into a zero-based array index.
        String hdgiriMonth = context.getResources().getStringArray(R.array.hijri_months_of_year)[islamicDate.getMonthOfYear() - 1];
        String hedgiriDateStr = hdgiriDay + ", " + islamicDate.getDayOfMonth() + " " + hdgiriMonth + " " + islamicDate.getYear() + " H";
        views.setTextViewText(R.id.tv_salaam_hijri_date, hedgiriDateStr);

        //title
        String strTitle = upcomingPrayerTime.compareWithTime(today.getTime()) > 0 ?
                AlarmUtility.getCurrentReminderMessage(context, upcomingPrayerTime.getPrayerType()) :
                AlarmUtility.getAlarmMessage(context, upcomingPrayerTime.getPrayerType(), upcomingPrayerTime.time);

        views.setTextViewText(R.id.tv_widget_title, strTitle);

        //countdown text
        try {
            // A NullPointerException here is printed, and the countdown stays unset in these
            // views.
            views.setTextViewText(R.id.tv_widget_time_left, PrayerTimeUtility.formatCountdownHm(upcomingPrayerTime.time));

        } catch (NullPointerException ne) {
            ne.printStackTrace();
        }

        //set kota

        Log.d("S_WIDGET", "Location 1: " + prefs.getString2(context, "last_city"));
        views.setTextViewText(R.id.tv_widget_time_desc, prefs.getString2(context, "last_city"));

        //set hadits
        String strHadits;
        // Ids 0, 2, 3, 4 and 5 have hadith strings; any other id, including 1, shows an empty
        // text.
        switch (upcomingPrayerTime.getId2()) {
            case 0:
                strHadits = context.getString(R.string.hadits_fajr);
                break;
            case 2:
                strHadits = context.getString(R.string.hadits_dhuhr);
                break;
            case 3:
                strHadits = context.getString(R.string.hadits_asr);
                break;
            case 4:
                strHadits = context.getString(R.string.hadits_maghrib);
                break;
            case 5:
                strHadits = context.getString(R.string.hadits_isha);
                break;
            default:
                strHadits = "";

        }


        try {
            views.setTextViewText(R.id.tv_hadits_text, strHadits);
        } catch (NullPointerException ne) {
            ne.printStackTrace();
        }

        Intent intent1 = new Intent(context, GettingStartedActivity.class);
        intent1.putExtra("extra_opentab", "sholah");

        // Request code 0 without an update flag reuses an existing matching PendingIntent along
        // with its original extras.
        PendingIntent clickPI = PendingIntent.getActivity(context, 0,
                intent1, PendingIntent.FLAG_MUTABLE);
        views.setOnClickPendingIntent(R.id.ll_widget_base, clickPI);

        // Unlike the service, this updates a single appWidgetId, so each pass of the loop in
        // scheduleUpdates redraws one instance.
        appWidgetManager.updateAppWidget(appWidgetId, views);


    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The superclass routes the standard widget broadcasts (update, enabled, disabled and
        // others) to their callbacks before the time checks below.
        super.onReceive(context, intent);


        // The action is compared case-insensitively with three time-related strings; any other
        // action gets only the superclass dispatch.
        if (intent.getAction().equalsIgnoreCase("android.intent.action.ACTION_TIME_CHANGED") ||
                intent.getAction().equalsIgnoreCase("android.intent.action.TIME_SET") ||
                intent.getAction().equalsIgnoreCase("android.intent.action.TIME_TICK")) {


            // onDisabled runs only when this instance already holds a PendingIntent, cancelling
            // its alarm before the field is cleared.
            if (alarmIntent != null) {
                onDisabled(context);
            }

            // With the field cleared, scheduleUpdates creates a new PendingIntent using
            // FLAG_CANCEL_CURRENT.
            alarmIntent = null;

            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            // Every placed id of this provider is fetched, because these broadcasts carry no
            // widget ids.
            int[] appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context, PrayerTimeWidget.class));

            onUpdate(context, appWidgetManager, appWidgetIds);


        }


    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager,
                         int[] appWidgetIds) {

        super.onUpdate(context, appWidgetManager, appWidgetIds);

        // Every update both redraws all given ids and re-arms the one-minute alarm.
        scheduleUpdates(context, appWidgetIds, appWidgetManager);
    }
}
