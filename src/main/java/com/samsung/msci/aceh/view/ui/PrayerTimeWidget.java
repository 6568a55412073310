/*
 * Drives a home-screen prayer-time widget: each update broadcast or clock change rebuilds every
 * widget's RemoteViews with today's Gregorian date in Indonesian, a Hijri date shifted by the
 * user's adjustment, the next prayer's message and time left, the last city and a matching hadith,
 * then pushes them through AppWidgetManager. executeTask also schedules a repeating one-minute
 * alarm that starts PrayerTimeWidgetUpdateService, and the service field holds that PendingIntent
 * so onDisabled can cancel it. On a time change, onReceive cancels the alarm, clears the field and
 * runs onUpdate again, which schedules the alarm anew.
 */
package com.samsung.msci.aceh.view.ui;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.CountDownTimer;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.RemoteViews;

import com.samsung.msci.aceh.R;
import com.samsung.msci.aceh.controller.MainController;
import com.samsung.msci.aceh.module.prayertime.controller.PrayerTimeController;
import com.samsung.msci.aceh.module.prayertime.model.PrayerTime;
import com.samsung.msci.aceh.module.prayertime.utility.AlarmUtility;
import com.samsung.msci.aceh.module.prayertime.utility.PrayerTimeUtility;
import com.samsung.msci.aceh.module.prayertime.utility.PrayertimePreferencesUtility;
import com.samsung.msci.aceh.service.PrayerTimeWidgetUpdateService;
import com.samsung.msci.aceh.view.GettingStartedActivity;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.joda.time.DateTime;
import org.joda.time.chrono.GregorianChronology;
import org.joda.time.chrono.IslamicChronology;

public class PrayerTimeWidget extends AppWidgetProvider {

    /**
     * These three action strings are compared case-insensitively in onReceive, and a match on any
     * of them triggers a full refresh.
     */
    private static final String ACTION_TIME_TICK =
            "android.intent.action.TIME_TICK";
    private static final String ACTION_TIME_SET =
            "android.intent.action.TIME_SET";
    private static final String ACTION_TIME_CHANGED =
            "android.intent.action.ACTION_TIME_CHANGED";

    private CountDownTimer countDownTimer;
    /**
     * Alarm PendingIntent for the update service; it is null until executeTask creates it or
     * onDisabled looks it up, and onReceive resets it to null so the next onUpdate builds a fresh
     * one.
     */
    private PendingIntent service = null;

