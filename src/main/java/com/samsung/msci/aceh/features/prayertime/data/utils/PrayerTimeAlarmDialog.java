/*
 * Builds the bottom-anchored dialogs of the prayer-time screens from one integer kind: a list
 * picker for calculation settings, an azan sound chooser that previews audio, per-prayer alarm and
 * reminder choosers, a Gregorian date picker with a Hijri reading, and a day-offset picker for
 * adjustments. Each builder inflates a layout, wires its buttons to the hosting fragment's
 * controller, and stores a plain Dialog in the dialog field. show and dismiss act on that inner
 * dialog and fall back to the AlertDialog itself only when none was built. While the sound preview
 * plays, it owns a MediaPlayer and a call-state listener, so a ringing or answered call stops the
 * audio and closes the settings dialog. The fragment passed in must be the type each kind casts it
 * to, such as PrayerTimeFragment for alarms and PrayerTimeSettingFragment for settings.
 */
package com.samsung.msci.aceh.features.prayertime.data.utils;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CalendarView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.samsung.msci.aceh.R;
import com.samsung.msci.aceh.features.prayertime.data.model.PrayerTime;
import com.samsung.msci.aceh.features.prayertime.presentation.prayertime.PrayerTimeController;
import com.samsung.msci.aceh.features.prayertime.presentation.prayertime.PrayerTimeFragment;
import com.samsung.msci.aceh.features.prayertime.presentation.prayertime.PrayerTimeSettingAdjustmentFragment;
import com.samsung.msci.aceh.features.prayertime.presentation.prayertime.PrayerTimeSettingFragment;
import com.samsung.msci.aceh.features.prayertime.presentation.ui.component.button.PrayerTimeCustomButton;

import app.prayer.ui.SettingMessenger;
import logging.Logger;
import com.samsung.msci.aceh.module.prayertime.view.CustomListPrayerTimeSettingItemAdapter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import org.joda.time.DateTime;
import org.joda.time.chrono.GregorianChronology;
import org.joda.time.chrono.IslamicChronology;

/**
 * Implements the call-state callbacks so that a phone call during an azan preview stops playback.
 * The AlertDialog base is shown only when no inner dialog was built.
 */
public class PrayerTimeAlarmDialog extends AlertDialog implements CallStateListener.CallStateCallback {

    /**
     * This is the dialog actually displayed, and each builder replaces it. Listeners read this
     * field when they are clicked, not when they are created, so they act on whichever dialog is
     * current at that moment.
     */
    public Dialog dialog = null;
    private Activity activity;
    /**
     * Preview player for the azan sound chooser. It is null when nothing is loaded, and stopAlarm2
     * releases and clears it.
     */
    private MediaPlayer mediaPlayer;
    private Fragment fragment;
    /**
     * Looked up on the first preview click and then used to register and unregister the call-state
     * listener. It stays null until that click.
     */
    private TelephonyManager telephonyManager = null;

    /**
     * Convenience form for kinds that need no extra data. Kind 20 reads data as an int array, so
     * it must use the longer constructor.
     */
    public PrayerTimeAlarmDialog(Fragment fragment, int kind, int title, int subtitle, int checked, AdapterView.OnItemClickListener onItemClickListener, String[] items) {
        this(fragment, kind, title, subtitle, checked, onItemClickListener, items, null);
    }

    /**
     * Wraps a ready-made content view in an inner dialog. activity is assigned first because
     * getActivity returns this field. cancelable governs both back-button and outside-touch
     * dismissal.
     */
    public PrayerTimeAlarmDialog(Activity activity, View contentView, boolean cancelable) {
        super(activity, R.style.CustomPrayerTimeDialogTheme);
        this.activity = activity;
        this.dialog = new Dialog(this.getActivity(), R.style.CustomPrayerTimeDialogTheme);
        this.dialog.setCancelable(cancelable);
        this.dialog.setCanceledOnTouchOutside(cancelable);
        this.dialog.setContentView(contentView);
    }

    /**
     * Converts density-independent pixels using the screen's display metrics and truncates to int.
     * For example, 10 dp at a density of 2.0 gives 20 px.
     */
    private int dpToPx(int dp) {
        return (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                dp,
                getContext().getResources().getDisplayMetrics()
        );
    }

    /**
     * Takes a Gregorian day, zero-based month and year, shifts the date by the stored Hijri
     * adjustment in days, then converts it with Joda's Islamic chronology. The month name comes
     * from hijri_months_of_year at index month-of-year minus one, so that array needs at least
     * twelve entries.
     */
    private String formatHijriDate(int day, int month, int year) {
        int adjustment = PrayerTimeUtility.getHijriAdjustment(getActivity());
        Calendar calendar = Calendar.getInstance();
        calendar.set(year, month, day);
        // Calendar.add rolls across month and year boundaries. With an adjustment of 1, day 31 of
        // month 11 becomes day 1 of month 0 in the next year.
        calendar.add(Calendar.DATE, adjustment);
        int adjustedDay = calendar.get(Calendar.DAY_OF_MONTH);
        int adjustedMonth = calendar.get(Calendar.MONTH);
        int adjustedYear = calendar.get(Calendar.YEAR);
        // Calendar months are zero-based and Joda months are one-based, hence the plus one.
        DateTime hijriDate = new DateTime(adjustedYear, adjustedMonth + 1, adjustedDay, 0, 0, 0, GregorianChronology.getInstance())
                .withChronology(IslamicChronology.getInstance());
        String monthName = getActivity().getResources().getStringArray(R.array.hijri_months_of_year)[hijriDate.getMonthOfYear() - 1];
        return hijriDate.getDayOfMonth() + " " + monthName + " " + hijriDate.getYear() + " H";
    }

