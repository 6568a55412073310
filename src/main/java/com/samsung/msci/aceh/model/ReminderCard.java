/*
 * Builds the prayer reminder card. On first inflation it binds the text views, asks for the next
 * prayer time and shows either a countdown or, once that time is reached, an alarm message. It
 * also shows the exact time and the last saved city, and saves in preferences which state it
 * showed. The open button replaces the main fragment with the prayer time screen. setRemainingTime
 * refreshes the countdown on the views bound by getView and does nothing before a view has been
 * inflated.
 */
package com.samsung.msci.aceh.model;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import com.samsung.msci.aceh.R;
import com.samsung.msci.aceh.module.prayertime.model.PrayerTime;
import com.samsung.msci.aceh.module.prayertime.utility.AlarmUtility;
import com.samsung.msci.aceh.module.prayertime.utility.PrayerTimeUtility;
import com.samsung.msci.aceh.module.prayertime.utility.PrayertimePreferencesUtility;
import com.samsung.msci.aceh.utility.Factory;
import com.samsung.msci.aceh.utility.PreferenceUtility;
import com.samsung.msci.aceh.view.CustomPrayerTimeMainFragment;
import com.samsung.msci.aceh.features.main.presentation.main.MainActivity;
import com.samsung.msci.aceh.view.ui.CardDisplay;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class ReminderCard extends CardDisplay {
    /**
     * Values saved under the "SP_REMINDER_TYPE" preference; this class never writes
     * REMINDER_TYPE_NO.
     */
    public static int REMINDER_TYPE_NO = 0;
    public static int REMINDER_TYPE_BEFORE = 1;
    public static int REMINDER_TYPE_AFTER = 2;

    Context context;
    LayoutInflater inflater;
    /**
     * Bound by initReminderView when getView inflates a new view, and null before that, which
     * makes setRemainingTime do nothing.
     */
    public TextView remainingTime;
    public TextView remainingTimeDescription;

    @Override
    public String getType() {
        return Card.CATEGORY_REMINDER;
    }

    public ReminderCard(Context context, LayoutInflater inflater, Card card) {
        super(context, inflater, card);
        this.context = context;
        this.inflater = inflater;
    }

    @Override
    public View getView(View visView, ViewGroup parentViewGroup, boolean expand) {
        // A recycled view is returned untouched, so its countdown changes only through
        // setRemainingTime.
        if (visView != null)
            return visView;

        View view = inflater.inflate(R.layout.view_container_card_reminder, null, false);

        // Any exception while filling the view is printed, and the view is still returned with its
        // open button wired.
        try {
            initReminderView(view);
        } catch (Exception e) {
            e.printStackTrace();
        }

        view.findViewById(R.id.openButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Needs a MainActivity context. The fragment in R.id.fragment is replaced by the
                // prayer time screen under the tag "PrayerTime", without being added to the back
                // stack.
                if (context != null && context instanceof MainActivity) {
                    FragmentTransaction fragTransaction = Factory.getInstance().createFragmentTransaction((MainActivity) context);
                    fragTransaction.replace(R.id.fragment, new CustomPrayerTimeMainFragment(), "PrayerTime");
                    fragTransaction.commit();
                } else {
                    Log.d("ReminderCard.class", "try to open Prayer Time please set Activity first");
                }
            }
        });

        return view;
    }

    public void setRemainingTime() {
        if (remainingTime != null) {
            Date currentDate = new Date();
            // The next prayer time is found again on each call; a positive comparison with the
            // current time in milliseconds means it still lies ahead.
            PrayerTime nextPrayerTime = PrayerTimeUtility.determineNextPrayTime(null, currentDate, true, context);
            Boolean nextPrayerTimeHasNotExpired = nextPrayerTime.compareTo(currentDate.getTime()) > 0;

            // Prayer time still ahead: show the remaining time
            if (nextPrayerTimeHasNotExpired) {
                long diff = nextPrayerTime.getTime() - currentDate.getTime();
                // Splits the gap into hours, minutes within the hour and seconds within the
                // minute: 5,025,000 ms gives 1, 83 % 60 = 23 and 5,025 % 60 = 45, shown as "01 :
                // 23 : 45". Hours do not wrap, so a gap of 25 hours shows as 25.
                String remainingTimeString = String.format(new Locale("id"), "%02d : %02d : %02d",
                        TimeUnit.MILLISECONDS.toHours(diff),
                        TimeUnit.MILLISECONDS.toMinutes(diff) % TimeUnit.HOURS.toMinutes(1),
                        TimeUnit.MILLISECONDS.toSeconds(diff) % TimeUnit.MINUTES.toSeconds(1));

                remainingTime.setVisibility(View.VISIBLE);
                remainingTimeDescription.setText(
                        AlarmUtility.getPrayingTimeReminderMessage(context, nextPrayerTime.getPrayerType()));
                remainingTime.setText(remainingTimeString);
            }
            // Prayer time reached: hide the remaining time and show the alarm message
            else {
                remainingTime.setVisibility(View.GONE);
                remainingTimeDescription.setText(
                        AlarmUtility.getPrayingTimeAlarmMessage(context, nextPrayerTime.getPrayerType(), nextPrayerTime.getTime()));

                // Only this branch writes the preference here; the countdown branch keeps the
                // stored type, whereas initReminderView writes REMINDER_TYPE_AFTER there.
                PreferenceUtility.getInstance().savePreference(context, "SP_REMINDER_TYPE", REMINDER_TYPE_BEFORE);
            }
        }
    }

    private void initReminderView(View view) {
        // Bind view with variable
        remainingTime = (TextView) view.findViewById(R.id.remaining_time);
        remainingTimeDescription = (TextView) view.findViewById(R.id.remaining_time_description);
        TextView remainingTimeExactTime = (TextView) view.findViewById(R.id.remaining_time_exact_time);
        TextView remainingTimeLocation = (TextView) view.findViewById(R.id.remaining_time_location);

        // Get current time and set the choosed prayer time accordingly
        Date currentDate = new Date();
        PrayerTime nextPrayerTime = PrayerTimeUtility.determineNextPrayTime(null, currentDate, true, context);
        // The city is shown exactly as loaded, with no fallback.
        String lastCity = PrayertimePreferencesUtility.getInstance().loadData(context, "last_city");

        // Check if it's already outside the threshold for remaining time then just print that it's time to prayer.
        Boolean nextPrayerTimeHasNotExpired = nextPrayerTime.compareTo(currentDate.getTime()) > 0;

        // Prayer time still ahead: show the remaining time
        if (nextPrayerTimeHasNotExpired) {
            long diff = nextPrayerTime.getTime() - currentDate.getTime();
            String remainingTimeString = String.format(new Locale("id"), "%02d : %02d : %02d",
                    TimeUnit.MILLISECONDS.toHours(diff),
                    TimeUnit.MILLISECONDS.toMinutes(diff) % TimeUnit.HOURS.toMinutes(1),
                    TimeUnit.MILLISECONDS.toSeconds(diff) % TimeUnit.MINUTES.toSeconds(1));

            remainingTime.setVisibility(View.VISIBLE);
            remainingTime.setText(remainingTimeString);
            remainingTimeDescription.setText(
                    AlarmUtility.getPrayingTimeReminderMessage(context, nextPrayerTime.getPrayerType()));
            // A countdown records REMINDER_TYPE_AFTER, and the reached state below records
            // REMINDER_TYPE_BEFORE.
            PreferenceUtility.getInstance().savePreference(context, "SP_REMINDER_TYPE", REMINDER_TYPE_AFTER);
        }
        // Prayer time reached: hide the remaining time and show the alarm message
        else {
            remainingTime.setVisibility(View.GONE);
            remainingTimeDescription.setText(
                    AlarmUtility.getPrayingTimeAlarmMessage(context, nextPrayerTime.getPrayerType(), nextPrayerTime.getTime()));
            PreferenceUtility.getInstance().savePreference(context, "SP_REMINDER_TYPE", REMINDER_TYPE_BEFORE);
        }

        // The exact time comes from a calendar in the default zone, so the hour runs from 0 to 23
        // and is formatted with the prayer name through the reminder_exact_time string.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(nextPrayerTime.getTime());
        remainingTimeExactTime.setText(String.format(context.getString(R.string.reminder_exact_time),
                nextPrayerTime.getPrayerName(context), calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE)));

        remainingTimeLocation.setText(lastCity);
    }
}
