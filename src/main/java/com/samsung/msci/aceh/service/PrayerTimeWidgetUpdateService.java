/*
 * A started service that redraws every PrayerTimeWidget instance each time it is started.
 * buildUpdate computes the Indonesian Gregorian date, an adjusted Hijri date with its day name, a
 * message and remaining time for the next prayer, the last city, and a hadith for that prayer. It
 * pushes them all in one RemoteViews update, and a tap on the widget opens the prayer tab of
 * GettingStartedActivity.
 */
package com.samsung.msci.aceh.service;

import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;
import android.widget.RemoteViews;

import com.samsung.msci.aceh.R;
import com.samsung.msci.aceh.module.prayertime.model.PrayerTime;
import com.samsung.msci.aceh.module.prayertime.utility.AlarmUtility;
import com.samsung.msci.aceh.module.prayertime.utility.PrayerTimeUtility;
import com.samsung.msci.aceh.module.prayertime.utility.PrayertimePreferencesUtility;
import com.samsung.msci.aceh.view.GettingStartedActivity;
import com.samsung.msci.aceh.view.ui.PrayerTimeWidget;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.joda.time.DateTime;
import org.joda.time.chrono.GregorianChronology;
import org.joda.time.chrono.IslamicChronology;

public class PrayerTimeWidgetUpdateService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is refused; the service is used only by starting it.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        buildUpdate();
        // After the process is killed, the system may restart the service with a null intent; the
        // intent is never read, so the redraw runs the same way.
        return START_STICKY;
    }

    private void buildUpdate() {
        Date currentTime = new Date();

        Context context = getApplicationContext();

        RemoteViews remoteViews = new RemoteViews(this.getPackageName(), R.layout.widget_prayer_time);
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(this);
        ComponentName thisWidget = new ComponentName(this, PrayerTimeWidget.class);

        PrayertimePreferencesUtility prayertimePreferencesUtility = PrayertimePreferencesUtility.getInstance();

        PrayerTime nextPrayTime = PrayerTimeUtility.determineNextPrayTime(null, currentTime, true, context);
        Calendar currentDate = Calendar.getInstance();

        // The "id" locale gives Indonesian day and month names.
        SimpleDateFormat dateFormat = new SimpleDateFormat("EEEE, d MMMM yyyy", new Locale("id"));
        String date = dateFormat.format(currentDate.getTime());

        remoteViews.setTextViewText(R.id.tv_salaam_gregorian_date, date);

        int hijridAdjustment = PrayerTimeUtility.getHijriAdjustment(context);

        // Shifts the calendar by the Hijri adjustment before conversion; an adjustment of 1 moves
        // the Hijri date one day forward. The Gregorian text above was formatted before this
        // shift.
        currentDate.add(Calendar.DAY_OF_MONTH, hijridAdjustment);

        int nowDay = currentDate.get(Calendar.DAY_OF_MONTH);
        int nowMonth = currentDate.get(Calendar.MONTH);
        int nowYear = currentDate.get(Calendar.YEAR);

        // Builds local midnight in the Gregorian chronology and re-expresses that instant in the
        // Islamic one; month + 1 bridges Calendar's 0-based months to Joda's 1-based months.
        DateTime dateTime = new DateTime(nowYear, nowMonth + 1, nowDay, 0, 0, 0, GregorianChronology.getInstance()).withChronology(IslamicChronology.getInstance());

        // Joda's Monday=1 to Sunday=7, minus 1, gives a Monday-first index from 0 to 6;
        // subtracting the adjustment undoes the earlier shift so the name matches today. For
        // example, Wednesday with adjustment 1 shifts to Thursday, and 4 - 1 - 1 = 2 gives
        // Wednesday.
        int dayOfWeek = (dateTime.getDayOfWeek() - 1) - hijridAdjustment;

        // Negative indexes wrap up by sevens. For example, Sunday with adjustment 1 shifts to
        // Monday, and 0 - 1 = -1 becomes 6, Sunday. The loop stops only above zero, so -7 becomes
        // 7.
        if(dayOfWeek<0)
            while (dayOfWeek <= 0)
                dayOfWeek = dayOfWeek + 7;

        // Wraps indexes of 7 or more. For example, Monday with adjustment -3 shifts to Friday, and
        // 4 + 3 = 7 becomes 0, Monday.
        if(dayOfWeek>=7){
            dayOfWeek = dayOfWeek % 7;
        }

        // The day-name array must follow Joda's Monday-first order for the index to pick the right
        // name.
        String[] hijriDayOfWeeks = context.getResources().getStringArray(R.array.hijri_day);
        String day = hijriDayOfWeeks[dayOfWeek];
        // getMonthOfYear runs 1 to 12, so 1 is subtracted to index the month-name array.
        String mon = context.getResources().getStringArray(R.array.hijri_months_of_year)[dateTime.getMonthOfYear() - 1];

        remoteViews.setTextViewText(R.id.tv_salaam_hijri_date, day + ", " + (String.valueOf(dateTime.getDayOfMonth()) + " " + mon + " " + String.valueOf(dateTime.getYear()) + " H"));

        // A positive comparison against the current epoch millis selects the reminder text;
        // otherwise the alarm text built with the prayer's time is used.
        boolean isBeforeWaktu = nextPrayTime.compareTo(currentTime.getTime()) > 0;

        String message = "";
        if (isBeforeWaktu)
            message = AlarmUtility.getPrayingTimeReminderMessage(context, nextPrayTime.getPrayerType());
        else
            message = AlarmUtility.getPrayingTimeAlarmMessage(context, nextPrayTime.getPrayerType(), nextPrayTime.getTime());

        remoteViews.setTextViewText(R.id.tv_widget_title,message);
        String remainingTime1 = null;

        // If the remaining time cannot be computed because of a null, the layout's own text for
        // that view stays in place.
        try {
            remainingTime1 = PrayerTimeUtility.getRemainingTime2(nextPrayTime.getTime());
            remoteViews.setTextViewText(R.id.tv_widget_time_left, remainingTime1);
        }catch (NullPointerException e){
            e.printStackTrace();
        }

        Log.d("S_WIDGET","Location 2: " + prayertimePreferencesUtility.loadData(context, "last_city"));
        remoteViews.setTextViewText(R.id.tv_widget_time_desc, prayertimePreferencesUtility.loadData(context, "last_city"));

        // prayer time ids: 0 fajr, 2 dhuhr, 3 asr, 4 maghrib, 5 isha
        String verse = "";
        // Any id not listed, including 1, leaves the hadith text empty.
        switch (nextPrayTime.getPrayerTimeId()) {
            case 0:
                verse = context.getString(R.string.hadits_fajr);
                break;
            case 2:
                verse = context.getString(R.string.hadits_dhuhr);
                break;
            case 3:
                verse = context.getString(R.string.hadits_asr);
                break;
            case 4:
                verse = context.getString(R.string.hadits_maghrib);
                break;
            case 5:
                verse = context.getString(R.string.hadits_isha);
                break;
        }
        try {
            remoteViews.setTextViewText(R.id.tv_hadits_text, verse);
        }catch (NullPointerException e){
            e.printStackTrace();
        }

        Intent intent = new Intent(context, GettingStartedActivity.class);
        intent.putExtra("extra_opentab","sholah");
        // Request code 0 with an equal intent matches the same PendingIntent on every update;
        // extras do not take part in that matching.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_MUTABLE) ;

        remoteViews.setOnClickPendingIntent(R.id.ll_widget_base, pendingIntent);


        // Addressing the widget by component updates every placed instance with these views.
        appWidgetManager.updateAppWidget(thisWidget, remoteViews);


    }
}