    /**
     * 1st loaded
     */
    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);
        // Records in the default shared preferences, under the key named by
        // R.string.widget_active, that a widget is active; apply() writes asynchronously.
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putBoolean(context.getString(R.string.widget_active), true).apply();

    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);

        executeTask(context, appWidgetIds, appWidgetManager);
    }

    private void executeTask(Context context, int[] appWidgetIds, AppWidgetManager appWidgetManager) {

        // Both calls run once per update, before any widget in the loop is drawn.
        PrayerTimeController.setPrayerTimeSettingDefault(context);

        MainController.loadLastLocation(null, context);

        // Perform this loop procedure for each App Widget that belongs to this provider
        for (int i = 0; i < appWidgetIds.length; i++) {
            int appWidgetId = appWidgetIds[i];

            // Each widget gets a new RemoteViews built from the layout, which updateView fills and
            // sends.
            RemoteViews remoteView = new RemoteViews(context.getPackageName(), R.layout.widget_prayer_time);

            updateView(context, remoteView, appWidgetManager, appWidgetId);
        }

        AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);


        // The first trigger is the start of the current hour, normally already past, so
        // AlarmManager fires it at once and then every 60 seconds; RTC does not wake a sleeping
        // device.
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        Intent pendingIntent = new Intent(context, PrayerTimeWidgetUpdateService.class);

        // FLAG_CANCEL_CURRENT replaces any existing PendingIntent for this service with request
        // code 0, and setRepeating with a matching PendingIntent replaces an earlier alarm rather
        // than adding a second one.
        if (service == null) {
            service = PendingIntent.getService(
                    context, 0, pendingIntent,

                    PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_MUTABLE);
        }
        manager.setRepeating(AlarmManager.RTC, cal.getTime().getTime(),
                60 * 1000, service); // 60000 = 1 minute

    }

    /**
     * Refreshes the widgets when the time is changed, set or ticks.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        // super dispatches the standard widget broadcasts, such as update, enabled and disabled,
        // to the callbacks above before the time actions are checked here.
        super.onReceive(context, intent);

        if (intent.getAction().equalsIgnoreCase(ACTION_TIME_CHANGED)
                || intent.getAction().equalsIgnoreCase(ACTION_TIME_SET)
                || intent.getAction().equalsIgnoreCase(ACTION_TIME_TICK)) {

            // Cancelling first and nulling the field makes onUpdate create a new PendingIntent and
            // alarm that follow the changed clock.
            if (service != null) {
                onDisabled(context);

            }
            service = null;

            final AppWidgetManager manager = AppWidgetManager.getInstance(context);
            final ComponentName componentName = new ComponentName(context, PrayerTimeWidget.class);
            // Refreshes every widget instance of this provider, not only ids named in the
            // broadcast.
            final int[] appWidgetIds = manager.getAppWidgetIds(componentName);
            onUpdate(context, manager, appWidgetIds);

        }
    }

    @Override
    public void onDisabled(Context context) {
        AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        try {
            // With FLAG_NO_CREATE the lookup returns null when no matching PendingIntent exists,
            // so cancel only runs for an alarm scheduled with the same intent and request code 0.
            if (service == null) {
                service = PendingIntent.getService(context, 0,
                        new Intent(context, PrayerTimeWidgetUpdateService.class),
                        PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_MUTABLE);
            }
            if (service != null) {
                manager.cancel(service);
            }

        } catch (Exception e) {
            // A failure while cancelling is only printed, so widget removal still completes.
            e.printStackTrace();
        }
    }

    private void updateView(Context context, RemoteViews Views, AppWidgetManager widgetManager, int widgetId) {
        PrayertimePreferencesUtility instance = PrayertimePreferencesUtility.getInstance();
        Date date = new Date();
        // The next prayer is computed from the current moment, and date is reused below to choose
        // between the reminder and alarm text.
        PrayerTime prayTimes = PrayerTimeUtility.determineNextPrayTime(null, date, true, context);
        Calendar currentDate = Calendar.getInstance();
        // The pattern gives the full weekday name, day, full month name and four-digit year, with
        // names in Indonesian from the "id" locale.
        String todayDate = new SimpleDateFormat("EEEE, d MMMM yyyy", new Locale("id")).format(currentDate.getTime());
        Views.setTextViewText(R.id.tv_salaam_gregorian_date, todayDate);


        /** Hijri calendar calculator */
        int HijriCorrection = PrayerTimeUtility.getHijriAdjustment(context);
        // The user's Hijri adjustment shifts the Gregorian day before conversion, so an adjustment
        // of +1 converts tomorrow's date.
        currentDate.add(Calendar.DATE, HijriCorrection);

        int date_hijri = currentDate.get(Calendar.DATE);
        int month_hijri = currentDate.get(Calendar.MONTH);
        int year_hijri = currentDate.get(Calendar.YEAR);

        // Calendar months are 0-based while Joda's are 1-based, hence month_hijri + 1; the
        // midnight Gregorian DateTime is then viewed in IslamicChronology to read the Hijri day,
        // month and year.
        DateTime jodaTime = new DateTime(year_hijri, month_hijri + 1, date_hijri, 0, 0, 0, GregorianChronology.getInstance()).withChronology(
                IslamicChronology.getInstance()
        );

        // Joda numbers Monday 1 to Sunday 7; subtracting 1 gives a 0-based index, and subtracting
        // the adjustment undoes the shift so the weekday matches today. Example: adjustment +1 on
        // a Sunday converts Monday, giving 1 - 1 - 1 = -1, and the loop below adds 7 to reach 6,
        // Sunday's unadjusted index; adjustment -1 on a Monday converts Sunday, giving 7 - 1 + 1 =
        // 7, which the modulo turns into 0.
        int dayofWeek = jodaTime.getDayOfWeek() - 1 - HijriCorrection;

        if (dayofWeek < 0) {
            while(dayofWeek <= 0){
                dayofWeek += 7;
            }
        }

        if(dayofWeek >= 7){
            dayofWeek = dayofWeek % 7;
        }

        String day_islamic = context.getResources().getStringArray(R.array.hijri_day)[dayofWeek];

        // Joda's 1-based Hijri month selects from the 0-based name array.
        String monthOfyear = context.getResources().getStringArray(R.array.hijri_months_of_year)[jodaTime.getMonthOfYear() - 1];


        // Builds "weekday, day month year H" from the Islamic-chronology fields.
        String finaldateInString = day_islamic + ", " + String.valueOf(jodaTime.getDayOfMonth()) + " " + monthOfyear + " " + String.valueOf(jodaTime.getYear()) + " H";
        Views.setTextViewText(R.id.tv_salaam_hijri_date, finaldateInString);
        /** PrayerTime */

        Views.setTextViewText(R.id.tv_widget_title,
                prayTimes.compareTo(date.getTime()) > 0 ? AlarmUtility.getPrayingTimeReminderMessage(context,
                        prayTimes.getPrayerType())
                        : AlarmUtility.getPrayingTimeAlarmMessage(context, prayTimes.getPrayerType(),
                        prayTimes.getTime()));
        try {
            // A NullPointerException from the time-left calculation is printed, and this field
            // keeps the text it had before.
            Views.setTextViewText(R.id.tv_widget_time_left, PrayerTimeUtility.getRemainingTime2(prayTimes.getTime()));
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        // The city stored under last_city is logged and shown as the description.
        Log.d("S_WIDGET", "Location 1: " + instance.loadData(context, "last_city"));
        Views.setTextViewText(R.id.tv_widget_time_desc, instance.loadData(context, "last_city"));
        int prayerType = prayTimes.getPrayerTimeId();
        String message = "";
        // Ids 0, 2, 3, 4 and 5 pick a hadith; any other id, including 1, leaves the text empty.
        switch (prayerType) {
            case 0:
                message = context.getString(R.string.hadits_fajr);
                break;
            case 2:
                message = context.getString(R.string.hadits_dhuhr);
                break;

            case 3:
                message = context.getString(R.string.hadits_asr);
                break;

            case 4:
                message = context.getString(R.string.hadits_maghrib);
                break;
            case 5:
                message = context.getString(R.string.hadits_isha);
                break;
        }

        try {
            Views.setTextViewText(R.id.tv_hadits_text, message);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        Intent intent = new Intent(context, GettingStartedActivity.class);
        intent.putExtra("extra_opentab", "sholah");
        // Tapping the widget opens GettingStartedActivity with extra_opentab set to sholah;
        // request code 0 means every widget shares one PendingIntent carrying these extras.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,
                intent, PendingIntent.FLAG_MUTABLE);
        Views.setOnClickPendingIntent(R.id.ll_widget_base, pendingIntent);

        // Pushes the filled views to this widget id; none of the changes above appear until this
        // call.
        widgetManager.updateAppWidget(widgetId, Views);
    }




}