    /**
     * The arguments are day of month, zero-based month and year. The picker opens on that date and
     * updates both the Gregorian caption and the Hijri line as the user moves. Done passes the
     * final date to the PrayerTimeFragment controller.
     */
    private void showCalendarDialog(final int mainDate, final int subDate, final int mainYear) {
        View layout = getActivity().getLayoutInflater().inflate(R.layout.custom_dialog_prayertime_calendar, null);
        CalendarView calendar = layout.findViewById(R.id.cal_calendar);
        Calendar ci = Calendar.getInstance();
        ci.set(mainYear, subDate, mainDate);
        calendar.setDate(ci.getTimeInMillis());

        layout.findViewById(R.id.btn_cancel).setOnClickListener(v -> {
            dialog.dismiss();
        });

        // The Hijri line shows the picked date shifted by the user's adjustment, not the raw
        // Gregorian date.
        TextView adjustedDay = layout.findViewById(R.id.tv_main_date);
        adjustedDay.setText(formatHijriDate(mainDate, subDate, mainYear));

        TextView calendarMonthYear = (TextView) layout.findViewById(R.id.tv_sub_date);
        // getDisplayName(2, 2, ...) asks for the long name of Calendar.MONTH in the default
        // locale. The caption reads as day, full month name and year inside parentheses.
        calendarMonthYear.setText(new StringBuilder(32).append("(").append(mainDate).append(" ").append(ci.getDisplayName(2, 2, Locale.getDefault())).append(" ").append(mainYear).append(")"));
        calendar.setOnDateChangeListener((v, year, month, dayOfMonth) -> {
            // ci is shared with the caption and the Done handler, so it always holds the most
            // recently picked date.
            ci.set(year, month, dayOfMonth);
            v.setDate(ci.getTimeInMillis());
            calendarMonthYear.setText(new StringBuilder(32).append("(").append(dayOfMonth).append(" ").append(ci.getDisplayName(2, 2, Locale.getDefault())).append(" ").append(year).append(")"));
            adjustedDay.setText(formatHijriDate(dayOfMonth, month, year));

        });

        PrayerTimeController controller = ((PrayerTimeFragment) getFragment()).getController();
        ((Button) layout.findViewById(R.id.btn_done)).setOnClickListener(view -> {
            // Rereads the view's date instead of trusting ci. It then passes the day (field 5),
            // the zero-based month and the year (field 1).
            ci.setTimeInMillis(calendar.getDate());
            controller.onDateSelected(ci.get(5), ci.get(Calendar.MONTH), ci.get(1));
            this.dialog.dismiss();
        });

        this.dialog = new Dialog(this.getActivity());
        this.dialog.setCancelable(true);
        // Feature 1 is Window.FEATURE_NO_TITLE and must be requested before setContentView. The
        // window is then pinned to the bottom and sized match-parent wide and wrap-content tall.
        this.dialog.requestWindowFeature(1);
        this.dialog.getWindow().setGravity(Gravity.BOTTOM);
        this.dialog.setContentView(layout);
        this.dialog.getWindow().setLayout(-1, -2);
        // A view inflated with a null parent has no layout params until setContentView supplies
        // them, so this read must follow that call. The 10 dp side and bottom margins keep the
        // sheet away from the screen edges.
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) layout.getLayoutParams();
        params.setMargins(dpToPx(10), 0, dpToPx(10), dpToPx(10));
        layout.setLayoutParams(params);
    }

    /**
     * items holds entries of the form id;label. The first j are alarm choices (3 for IMSAK and
     * SYURUQ, 4 for the rest), followed by 5 reminder choices, so items needs at least j + 5
     * entries or arraycopy throws. Choose recomputes today's prayer times, schedules the alarm for
     * the matching prayer and saves the choice with the current city.
     */
    private void showAlarmDialog(PrayerTime.PrayerType type, String[] items, int checked) {
        int j;
        if (type == PrayerTime.PrayerType.IMSAK || type == PrayerTime.PrayerType.SYURUQ) {
            j = 3;
        } else {
            j = 4;
        }
        String[] subItems1 = new String[j];
        String[] subItems2 = new String[5];
        System.arraycopy(items, 0, subItems1, 0, j);
        System.arraycopy(items, j, subItems2, 0, 5);

        View layout = getActivity().getLayoutInflater().inflate(R.layout.custom_dialog_prayertime_alarm, null);
        // Sets the header text and icon for the prayer. A type without a case keeps the layout's
        // defaults.
        switch (type) {
            case FAJR:
                ((TextView) layout.findViewById(R.id.tv_custom_dialog_title)).setText(getActivity().getResources().getString(R.string.fajr));
                ((ImageView) layout.findViewById(R.id.iv_custom_dialog_icon)).setImageResource(R.drawable.ic_fajr);
                break;
            case IMSAK:
                ((TextView) layout.findViewById(R.id.tv_custom_dialog_title)).setText(getActivity().getResources().getString(R.string.imshak));
                ((ImageView) layout.findViewById(R.id.iv_custom_dialog_icon)).setImageResource(R.drawable.ic_imsyak);
                break;
            case SYURUQ:
                ((TextView) layout.findViewById(R.id.tv_custom_dialog_title)).setText(getActivity().getResources().getString(R.string.syuruq));
                ((ImageView) layout.findViewById(R.id.iv_custom_dialog_icon)).setImageResource(R.drawable.ic_syuruq);
                break;
            case DHUHR:
                ((TextView) layout.findViewById(R.id.tv_custom_dialog_title)).setText(getActivity().getResources().getString(R.string.dhuhr));
                ((ImageView) layout.findViewById(R.id.iv_custom_dialog_icon)).setImageResource(R.drawable.ic_dhuhr);
                break;
            case ASR:
                ((TextView) layout.findViewById(R.id.tv_custom_dialog_title)).setText(getActivity().getResources().getString(R.string.asr));
                ((ImageView) layout.findViewById(R.id.iv_custom_dialog_icon)).setImageResource(R.drawable.ic_asr);
                break;
            case MAGHRIB:
                ((TextView) layout.findViewById(R.id.tv_custom_dialog_title)).setText(getActivity().getResources().getString(R.string.magrib));
                ((ImageView) layout.findViewById(R.id.iv_custom_dialog_icon)).setImageResource(R.drawable.ic_maghrib);
                break;
            case ISHA:
                ((TextView) layout.findViewById(R.id.tv_custom_dialog_title)).setText(getActivity().getResources().getString(R.string.isha));
                ((ImageView) layout.findViewById(R.id.iv_custom_dialog_icon)).setImageResource(R.drawable.ic_isha);
                break;
        }
        // The alarm chooser needs a PrayerTimeFragment host, since any other fragment type makes
        // this cast throw ClassCastException.
        PrayerTimeController controller = ((PrayerTimeFragment) getFragment()).getController();
        RadioGroup radioButtonContainer = (RadioGroup) layout.findViewById(R.id.rg_custom_dialog);

        // Each radio button's view id is the numeric id from its entry, so getCheckedRadioButtonId
        // later yields that id directly. For example, an entry 2;label gets id 2, and the button
        // whose id equals checked starts selected.
        for (int i = 0; i < j; i++) {
            RadioButton radioButton = (RadioButton) getLayoutInflater().inflate(R.layout.custom_list_prayertime_alarm, null);
            radioButton.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
            String[] split = subItems1[i].split(";");
            radioButton.setText(split[1]);
            // Integer.parseInt throws NumberFormatException if the part before the semicolon is
            // not a number. split[1] requires the entry to contain a semicolon.
            int parseInt = Integer.parseInt(split[0]);
            radioButton.setId(parseInt);
            if (parseInt == checked) {
                radioButton.setChecked(true);
            }
            radioButtonContainer.addView(radioButton);
        }

        ((Button) layout.findViewById(R.id.btn_back)).setOnClickListener(view -> {
            dialog.dismiss();
        });

        ((Button) layout.findViewById(R.id.btn_choose)).setOnClickListener(view -> {
            // Prayer times are recomputed for the current moment rather than read from the screen.
            // Only the first entry of the matching type is scheduled.
            Calendar calData = Calendar.getInstance();
            int checkedRadioButtonId = radioButtonContainer.getCheckedRadioButtonId();
            // The city is read once, at click time, and saved together with the alarm type.
            String city = controller.getCityName();
            ArrayList<PrayerTime> calculatePrayer = (ArrayList<PrayerTime>) PrayerTimeUtility.calculatePrayerTimes(getActivity(), calData.getTime());

            for (PrayerTime prayerTime : calculatePrayer) {
                if (prayerTime.getPrayerType() == type) {
                    controller.scheduleAlarm(prayerTime, prayerTime.getLabel(), checkedRadioButtonId);
                    break;
                }
            }
            // The choice is saved whether or not the loop above found a matching prayer.
            controller.saveAlarmType(type, checkedRadioButtonId, city);
            dialog.dismiss();
        });

        this.dialog = new Dialog(getActivity());
        this.dialog.setCancelable(true);
        this.dialog.requestWindowFeature(1);
        this.dialog.getWindow().setGravity(Gravity.BOTTOM);
        this.dialog.setContentView(layout);
        this.dialog.getWindow().setLayout(-1, -2);
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) layout.getLayoutParams();
        params.setMargins(dpToPx(10), 0, dpToPx(10), dpToPx(10));
        layout.setLayoutParams(params);
    }

    /**
     * Follows the same layout rules as showAlarmDialog, but lists the five reminder entries that
     * come after the first j alarm entries. Choose schedules and saves a reminder instead, with no
     * city.
     */
    private void showReminderDialog(PrayerTime.PrayerType type, String[] items, int checked) {
        int j;
        if (type == PrayerTime.PrayerType.IMSAK || type == PrayerTime.PrayerType.SYURUQ) {
            j = 3;
        } else {
            j = 4;
        }
        String[] subItems1 = new String[j];
        String[] subItems2 = new String[5];
        System.arraycopy(items, 0, subItems1, 0, j);
        System.arraycopy(items, j, subItems2, 0, 5);

        View layout = getActivity().getLayoutInflater().inflate(R.layout.custom_dialog_prayertime_reminder, null);
        switch (type) {
            case FAJR:
                ((TextView) layout.findViewById(R.id.tv_custom_dialog_title)).setText(getActivity().getResources().getString(R.string.fajr));
                ((ImageView) layout.findViewById(R.id.iv_custom_dialog_icon)).setImageResource(R.drawable.ic_fajr);
                break;
            case IMSAK:
                ((TextView) layout.findViewById(R.id.tv_custom_dialog_title)).setText(getActivity().getResources().getString(R.string.imshak));
                ((ImageView) layout.findViewById(R.id.iv_custom_dialog_icon)).setImageResource(R.drawable.ic_imsyak);
                break;
            case SYURUQ:
                ((TextView) layout.findViewById(R.id.tv_custom_dialog_title)).setText(getActivity().getResources().getString(R.string.syuruq));
                ((ImageView) layout.findViewById(R.id.iv_custom_dialog_icon)).setImageResource(R.drawable.ic_syuruq);
                break;
            case DHUHR:
                ((TextView) layout.findViewById(R.id.tv_custom_dialog_title)).setText(getActivity().getResources().getString(R.string.dhuhr));
                ((ImageView) layout.findViewById(R.id.iv_custom_dialog_icon)).setImageResource(R.drawable.ic_dhuhr);
                break;
            case ASR:
                ((TextView) layout.findViewById(R.id.tv_custom_dialog_title)).setText(getActivity().getResources().getString(R.string.asr));
                ((ImageView) layout.findViewById(R.id.iv_custom_dialog_icon)).setImageResource(R.drawable.ic_asr);
                break;
            case MAGHRIB:
                ((TextView) layout.findViewById(R.id.tv_custom_dialog_title)).setText(getActivity().getResources().getString(R.string.magrib));
                ((ImageView) layout.findViewById(R.id.iv_custom_dialog_icon)).setImageResource(R.drawable.ic_maghrib);
                break;
            case ISHA:
                ((TextView) layout.findViewById(R.id.tv_custom_dialog_title)).setText(getActivity().getResources().getString(R.string.isha));
                ((ImageView) layout.findViewById(R.id.iv_custom_dialog_icon)).setImageResource(R.drawable.ic_isha);
                break;
        }

        PrayerTimeController controller = ((PrayerTimeFragment) getFragment()).getController();
        RadioGroup radioButtonContainer = (RadioGroup) layout.findViewById(R.id.rg_custom_dialog);

        // Loops exactly five times, matching the five entries copied into subItems2.
        for (int i = 0; i < 5; i++) {
            RadioButton radioButton = (RadioButton) getLayoutInflater().inflate(R.layout.custom_list_prayertime_alarm, null);
            radioButton.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
            String[] split = subItems2[i].split(";");
            radioButton.setText(split[1]);
            int parseInt = Integer.parseInt(split[0]);
            radioButton.setId(parseInt);
            if (parseInt == checked) {
                radioButton.setChecked(true);
            }
            radioButtonContainer.addView(radioButton);
        }
        ((Button) layout.findViewById(R.id.btn_back)).setOnClickListener(view -> {
            dialog.dismiss();
        });
        ((Button) layout.findViewById(R.id.btn_choose)).setOnClickListener(view -> {
            Calendar calData = Calendar.getInstance();
            int checkedRadioButtonId = radioButtonContainer.getCheckedRadioButtonId();
            // Today's times are recalculated on each press, and the first prayer of the matching
            // type receives the reminder.
            ArrayList<PrayerTime> calculatePrayer = (ArrayList<PrayerTime>) PrayerTimeUtility.calculatePrayerTimes(getActivity(), calData.getTime());
            for (PrayerTime prayerTime : calculatePrayer) {
                if (prayerTime.getPrayerType() == type) {
                    controller.scheduleReminder(prayerTime, checkedRadioButtonId);
                    break;
                }
            }
            controller.saveReminderType(type, checkedRadioButtonId);
            dialog.dismiss();
        });

        this.dialog = new Dialog(getActivity());
        this.dialog.setCancelable(true);
        this.dialog.requestWindowFeature(1);
        this.dialog.getWindow().setGravity(Gravity.BOTTOM);
        this.dialog.setContentView(layout);
        this.dialog.getWindow().setLayout(-1, -2);
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) layout.getLayoutParams();
        params.setMargins(dpToPx(10), 0, dpToPx(10), dpToPx(10));
        layout.setLayoutParams(params);
    }


    /**
     * Dispatches on kind: 4 is the azan sound chooser and 0, 1, 3 and 5 are setting lists. Kinds 6
     * to 12 are alarm choosers and 13 to 19 are reminder choosers, each in the order FAJR, DHUHR,
     * ASR, MAGHRIB, ISHA, SYURUQ, IMSAK. Kind 20 is the calendar and 21 to 25 are offset pickers.
     * Any other kind builds no inner dialog, so show falls back to the AlertDialog itself.
     */
    public PrayerTimeAlarmDialog(final Fragment fragment, final int kind, int title, int subtitle, int checked, final AdapterView.OnItemClickListener onItemClickListener, String[] items, Object data) {
        // The fragment must already be attached, because its activity supplies both the base
        // context and the activity field.
        super(fragment.getActivity());
        final Activity activity = this.activity = fragment.getActivity();
        this.fragment = fragment;
        if (kind == 4) {                                            // AZAN SOUND SELECTION
            // cancelListener is a field initializer, which Java runs right after super returns, so
            // it is already set when the cancel button is wired below.
            View layout = getActivity().getLayoutInflater().inflate(R.layout.custom_dialog_prayertime_adzan, null);
            ((TextView) layout.findViewById(R.id.tv_custom_dialog_title)).setText(title);
            ((TextView) layout.findViewById(R.id.tv_custom_dialog_subtitle)).setVisibility(View.GONE);
            ((Button) layout.findViewById(R.id.bt_custom_dialog_cancel)).setOnClickListener(cancelListener);
            RadioGroup radioButtonContainer = (RadioGroup) layout.findViewById(R.id.rg_custom_dialog);
            for (int i = 0; i < items.length; i = i + 1) {
                RadioButton rb = (RadioButton) getLayoutInflater().inflate(R.layout.custom_list_prayertime_adzan, null);
                rb.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                // Ids are the 1-based position, not the parsed value, so OK subtracts 1 to recover
                // the index. The third entry has id 3 and sends 2.
                rb.setId(i + 1);
                String[] values = items[i].split(";");                                 // value;label
                int rbVal = Integer.parseInt(values[0]);
                String rbLabel = values[1];
                rb.setText(rbLabel);
                // The preselected button is found by comparing the parsed value, not the position,
                // with checked.
                if (rbVal == checked) {
                    rb.setChecked(true);
                }
                rb.setOnClickListener(new View.OnClickListener() {                      // play sound on user click
                    @Override
                    public void onClick(View view) {
                        // Matches the displayed label to a bundled sound. A label without a case
                        // leaves mediaPlayer unchanged.
                        String content = (String) rb.getText();
                        switch (content) {
                            case "Mekkah":
                                // Stops and releases the previous preview before its player
                                // reference is replaced.
                                if (mediaPlayer != null) stopAlarmOf(PrayerTimeAlarmDialog.this);
                                mediaPlayer = MediaPlayer.create(activity, R.raw.adzan_makkah);
                                break;
                            case "Madinah":
                                if (mediaPlayer != null) stopAlarmOf(PrayerTimeAlarmDialog.this);
                                mediaPlayer = MediaPlayer.create(activity, R.raw.adzan_medina);
                                break;
                            case "Mesir":
                                if (mediaPlayer != null) stopAlarmOf(PrayerTimeAlarmDialog.this);
                                mediaPlayer = MediaPlayer.create(activity, R.raw.adzan_egypt);
                                break;
                        }
                        if (mediaPlayer != null) {
                            if (mediaPlayer.isPlaying()) {
                                stopAlarmOf(PrayerTimeAlarmDialog.this);
                            }
                            // The sound plays once. On completion, stopAlarm2 releases the player
                            // and unregisters the call listener.
                            mediaPlayer.setLooping(false);
                            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                @Override
                                public void onCompletion(MediaPlayer mp) {
                                    stopAlarmOf(PrayerTimeAlarmDialog.this);
                                }
                            });
                            // Telephony is fetched and the call-state listener registered before
                            // playback starts, so a call arriving mid-preview reaches onRinging or
                            // onOffhook.
                            telephonyManager = (TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE);
                            startPhoneStateListener2();
                            if (activity != null) {
                                // Playback uses the level that AlarmUtility reports, applied
                                // equally to both channels.
                                float currentVolume = AlarmUtility.getCurrentVolume(activity);
                                mediaPlayer.setVolume(currentVolume, currentVolume);
                            }
                            mediaPlayer.start();
                        }
                    }
                });
                radioButtonContainer.addView(rb);
            }
            ((TextView) layout.findViewById(R.id.tv_custom_dialog_title)).setText(title);
            ((TextView) layout.findViewById(R.id.tv_custom_dialog_subtitle)).setText(subtitle);
            ((Button) layout.findViewById(R.id.bt_custom_dialog_cancel)).setOnClickListener(cancelListener);
            ((Button) layout.findViewById(R.id.bt_custom_dialog_ok)).setVisibility(View.VISIBLE);
            ((Button) layout.findViewById(R.id.bt_custom_dialog_ok)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Stops and releases the preview before saving, so the audio does not continue
                    // after the choice is made.
                    if (mediaPlayer != null) stopAlarmOf(PrayerTimeAlarmDialog.this);
                    if (PrayerTimeAlarmDialog.this.dialog != null) {
                        int k = radioButtonContainer.getCheckedRadioButtonId();
                        SettingMessenger controller = ((PrayerTimeSettingFragment) getFragment()).getController();
                        controller.setAdzanType(k - 1);
                    }
                }
            });
            this.dialog = new Dialog(getActivity());
            this.dialog.requestWindowFeature(1);
            this.dialog.getWindow().setGravity(Gravity.BOTTOM);
            this.dialog.setContentView(layout);
            this.dialog.getWindow().setLayout(-1, -2);
            // Back stops the preview and asks the settings controller to dismiss. Returning false
            // lets the dialog still process the key itself.
            this.dialog.setOnKeyListener(new Dialog.OnKeyListener() {                                  // User presses back key
                @Override
                public boolean onKey(DialogInterface dialogInterface, int keycode, KeyEvent event) {
                    if (keycode == KeyEvent.KEYCODE_BACK) {
                        if (mediaPlayer != null) stopAlarmOf(PrayerTimeAlarmDialog.this);
                        SettingMessenger controller = ((PrayerTimeSettingFragment) getFragment()).getController();
                        controller.dismissDialog4();
                    }
                    return false;
                }
            });
            // Outside touches and other cancels skip the key listener, so they get the same
            // cleanup here.
            this.dialog.setOnCancelListener(new Dialog.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    if (mediaPlayer != null) stopAlarmOf(PrayerTimeAlarmDialog.this);
                    SettingMessenger controller = ((PrayerTimeSettingFragment) getFragment()).getController();
                    controller.dismissDialog4();
                }
            });
            this.dialog.setCanceledOnTouchOutside(true);
            // Margins are applied after setContentView for the same reason as in the other
            // builders: the inflated view has no params before it.
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) layout.getLayoutParams();
            params.setMargins(dpToPx(10), 0, dpToPx(10), dpToPx(10));
            layout.setLayoutParams(params);
        } else if (kind == 0 || kind == 1 || kind == 3 || kind == 5) {
            View layout = getActivity().getLayoutInflater().inflate(R.layout.custom_dialog_prayertime_setting, null);
            ((TextView) layout.findViewById(R.id.tv_custom_dialog_title)).setText(title);
            ((TextView) layout.findViewById(R.id.tv_custom_dialog_subtitle)).setVisibility(View.GONE);
            ((PrayerTimeCustomButton) layout.findViewById(R.id.bt_custom_dialog_ok)).setVisibility(View.GONE);
            ((PrayerTimeCustomButton) layout.findViewById(R.id.bt_custom_dialog_cancel)).setVisibility(View.GONE);
            ListView listView = (ListView) layout.findViewById(R.id.lv_custom_dialog);
            // The adapter receives the full items array and the checked value. getItemValue maps a
            // row position to its stored value.
            final CustomListPrayerTimeSettingItemAdapter adapter = new CustomListPrayerTimeSettingItemAdapter(getActivity(), items, true, checked, R.layout.custom_list_prayertime_setting_item);
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View paramAnonymousView, int paramAnonymousInt, long paramAnonymousLong) {
                    int k = adapter.getItemValue(paramAnonymousInt);
                    SettingMessenger controller = ((PrayerTimeSettingFragment) getFragment()).getController();
                    // the previously selected row is looked up by its id, offset by 321
                    View view = adapterView.findViewById(adapter.getLastSelectedPosition() + 321);
                    if (view != null) {
                        view.setBackgroundColor(getActivity().getResources().getColor(R.color.prayertime_unselector_list));
                    }
                    // Sends the chosen value to the setter that matches kind: 0 calculation
                    // method, 1 juristic method, 3 time format, 5 daylight saving.
                    if (kind != 0) {
                        if (kind != 1) {
                            if (kind != 3) {
                                if (kind != 4) {
                                    if (kind == 5) {
                                        controller.setDaylightSaving(k);
                                    }
                                } else {
                                    controller.setAdzanType(k);
                                }
                            } else {
                                controller.setTimeFormat(k);
                            }
                        } else {
                            controller.setJuristicMethod(k);
                        }
                    } else {
                        controller.setCalcMethod(k);
                    }
                }
            });
            this.dialog = new Dialog(getActivity());
            this.dialog.setCancelable(true);
            this.dialog.requestWindowFeature(1);
            this.dialog.getWindow().setGravity(Gravity.BOTTOM);
            this.dialog.setContentView(layout);
            this.dialog.getWindow().setLayout(-1, -2);
            // Back and cancel both call the settings controller's dismissDialog4. Returning false
            // keeps the default back handling.
            this.dialog.setOnKeyListener(new Dialog.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialogInterface, int keycode, KeyEvent event) {
                    if (keycode == KeyEvent.KEYCODE_BACK) {
                        SettingMessenger controller = ((PrayerTimeSettingFragment) getFragment()).getController();
                        controller.dismissDialog4();
                    }
                    return false;
                }
            });
            this.dialog.setOnCancelListener(new Dialog.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    SettingMessenger controller = ((PrayerTimeSettingFragment) getFragment()).getController();
                    controller.dismissDialog4();
                }
            });
            this.dialog.setCanceledOnTouchOutside(true);
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) layout.getLayoutParams();
            params.setMargins(dpToPx(10), 0, dpToPx(10), dpToPx(10));
            layout.setLayoutParams(params);
        } else if (kind == 6) {
            showAlarmDialog(PrayerTime.PrayerType.FAJR, items, checked);
        } else if (kind == 7) {
            showAlarmDialog(PrayerTime.PrayerType.DHUHR, items, checked);
        } else if (kind == 8) {
            showAlarmDialog(PrayerTime.PrayerType.ASR, items, checked);
        } else if (kind == 9) {
            showAlarmDialog(PrayerTime.PrayerType.MAGHRIB, items, checked);
        } else if (kind == 10) {
            showAlarmDialog(PrayerTime.PrayerType.ISHA, items, checked);
        } else if (kind == 11) {
            showAlarmDialog(PrayerTime.PrayerType.SYURUQ, items, checked);
        } else if (kind == 12) {
            showAlarmDialog(PrayerTime.PrayerType.IMSAK, items, checked);
        } else if (kind == 13) {
            showReminderDialog(PrayerTime.PrayerType.FAJR, items, checked);
        } else if (kind == 14) {
            showReminderDialog(PrayerTime.PrayerType.DHUHR, items, checked);
        } else if (kind == 15) {
            showReminderDialog(PrayerTime.PrayerType.ASR, items, checked);
        } else if (kind == 16) {
            showReminderDialog(PrayerTime.PrayerType.MAGHRIB, items, checked);
        } else if (kind == 17) {
            showReminderDialog(PrayerTime.PrayerType.ISHA, items, checked);
        } else if (kind == 18) {
            showReminderDialog(PrayerTime.PrayerType.SYURUQ, items, checked);
        } else if (kind == 19) {
            showReminderDialog(PrayerTime.PrayerType.IMSAK, items, checked);
        } else if (kind == 20) {
            // data must be an int array of at least three values: day of month, zero-based month
            // and year.
            int[] dataList = (int[]) data;
            showCalendarDialog(dataList[0], dataList[1], dataList[2]);
        } else if (kind == 21 || kind == 22 || kind == 23 || kind == 24 || kind == 25) {
            View prayerTimeAdjustmentCustomDialog = getActivity().getLayoutInflater().inflate(R.layout.custom_dialog_prayertime_adjustment, null);
            ((TextView) prayerTimeAdjustmentCustomDialog.findViewById(R.id.tv_custom_dialog_title)).setText(title);

            // Positions 0 to 20 stand for offsets -10 to +10. setValue(checked + 10) maps the
            // stored offset onto them, so a checked of -2 selects position 8, which shows -2.
            NumberPicker hijriPicker = (NumberPicker) prayerTimeAdjustmentCustomDialog.findViewById(R.id.numberpicker_main_picker);
            hijriPicker.setMinValue(0);
            hijriPicker.setMaxValue(20);
            hijriPicker.setWrapSelectorWheel(false);
            String aumalquraDateStr[] = new String[]{"-10", "-9", "-8", "-7", "-6", "-5", "-4", "-3", "-2", "-1", "0", "1", "2", "3", "4", "5", "6", "7", "8", "9", "10"};
            // Appends a trailing space to every label in place; m and n always share the same
            // index.
            for (int m = 0, n = 0; m < 21; m++, n++) {
                aumalquraDateStr[n] = "" + aumalquraDateStr[m] + " ";
            }
            hijriPicker.setDisplayedValues(aumalquraDateStr);
            hijriPicker.setValue(checked + 10);

            prayerTimeAdjustmentCustomDialog.findViewById(R.id.btn_cancel).setOnClickListener(v -> {
                onAdjustmentCancelClick(v);
            });

            // kind is captured so that Done can tell which prayer's offset it is saving.
            prayerTimeAdjustmentCustomDialog.findViewById(R.id.btn_done).setOnClickListener(v -> {
                onAdjustmentDone(kind, hijriPicker, v);
            });

            this.dialog = new Dialog(this.getActivity());
            this.dialog.setCancelable(true);
            this.dialog.requestWindowFeature(1);
            this.dialog.getWindow().setGravity(Gravity.BOTTOM);
            this.dialog.setContentView(prayerTimeAdjustmentCustomDialog);
            this.dialog.getWindow().setLayout(-1, -2);
            this.dialog.setCanceledOnTouchOutside(true);
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) prayerTimeAdjustmentCustomDialog.getLayoutParams();
            params.setMargins(dpToPx(10), 0, dpToPx(10), dpToPx(10));
            prayerTimeAdjustmentCustomDialog.setLayoutParams(params);
        }
    }

    /**
     * Turns the picker position back into an offset, so position 13 gives +3. It stores that
     * offset under a prayer index derived from kind: 21 maps to 0 through the default branch, and
     * 22 to 25 map to 1 to 4.
     */
    private void onAdjustmentDone(int kind, NumberPicker hijriPicker, View v) {
        // map the dialog kind to the adjusted prayer's index
        int current = 0;

        switch (kind) {
            case 22:
                current = 1;
                break;
            case 23:
                current = 2;
                break;
            case 24:
                current = 3;
                break;
            case 25:
                current = 4;
                break;
            default:
                break;
        }

        ((PrayerTimeSettingAdjustmentFragment) getFragment()).getAdjustmentController().setAdjustment(hijriPicker.getValue() - 10, current);
        // The offset is handed to the adjustment controller before the dialog closes.
        dialog.dismiss();
    }

    private void onAdjustmentCancelClick(View v) {
        dialog.dismiss();
    }

    /**
     * Asks the settings controller to close the dialog. It requires a PrayerTimeSettingFragment
     * host, otherwise the cast throws ClassCastException.
     */
    private void dismissSettings() {
        if (this.dialog != null) {
            SettingMessenger controller = ((PrayerTimeSettingFragment) getFragment()).getController();
            controller.dismissDialog4();
        }
    }

    /**
     * Only stops the player. Releasing it and unregistering the listener are left to stopAlarm2.
     */
    private void stopAzanSound() {
        if (this.mediaPlayer != null) {
            Log.d("DEBUG", "DialogUtility dismissAzanSound()");
            this.mediaPlayer.stop();
        }
    }

    /**
     * On an incoming ring, closes the settings dialog and halts the preview.
     */
    @Override
    public void onRinging() {
        dismissSettings();
        stopAzanSound();
    }

    /**
     * When a call is answered or dialled, stops playback first and then closes the settings
     * dialog.
     */
    @Override
    public void onOffhook() {
        stopAzanSound();
        dismissSettings();
    }

    /**
     * Returning to idle needs no action; a stopped preview is not resumed.
     */
    @Override
    public void onIdle() {
    }

    /**
     * Releases the preview, then dismisses the inner dialog and ignores an
     * IllegalArgumentException from a window that can no longer be removed. It clears the field,
     * so a later show falls back to the AlertDialog.
     */
    @Override
    public void dismiss() {
        stopAlarm2();
        if (this.dialog != null) {
            try {
                this.dialog.dismiss();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
            this.dialog = null;
        }
        super.dismiss();
    }

    /**
     * Shared by the azan chooser's cancel button. It stops playback without releasing the player
     * and leaves closing to the settings controller.
     */
    private final View.OnClickListener cancelListener = v -> {
        if (dialog != null) {
            if (mediaPlayer != null) mediaPlayer.stop();
            SettingMessenger controller = ((PrayerTimeSettingFragment) getFragment()).getController();
            controller.dismissDialog4();
        }
    };

    /**
     * Shows the inner dialog with a transparent window background (ColorDrawable(0)), so only the
     * layout's own background is visible.
     */
    @Override
    public void show() {
        if (this.dialog != null) {
            this.dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
            this.dialog.show();
        } else {
            super.show();
        }
    }

    /**
     * Static helper that lets the anonymous listeners call stopAlarm2 on the enclosing instance.
     */
    private static void stopAlarmOf(PrayerTimeAlarmDialog dialog) {
        dialog.stopAlarm2();
    }

    /**
     * Unregisters the call-state listener, stops playback if still playing and releases the player.
     */
    private void stopAlarm2() {
        Logger.log("stopAlarm()", this);
        if (this.mediaPlayer != null) {
            stopPhoneStateListener2();
            if (this.mediaPlayer.isPlaying()) {
                this.mediaPlayer.stop();
            }
            this.mediaPlayer.release();
            // Clearing the reference makes the null checks in the click, OK, back and cancel
            // handlers treat the preview as stopped.
            this.mediaPlayer = null;
        }
    }

    /**
     * Without READ_PHONE_STATE it returns silently, and the preview then plays without call
     * monitoring. If a call is already off-hook, dismissSettings and stopAzanSound run at once,
     * before the listener is registered.
     */
    public void startPhoneStateListener2() {
        if (androidx.core.content.ContextCompat.checkSelfPermission(getContext(), Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            return;
        }

        // telephonyManager is set by the preview click handler, so this does nothing before the
        // first click.
        if (getTelephonyManager() != null) {
            if (getTelephonyManager().getCallState() == TelephonyManager.CALL_STATE_OFFHOOK) {
                dismissSettings();
                stopAzanSound();
            }
            Log.d("DEBUG", "DialogUtility startPhoneStateListener() ");
            getTelephonyManager().listen(CallStateListener.Companion.create(this), PhoneStateListener.LISTEN_CALL_STATE);
        }
    }

    /**
     * Host activity, taken from the fragment or from the constructor. Builders use it for
     * inflation and resources.
     */
    public Activity getActivity() {
        return activity;
    }

    public MediaPlayer getMediaPlayer() {
        return mediaPlayer;
    }

    /**
     * Each handler casts this fragment to the type its kind requires.
     */
    public Fragment getFragment() {
        return fragment;
    }

    public TelephonyManager getTelephonyManager() {
        return telephonyManager;
    }

    public Dialog getDialog() {
        return dialog;
    }

    public void stopPhoneStateListener2() {
        if (getTelephonyManager() != null) {
            Log.d("DEBUG", "DialogUtility stopPhoneStateListener() ");
            getTelephonyManager().listen(CallStateListener.Companion.create(this), PhoneStateListener.LISTEN_NONE);
        }
    }
}
