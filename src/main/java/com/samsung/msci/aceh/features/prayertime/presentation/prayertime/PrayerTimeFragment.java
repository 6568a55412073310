/*
 * Shows the day's prayer times, the next prayer with a countdown, the date and the location, and
 * passes every user action to a PrayerTimeController that does the real work. setController must
 * run before the fragment is resumed, and bindViews must run on the inflated root before that.
 * bindViews looks up the views, creates the data and GPS dialog helpers and may start a
 * software-update check. The controller then reads and writes the views through the getters.
 * onResume reloads prayer times for the held date and registers a time broadcast receiver, and
 * onPause and onDetach tear it down together with its one-minute UI refresh timer.
 */
package com.samsung.msci.aceh.features.prayertime.presentation.prayertime;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import com.airbnb.lottie.LottieAnimationView;
import com.samsung.msci.aceh.R;
import com.samsung.msci.aceh.features.prayertime.data.utils.AppContainer;

import app.analytics.AnalyticsLogger;
import logging.Logger;
import prayer.PrayerTimeData;
import dialogs.GpsDisabledDialog;

import java.util.Calendar;
import java.util.Date;

public class PrayerTimeFragment extends Fragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    /**
     * Static, so one value is shared by every instance. When true, bindViews skips the one-time
     * update check and onResume runs that check on every resume instead.
     */
    public static boolean skipAutoRefresh = false;

    /**
     * Set only after the first update check in initPrayerTimes. It stays false while
     * skipAutoRefresh is true, so a later bind can still trigger the check.
     */
    private boolean prayerTimesLoaded = false;

    protected TextView
        fajrTime,
        dhuhrTime,
        dhuhrLabel,
        asrTime,
        maghribTime,
        ishaTime,
        imsakTime,
        syuruqTime;

    private ImageView
        currentPrayerImage,
        fajrSoundButton,
        dhuhrSoundButton,
        asrSoundButton,
        maghribSoundButton,
        ishaSoundButton,
        imsakSoundButton,
        syuruqSoundButton,
        fajrReminderButton,
        dhuhrReminderButton,
        asrReminderButton,
        maghribReminderButton,
        ishaReminderButton,
        imsakReminderButton,
        syuruqReminderButton,
        backgroundImage;

    private ConstraintLayout
        qiblaButton,
        locationLayout,
        locationRefreshLayout,
        dateLayout;

    private PrayerTimeData prayerTimeData;

    private TextView
        currentPrayerLabel,
        nextPrayerTime,
        nextPrayerLabel,
        remainingTime,
        locationText,
        dateBottom,
        dateTop;
    private View locationRefreshIcon;
    private LottieAnimationView locationRefreshLoading;

    /**
     * The date whose prayer times are shown. It starts at construction time and is replaced on a
     * system time change or by a date picked in a result Intent.
     */
    private Date date = new Date();

    private PrayerTimeController controller;

    /**
     * Created in bindViews, so this is null until the views are bound.
     */
    private GpsDisabledDialog gpsDisabledDialog;

    /**
     * Held so unregisterTimeReceiver can remove it. It is null whenever nothing is registered.
     */
    private BroadcastReceiver timeReceiver;
    /**
     * Restarted on each minute tick and cancelled whenever the receiver is unregistered.
     */
    private CountDownTimer countDownTimer;

    /**
     * Only stored and read back through the getter and setter; onCheckedChanged reports to the
     * controller and does not change it.
     */
    private boolean dontShowAgain = false;
    private AlertDialog dialog = null;

    /**
     * Static accessor that the anonymous receiver and timer use to reach the current controller
     * through the outer instance.
     */
    static PrayerTimeController controllerOf(PrayerTimeFragment instance) {
        return instance.controller;
    }

    /**
     * Runs the controller's software-update check at most once per instance, and only while
     * skipAutoRefresh is false; needs the controller already set.
     */
    private void initPrayerTimes() {
        if (!prayerTimesLoaded) {
            if (!skipAutoRefresh) {
                controller.checkSoftwareUpdate();
                prayerTimesLoaded = true;
            }
        }
    }

    public Date getDate() {
        return date;
    }

    public ImageView getBackgroundImage() {
        return backgroundImage;
    }

    public ImageView getCurrentPrayerImage() {
        return currentPrayerImage;
    }

    public View getLocationRefreshIcon() {
        return locationRefreshIcon;
    }

    public LottieAnimationView getLocationRefreshLoading() {
        return locationRefreshLoading;
    }

    public GpsDisabledDialog getGpsDisabledDialog() {
        return gpsDisabledDialog;
    }

    /**
     * Maps a handler name to the TextView that shows it, so the controller can fill views
     * generically. Any name without a case here gets null, and callers must handle that.
     */
    public TextView getTimeView(PrayerTimeHandler.NAME type) {
        switch (type) {
            case REMAINING: return remainingTime;
            case NEXT_PRAYER: return nextPrayerLabel;
            case NEXT_PRAYER_TIME: return nextPrayerTime;
            case CURRENT_PRAYER: return currentPrayerLabel;
            case DATE_UP: return dateTop;
            case DATE_BELOW: return dateBottom;
            case FAJR: return fajrTime;
            case SYURUQ: return syuruqTime;
            case DZHUHUR: return dhuhrTime;
            case ASR: return asrTime;
            case MAGRIB: return maghribTime;
            case ISYA: return ishaTime;
            case IMSYAK: return imsakTime;
            default: return null;
        }
    }

    public TextView getAsrTime() {
        return asrTime;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public TextView getDhuhrTime() {
        return dhuhrTime;
    }

    public TextView getDhuhrLabel() {
        return dhuhrLabel;
    }

    public TextView getFajrTime() {
        return fajrTime;
    }

    /**
     * Uses the Activity from getActivity(). If that is null here, the timer is still cancelled but
     * the receiver field is left as it is.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        unregisterTimeReceiver(getActivity());
    }

    public TextView getImsakTime() {
        return imsakTime;
    }

    public TextView getIshaTime() {
        return ishaTime;
    }

    public TextView getLocationText() {
        return locationText;
    }

    public TextView getMaghribTime() {
        return maghribTime;
    }

    public TextView getSyuruqTime() {
        return syuruqTime;
    }

    public PrayerTimeData getPrayerTimeData() {
        return prayerTimeData;
    }

    /**
     * Expects the inflated root, which must contain the bottom_sheet_sholat layout. Most controls
     * are looked up inside that container, while the countdown, next/current prayer labels and
     * images come straight from the root. The date, qibla, location and all fourteen sound and
     * reminder buttons send clicks to onClick.
     */
    protected void bindViews(View v) {

        RelativeLayout container = v.findViewById(R.id.bottom_sheet_sholat);


        dateTop = container.findViewById(R.id.tv_date_top);
        dateBottom = container.findViewById(R.id.tv_date_bottom);
        dateLayout = container.findViewById(R.id.cl_date);
        dateLayout.setOnClickListener(this);
        fajrSoundButton = container.findViewById(R.id.btn_fajr_sound_setting);
        dhuhrSoundButton = container.findViewById(R.id.btn_dhuhr_sound_setting);
        asrSoundButton = container.findViewById(R.id.btn_asr_sound_setting);
        maghribSoundButton = container.findViewById(R.id.btn_maghrib_sound_setting);
        ishaSoundButton = container.findViewById(R.id.btn_isha_sound_setting);
        imsakSoundButton = container.findViewById(R.id.btn_imsak_sound_setting);
        syuruqSoundButton = container.findViewById(R.id.btn_syuruq_sound_setting);
        fajrReminderButton = container.findViewById(R.id.btn_fajr_reminder_setting);
        dhuhrReminderButton = container.findViewById(R.id.btn_dhuhr_reminder_setting);
        asrReminderButton = container.findViewById(R.id.btn_asr_reminder_setting);
        maghribReminderButton = container.findViewById(R.id.btn_maghrib_reminder_setting);
        ishaReminderButton = container.findViewById(R.id.btn_isha_reminder_setting);
        imsakReminderButton = container.findViewById(R.id.btn_imsak_reminder_setting);
        syuruqReminderButton = container.findViewById(R.id.btn_syuruq_reminder_setting);
        qiblaButton = container.findViewById(R.id.btn_qibla);
        qiblaButton.setOnClickListener(this);
        locationLayout = container.findViewById(R.id.cl_location);
        locationText = container.findViewById(R.id.tv_location);
        locationLayout.setOnClickListener(this);
        imsakTime = container.findViewById(R.id.tv_imsak_time);
        fajrTime = container.findViewById(R.id.tv_fajr_time);
        syuruqTime = container.findViewById(R.id.tv_syuruq_time);
        dhuhrTime = container.findViewById(R.id.tv_dhuhr_time);
        dhuhrLabel = container.findViewById(R.id.tv_dhuhr_label);
        asrTime = container.findViewById(R.id.tv_asr_time);
        maghribTime = container.findViewById(R.id.tv_maghrib_time);
        ishaTime = container.findViewById(R.id.tv_isha_time);

        fajrSoundButton.setOnClickListener(this);
        dhuhrSoundButton.setOnClickListener(this);
        asrSoundButton.setOnClickListener(this);
        maghribSoundButton.setOnClickListener(this);
        ishaSoundButton.setOnClickListener(this);
        imsakSoundButton.setOnClickListener(this);
        syuruqSoundButton.setOnClickListener(this);
        fajrReminderButton.setOnClickListener(this);
        dhuhrReminderButton.setOnClickListener(this);
        asrReminderButton.setOnClickListener(this);
        maghribReminderButton.setOnClickListener(this);
        ishaReminderButton.setOnClickListener(this);
        imsakReminderButton.setOnClickListener(this);
        syuruqReminderButton.setOnClickListener(this);

        // Built from getActivity(), so the fragment must already be attached when views are bound.
        gpsDisabledDialog = new GpsDisabledDialog(getActivity());

        remainingTime = v.findViewById(R.id.tv_next_prayertime_countdown);
        nextPrayerLabel = v.findViewById(R.id.tv_next_prayertime);
        nextPrayerTime = v.findViewById(R.id.tv_next_prayertime_time);
        currentPrayerLabel = v.findViewById(R.id.tv_current_prayertime);
        backgroundImage = v.findViewById(R.id.iv_background);
        currentPrayerImage = v.findViewById(R.id.iv_prayertime_current);
        locationRefreshLayout = container.findViewById(R.id.cl_location_refresh);
        locationRefreshIcon = container.findViewById(R.id.iv_location_refresh);
        locationRefreshLoading = container.findViewById(R.id.iv_location_refresh_loading);
        // Caps the loading animation at this frame for every later playback.
        locationRefreshLoading.setMaxFrame(56);
        prayerTimeData = new PrayerTimeData(getActivity());
        // Last, because the update check it may start can reach views bound above through the
        // controller.
        initPrayerTimes();

    }

    /**
     * Unregisters first, so repeated resumes never stack registrations or leave an old timer
     * running. The same receiver is registered under three filters, and one unregisterReceiver
     * call removes all of them.
     */
    void registerTimeReceiver(ContextWrapper cw) {
        unregisterTimeReceiver(cw);

        timeReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Log.d("UPDATE", "++ onReceive " + intent);
                // to update prayer time fragment when date change
                if (intent.getAction().equals(Intent.ACTION_TIME_CHANGED) ||
                        intent.getAction().equals("android.intent.action.ACTION_TIME_CHANGED")) {

                    setDate(new Date());
                    controllerOf(PrayerTimeFragment.this).updatePrayerTimes(getDate());
                    controllerOf(PrayerTimeFragment.this).setDateOffset(getDate(), 0);
                } else {
                    // every minutes to update UI
                    if (countDownTimer != null) {
                        countDownTimer.cancel();
                    }
                    // Ticks every 1000 ms for 61 s. Because a TIME_TICK arrives about every 60 s,
                    // the window outlasts the gap, and each new tick cancels and restarts the
                    // timer, so refreshCurrentPrayer keeps running roughly once a second.
                    countDownTimer = new CountDownTimer(61000, 1000) {
                        @Override
                        public void onTick(long l) {
                            controllerOf(PrayerTimeFragment.this).refreshCurrentPrayer();
                        }

                        @Override
                        public void onFinish() {
                        }
                    }.start();
                }
            }
        };

        cw.registerReceiver(timeReceiver, new IntentFilter(Intent.ACTION_TIME_TICK));
        cw.registerReceiver(timeReceiver, new IntentFilter(Intent.ACTION_TIME_CHANGED));

        // API 33 and later (Tiramisu) accept the RECEIVER_NOT_EXPORTED flag for this custom action
        // string; older levels use the plain overload.
        if (Build.VERSION.SDK_INT >= 33) {
            cw.registerReceiver(timeReceiver, new IntentFilter("android.intent.action.ACTION_TIME_CHANGED"), Context.RECEIVER_NOT_EXPORTED);
        } else {
            cw.registerReceiver(timeReceiver, new IntentFilter("android.intent.action.ACTION_TIME_CHANGED"));
        }

    }

    @Override
    public void onPause() {
        Logger.log("ONPAUSE", this);
        super.onPause();
        // Paired with the registration in onResume, so no receiver or timer outlives the visible
        // fragment.
        unregisterTimeReceiver(getActivity());
    }

    public void setDialog(AlertDialog dialog) {
        this.dialog = dialog;
    }

    public void setDontShowAgain(boolean value) {
        this.dontShowAgain = value;
    }

    public void setController(PrayerTimeController controller) {
        this.controller = controller;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    /**
     * Cancels any running countdown timer. Otherwise does nothing when no receiver is held or the
     * context is null. Clearing the field keeps a second call from unregistering twice.
     */
    void unregisterTimeReceiver(ContextWrapper cw) {
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        if (timeReceiver != null && cw != null) {
            cw.unregisterReceiver(timeReceiver);
            timeReceiver = null;
        }
    }

    /**
     * Shows a long toast when no network is available, but still reloads the held date's times. It
     * then re-registers the time receiver, and when skipAutoRefresh is set it repeats the update
     * check on every resume.
     */
    @Override
    public void onResume() {
        Logger.log("ONRESUME", this);
        super.onResume();

        if (getActivity() != null) {
            // show no internet
            if (!AppContainer.isNetworkAvailable(getActivity())) {
                Toast.makeText(getActivity(), R.string.hijri_no_internet, Toast.LENGTH_LONG).show();
            }
        }

        // The controller must be set before this point; a null controller fails here.
        controller.updatePrayerTimes(getDate());
        registerTimeReceiver(getActivity());

        if (skipAutoRefresh) {
            controller.checkSoftwareUpdate();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    public AlertDialog getDialog() {
        return dialog;
    }

    public ImageView getAsrSoundButton() {
        return asrSoundButton;
    }

    public ImageView getAsrReminderButton() {
        return asrReminderButton;
    }

    public ImageView getDhuhrSoundButton() {
        return dhuhrSoundButton;
    }

    public ImageView getDhuhrReminderButton() {
        return dhuhrReminderButton;
    }

    public ImageView getFajrSoundButton() {
        return fajrSoundButton;
    }

    public ImageView getFajrReminderButton() {
        return fajrReminderButton;
    }

    public ImageView getImsakSoundButton() {
        return imsakSoundButton;
    }

    public ImageView getImsakReminderButton() {
        return imsakReminderButton;
    }

    public ImageView getIshaSoundButton() {
        return ishaSoundButton;
    }

    public ImageView getIshaReminderButton() {
        return ishaReminderButton;
    }

    public ConstraintLayout getLocationLayout() {
        return locationLayout;
    }

    public ImageView getMaghribSoundButton() {
        return maghribSoundButton;
    }

    public ImageView getMaghribReminderButton() {
        return maghribReminderButton;
    }

    public ConstraintLayout getLocationRefreshLayout() {
        return locationRefreshLayout;
    }

    public ImageView getSyuruqSoundButton() {
        return syuruqSoundButton;
    }

    public ImageView getSyuruqReminderButton() {
        return syuruqReminderButton;
    }

    /**
     * Only the checkbox with id cb_prayertime is acted on, and its new state goes straight to the
     * controller.
     */
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
        if (compoundButton.getId() == R.id.cb_prayertime) {
            Logger.log("onCheck Don\'t Show It Again", this);
            controller.onDontShowAgainClicked(b);
        }
    }

    /**
     * Dialog buttons a and b become controller button indices 0 and 1, and b logs the share event
     * first. Location clicks fall through with no action.
     */
    public void onClick(View v) {
        Log.d("CLICK", "onClick: " + v.getId());
        if (v.getId() == R.id.bt_prayertime_a) {
            controller.onDialogButtonClick(0);
        } else if (v.getId() == R.id.bt_prayertime_b) {
            AnalyticsLogger.logEvent("SHOLAT_SHARE", this.getActivity().getApplicationContext());
            controller.onDialogButtonClick(1);
        } else if (v.getId() == R.id.bt_prayertime_setting) {
            controller.openSettings();
        } else if (v.getId() == R.id.cl_location) {
            // location clicks are not handled here
        } else if (v.getId() == R.id.cl_date) {
            // Breaks the held date into parts through Calendar, so the month is zero-based.
            Calendar currentDate = Calendar.getInstance();
            currentDate.setTime(getDate());
            int year = currentDate.get(Calendar.DAY_OF_MONTH);
            int day = currentDate.get(Calendar.MONTH);
            int month = currentDate.get(Calendar.YEAR);

            // Passes, in order, the day of month, the zero-based month and the year of the held
            // date.
            controller.onDateButtonClick(year, day, month);
        }
    }

    /**
     * Acts only on request code 1 and only when all three date extras are present; any other code
     * only reaches super.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.log("ONACTIVITYRESULT", this);

        // Passes when the result was not cancelled, or when the request code is 99 whatever the
        // result.
        if (resultCode != Activity.RESULT_CANCELED || requestCode == 99) {
            if (requestCode == 1) {
                if (data != null) {
                    if (data.hasExtra("day") && data.hasExtra("month") && data.hasExtra("year")) {
                        Calendar calCurrent = Calendar.getInstance();
                        // Because hasExtra was checked, the current-date defaults are never used
                        // here. The month is zero-based as in Calendar, so day 5 with month 0 is
                        // the fifth of the first month.
                        int day = data.getIntExtra("day", calCurrent.get(Calendar.DAY_OF_MONTH));
                        int month = data.getIntExtra("month", calCurrent.get(Calendar.MONTH));
                        int year = data.getIntExtra("year", calCurrent.get(Calendar.YEAR));
                        // set(year, month, day) leaves hour, minute and second at their current
                        // values, so the new date keeps today's time of day.
                        calCurrent.set(year, month, day);
                        Date d = new Date();
                        d.setTime(calCurrent.getTimeInMillis());

                        // Stores the picked date and resets the controller's offset to 0 for it.
                        // Prayer times are reloaded for it on the next onResume.
                        setDate(d);
                        controller.setDateOffset(d, 0);
                    }
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);

    }

    public boolean getDontShowAgain() {
        return this.dontShowAgain;
    }

    public PrayerTimeController getController() {
        return this.controller;
    }
}
