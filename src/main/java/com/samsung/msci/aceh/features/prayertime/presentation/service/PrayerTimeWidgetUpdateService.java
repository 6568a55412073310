/*
 * Rebuilds the prayer-time widget's RemoteViews each time the service is started and pushes them
 * to every placed PrayerTimeWidget through AppWidgetManager. updateWidget asks PrayerTimeUtility
 * for the current prayer, formats today's Gregorian date in Indonesian and derives a Hijri date
 * shifted by the stored adjustment. It then picks the title, countdown, city and hadith texts and
 * makes the whole widget open GettingStartedActivity on tap. The logic mirrors
 * PrayerTimeWidget.populateWidget, whose repeating alarm starts this service, so edits must be
 * kept in step in both.
 */
package com.samsung.msci.aceh.features.prayertime.presentation.service;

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
import com.samsung.msci.aceh.features.main.presentation.main.GettingStartedActivity;
import com.samsung.msci.aceh.features.prayertime.data.model.PrayerTime;
import com.samsung.msci.aceh.features.prayertime.data.utils.AlarmUtility;
import com.samsung.msci.aceh.features.prayertime.data.utils.PrayerTimeUtility;
import com.samsung.msci.aceh.features.prayertime.data.utils.PrefsUtils;
import com.samsung.msci.aceh.features.prayertime.presentation.ui.PrayerTimeWidget;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.joda.time.DateTime;
import org.joda.time.base.a_2;
import org.joda.time.chrono.GregorianChronology;
import org.joda.time.chrono.IslamicChronology;

public class PrayerTimeWidgetUpdateService extends Service {


    @Override
    public void onCreate() {
        super.onCreate();

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        updateWidget();

        // START_STICKY has the system recreate the service after it is killed; the intent is never
        // read, so a restart with a null intent still just redraws.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not offered; returning null refuses bind requests.
        return null;
    }

    private void updateWidget() {

        Date today = new Date();

        Context context = getApplicationContext();
        RemoteViews views = new RemoteViews(getPackageName(), R.layout.widget_prayer_time);
        AppWidgetManager myAwm = AppWidgetManager.getInstance(this);
        ComponentName cn = new ComponentName(this, PrayerTimeWidget.class);
        PrefsUtils prefs = PrefsUtils.getInstance();

        // The returned PrayerTime drives the title, countdown and hadith below.
        PrayerTime upcomingPrayerTime = PrayerTimeUtility.findCurrentPrayerTime(null, today, true, context);
        Calendar calendar = Calendar.getInstance();

        //date
        SimpleDateFormat sdf = new SimpleDateFormat("EEEE, d MMMM yyyy", new Locale("id"));
        // Formats the unshifted calendar, so this line shows today with Indonesian day and month
        // names.
        String strDate = sdf.format(calendar.getTime());
        views.setTextViewText(R.id.tv_salaam_gregorian_date, strDate);

        //hedgiri date
        int offset = PrayerTimeUtility.getHijriAdjustment(context);
        // The Hijri adjustment moves the calendar by whole days before conversion. Calendar.MONTH
        // is zero-based, hence tMonth + 1 for DateTime.
        calendar.add(Calendar.DATE, offset);
        final int tYear = calendar.get(Calendar.YEAR);
        final int tMonth = calendar.get(Calendar.MONTH);
        final int tDay = calendar.get(Calendar.DAY_OF_MONTH);
        // Midnight of the shifted day is built as a Gregorian DateTime and re-expressed with
        // withChronology in IslamicChronology, which yields the Hijri day, month and year.
        a_2 islamicDate = new DateTime(tYear, tMonth + 1, tDay, 0, 0, 0, GregorianChronology.c())
                .withChronology(IslamicChronology.c());

        // Subtracting offset undoes the day shift so the weekday name matches today, and the loop
        // plus modulo keep the index in 0 to 6. For example, offset 1 with a day-of-week of 1
        // gives 1-1-1 = -1, lifted to 6; offset -1 with 7 gives 7-1+1 = 7, wrapped to 0.
        int day = islamicDate.getDayOfWeek() - 1 - offset;
        while (day < 0) {
            day += 7;
        }
        if (day >= 7) {
            day = day % 7;
        }

        String hdgiriDay = context.getResources().getStringArray(R.array.hijri_day)[day];
        // Hijri months are 1-based, so month 9 reads index 8 of hijri_months_of_year.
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
            // If formatting throws a NullPointerException, it is printed and the countdown text
            // stays unset in this RemoteViews.
            views.setTextViewText(R.id.tv_widget_time_left, PrayerTimeUtility.formatCountdownHm(upcomingPrayerTime.time));
        } catch (NullPointerException ne) {
            ne.printStackTrace();
        }

        //set kota
        Log.d("S_WIDGET", "Location 2: " + prefs.getString2(context, "last_city"));
        // The city comes from the "last_city" preference through PrefsUtils, and the same value is
        // logged just above.
        views.setTextViewText(R.id.tv_widget_time_desc, prefs.getString2(context, "last_city"));

        //set hadits
        String strHadits;
        // Ids 0, 2, 3, 4 and 5 pick a hadith string; any other id, including 1, leaves the text
        // empty.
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

        // Request code 0 with FLAG_MUTABLE and no update flag means an existing matching
        // PendingIntent is reused with the extras it was first created with.
        PendingIntent clickPI = PendingIntent.getActivity(context, 0,
                intent1, PendingIntent.FLAG_MUTABLE);
        views.setOnClickPendingIntent(R.id.ll_widget_base, clickPI);


        // Updating by ComponentName replaces the views of every placed instance of the provider in
        // one call.
        myAwm.updateAppWidget(cn, views);
    }
}
