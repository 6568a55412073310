/*
 * Applies messages posted to this Handler to the prayer-time screen: handleMessage switches on
 * msg.what, casts msg.obj to what that case expects (a list of PrayerTime, a Date,
 * PrayerSettingData, a City, a JSONObject, a Boolean or an int array) and passes it to a private
 * method that writes into the fragment's views. Prayer times flow from updatePrayerTimes into the
 * per-prayer labels and on into updateNextPrayer, which sets the current/next label, background
 * and icon; updateCountdown can call updateNextPrayer again near prayer boundaries. Each dialog
 * method calls dismissDialog first, so a new dialog replaces the one registered on the fragment.
 * The fragment, activity and resources are read once in the constructor, and lastPrayerTime is the
 * only state kept between messages.
 */
package com.samsung.msci.aceh.features.prayertime.presentation.prayertime;

import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.samsung.msci.aceh.R;
import com.samsung.msci.aceh.features.prayertime.data.model.City;
import com.samsung.msci.aceh.features.prayertime.data.model.PrayerTime;
import com.samsung.msci.aceh.features.prayertime.data.utils.PrayerTimeUtility;
import com.samsung.msci.aceh.features.prayertime.data.utils.PrayerTimeAlarmDialog;

import logging.Logger;
import settings.PrayerSettingData;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.joda.time.DateTime;
import org.joda.time.DurationFieldType;
import org.joda.time.chrono.IslamicChronology;
import org.json.JSONObject;

public class PrayerTimeHandler extends Handler {
    private FragmentActivity activity;
    private PrayerTimeFragment fragment;
    private Resources resources;
    /**
     * Keys and the status value read from the JSON object in showUpdateDialog; a status equal to
     * this value, ignoring case, makes the update mandatory.
     */
    private final String expiredValue = "EXPIRED";
    private final String versionKey = "latestVersion";
    private final String statusKey = "status";
    private final String urlKey = "latestURL";
    private final String otherUrlKey = "latestURLOther";
    /**
     * Closest prayer last passed to updateNextPrayer by updatePrayerTimes; compared by reference
     * to skip redundant redraws.
     */
    private PrayerTime lastPrayerTime = null;

    /**
     * The argument is expected to be a PrayerTimeFragment; if it is not, the fragment field stays
     * null while resources and activity are still taken from it, and every method that uses the
     * fragment field directly would throw a NullPointerException.
     */
    public PrayerTimeHandler(Fragment fragment) {
        if (fragment instanceof PrayerTimeFragment) {
            this.fragment = (PrayerTimeFragment)fragment;
        }
        this.resources = fragment.getResources();
        // Fragment.getActivity returns null while the fragment is not attached, which is why
        // updateDateLabel checks getActivity before using it.
        this.activity = fragment.getActivity();
    }


 

    /**
     * Keys handed to fragment.getTimeView to fetch one TextView: the seven prayer slots plus the
     * date, countdown and current/next prayer labels.
     */
    public enum NAME {
        FAJR, DZHUHUR, ASR, MAGRIB, ISYA, DATE_UP, DATE_BELOW,
        IMSYAK, SYURUQ, REMAINING, NEXT_PRAYER, NEXT_PRAYER_TIME,
        CURRENT_PRAYER
    }

    /**
     * Maps a stored sound setting to an icon: 2, 3 and 4 give the inactive speaker, beep and adzan
     * icons, and any other value, such as 0 or 1, falls to the inactive timer icon. Example: 3
     * returns ic_speaker_beep.
     */
    private int getSoundIcon(int soundType) {
        int soundIconId = 0;

        switch (soundType) {
            case 2: {
                soundIconId = R.drawable.ic_speaker_inactive;
                break;
            }

            case 3: {
                soundIconId = R.drawable.ic_speaker_beep;
                break;
            }

            case 4: {
                soundIconId = R.drawable.ic_speaker_adzan;
                break;
            }

            default: {
                soundIconId = R.drawable.ic_timer_nonactive;
                break;
            }
        }

        return soundIconId;
    }

    /**
     * Fills the remaining-time and next-prayer labels for the given prayer, then may redraw the
     * next-prayer area. A NullPointerException from a missing view or a null prayer is caught and
     * printed, leaving the labels partly updated.
     */
    private void updateCountdown(PrayerTime prayerTime) {
        TextView tvRemaining = fragment.getTimeView(NAME.REMAINING);
        TextView tvNextPrayer = fragment.getTimeView(NAME.NEXT_PRAYER);
        TextView tvNextPrayerTime = fragment.getTimeView(NAME.NEXT_PRAYER_TIME);
        try {

            long now = System.currentTimeMillis();
            // The prayer's own time is passed in; producing the remaining hours, minutes and
            // seconds is left to the utility.
            tvRemaining.setText(PrayerTimeUtility.formatCountdownHms(prayerTime.time));

            String currentString = "";

            // Syuruq and Imsak are not prayers, so they use the plain countdown wording and may
            // show a sunrise name; every other type uses the prayer (sholah) wording.
            switch (prayerTime.getPrayerType()) {
                case SYURUQ:
                case IMSAK:
                    currentString = activity.getString(R.string.next_prayertime_countdown_description, prayerTime.getLocalizedNameOrSunrise(getActivity(), true));
                    break;
                default:
                    currentString = activity.getString(R.string.next_sholah_prayertime_countdown_description, prayerTime.getLocalizedName(getActivity()));
                    break;
            }
            tvNextPrayer.setText(currentString);
            tvNextPrayerTime.setText(prayerTime.note);
            long diff = prayerTime.time - now;

            // The threshold is the literal 600 (10 * 60), compared with prayerTime.time minus now
            // in whatever unit time holds; only a strictly positive difference can trigger the
            // redraw.
            if (diff > 0 && (diff <= (10 * 60))) {
                updateNextPrayer(prayerTime);
            }
            // diff is now how long ago the closest prayer began. The redraw fires when diff lies
            // in the one-second window (1,800,000, 1,801,000], i.e. just after 30 minutes, or when
            // diff is at most 500, which includes any negative value. Example: a prayer that began
            // 1,800,400 ms ago falls in the window and is redrawn.
            PrayerTime closestOne = PrayerTimeUtility.getClosestPrayerTime(null, getActivity());
            diff = now - closestOne.time;
            if ((diff > (30 * 60 * 1000) && diff <= (30 * 60 * 1000 + 1000)) || diff <= 500) {
                updateNextPrayer(closestOne);
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }


    /**
     * Dismisses the registered dialog and tells the controller only when one exists; the
     * don't-show-again flag is reset whenever the fragment is present, dialog or not. The dialog
     * reference itself is left on the fragment.
     */
    private void dismissDialog() {
        Logger.log("dismissDialog()",this);
        if (getFragment() != null) {
            if (getFragment().getDialog() != null) {
                getFragment().getDialog().dismiss();
                getFragment().getController().onDialogDismissed();
            }
            getFragment().setDontShowAgain(false);
        }
    }

    /**
     * The list is unchecked and cast to PrayerTime elements; a null or empty list returns before
     * any view or the controller is touched. Each prayer writes its note into its own label, and
     * types without a case are ignored.
     */
    private void updatePrayerTimes(ArrayList prayerTimes) {
        if (prayerTimes == null || prayerTimes.size() <= 0) return;

        for (PrayerTime prayerTime : (ArrayList<PrayerTime>)prayerTimes) {

            switch (prayerTime.getPrayerType()) {
                case SYURUQ : {
                    fragment.getSyuruqTime().setText(prayerTime.note);
                    break;
                }
                case IMSAK : {
                    fragment.getImsakTime().setText(prayerTime.note);
                    break;
                }
                case FAJR : {
                    fragment.getFajrTime().setText(prayerTime.note);
                    break;
                }
                case DHUHR : {
                    fragment.getDhuhrTime().setText(prayerTime.note);
                    // The Dhuhr label switches to the Friday (Jumat) prayer string when that
                    // prayer's own time falls on a Friday, so it follows the displayed day rather
                    // than today.
                    boolean isFriday = PrayerTimeUtility.isFriday(getActivity(), prayerTime.time);
                    fragment.getDhuhrLabel().setText((isFriday) ? R.string.jumat_sholah : R.string.dhuhr);
                    break;
                }
                case ASR : {
                    fragment.getAsrTime().setText(prayerTime.note);
                    break;
                }
                case MAGHRIB : {
                    fragment.getMaghribTime().setText(prayerTime.note);
                    break;
                }
                case ISHA : {
                    fragment.getIshaTime().setText(prayerTime.note);
                    break;
                }
            }
        }
        // The controller is notified only after all labels are written, then the closest prayer is
        // computed afresh for the redraw check below.
        fragment.getController().onPrayerTimesUpdated();
        PrayerTime closestOne = PrayerTimeUtility.getClosestPrayerTime(null, getActivity());
        // The check uses reference equality. The next-prayer area is redrawn on the first call, or
        // when the closest prayer is a different object from last time. An equal but distinct
        // PrayerTime counts as different.
        boolean updateNextPrayer = lastPrayerTime == null || (lastPrayerTime != closestOne);
        if (updateNextPrayer) {
            lastPrayerTime = closestOne;
            updateNextPrayer(closestOne);
        }
    }

    /**
     * Imsak shares the Fajr background, and Asr plus any type without a case fall to the default
     * Asr background.
     */
    private int getPrayerBackground(PrayerTime.PrayerType prayerType) {
        int backgroundImage = 0;
        switch (prayerType) {
            case SYURUQ : {
                backgroundImage = R.drawable.bg_syuruq_v3;
                break;
            }
            case IMSAK :
            case FAJR : {
                backgroundImage = R.drawable.bg_subuh_v3;
                break;
            }
            case DHUHR : {
                backgroundImage = R.drawable.bg_dzuhur_v3;
                break;
            }
            case MAGHRIB : {
                backgroundImage = R.drawable.bg_maghrib_v3;
                break;
            }
            case ISHA : {
                backgroundImage = R.drawable.bg_isya_v3;
                break;
            }
            default : {
                backgroundImage = R.drawable.bg_ashar_v3;
                break;
            }
        }
        return backgroundImage;
    }

    private int getPrayerIcon(PrayerTime.PrayerType prayerType) {
        // Starts from a background drawable as the fallback for any type without a case; Asr
        // itself replaces it with ic_asr.
        int result = R.drawable.bg_prayertime_asr;
        switch (prayerType) {
            case SYURUQ : {
                result = R.drawable.ic_syuruq;
                break;
            }
            case IMSAK : {
                result = R.drawable.ic_imsyak;
                break;
            }
            case FAJR : {
                result = R.drawable.ic_fajr;
                break;
            }
            case DHUHR : {
                result = R.drawable.ic_dhuhr;
                break;
            }
            case ASR : {
                result = R.drawable.ic_asr;
                break;
            }
            case MAGHRIB : {
                result = R.drawable.ic_maghrib;
                break;
            }
            case ISHA : {
                result = R.drawable.ic_isha;
                break;
            }
        }
        return result;
    }


    /**
     * A null or empty URL does nothing; otherwise an ACTION_VIEW intent is started from the
     * controller's host activity. The View parameter matches the click-listener lambda that calls
     * it.
     */
    private void openUrl(String url, View view) {
        if (url != null && !"".equals(url)) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            fragment.getController().getHostActivity().startActivity(intent);
        }
    }
    /**
     * Skip action for a mandatory update: finishing the host activity leaves the screen instead of
     * closing the dialog.
     */
    private void closeActivity(View view) {
        fragment.getController().getHostActivity().finish();
    }
    /**
     * Skip action for an optional update: closes only the update dialog.
     */
    private void dismissUpdateDialog(View view) {
        fragment.getPrayerTimeData().dismiss();
    }

    /**
     * Maps a reminder setting to a timer icon: 1 five, 2 ten, 3 twenty, 4 fifteen; any other value
     * shows the inactive timer. Example: 3 returns ic_timer_twenty.
     */
    private int getTimerIcon(int timerReminder) {
        int timerIcon = 0;

        switch (timerReminder) {
            case 1: {
                timerIcon = R.drawable.ic_timer_five;
                break;
            }

            case 2: {
                timerIcon = R.drawable.ic_timer_ten;
                break;
            }

            case 3: {
                timerIcon = R.drawable.ic_timer_twenty;
                break;
            }

            case 4: {
                timerIcon = R.drawable.ic_timer_fifteen;
                break;
            }

            default: {
                timerIcon = R.drawable.ic_timer_nonactive;
                break;
            }
        }

        return timerIcon;
    }


    /**
     * Puts the placeholder in all seven prayer slots; the date, countdown and current-prayer
     * labels are left as they are.
     */
    private void resetTimes() {
        fragment.getTimeView(NAME.FAJR).setText("--:--:--");
        fragment.getTimeView(NAME.DZHUHUR).setText("--:--:--");
        fragment.getTimeView(NAME.ASR).setText("--:--:--");
        fragment.getTimeView(NAME.MAGRIB).setText("--:--:--");
        fragment.getTimeView(NAME.ISYA).setText("--:--:--");
        fragment.getTimeView(NAME.SYURUQ).setText("--:--:--");
        fragment.getTimeView(NAME.IMSYAK).setText("--:--:--");
    }

    /**
     * setTime mutates the caller's Date object; with timewest at 0 its value stays the same. The
     * Calendar uses the default time zone, and the Hijri line is written only while an activity is
     * attached, but the Gregorian line is always written.
     */
    private void updateDateLabel(Date date) {
        double timewest = 0;
        date.setTime((long) (date.getTime() - timewest));
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        int year = cal.get(Calendar.YEAR);
        int gDay = cal.get(Calendar.DAY_OF_MONTH);
        if (getActivity() != null) {
            int adjustment = PrayerTimeUtility.getHijriAdjustment(getActivity());
            showHijriDate(date, adjustment);
        }

        // Builds "(day month year)" with the month's long name in the default locale; example: day
        // 17 gives "(17 ", the month name, a space, the year, then ")".
        Locale locale = Locale.getDefault();
        StringBuilder sb = new StringBuilder(32);
        sb.append("(")
                .append(String.valueOf(gDay))
                .append(" ")
                .append(cal.getDisplayName(Calendar.MONTH, Calendar.LONG, locale))
                .append(" ")
                .append(String.valueOf(year))
                .append(")");
        getFragment().getTimeView(NAME.DATE_BELOW).setText(sb);
    }

    private void showHijriDate(Date date, int adjustment) {
        // Converts the same instant into Joda's Islamic calendar, then adds the user's day
        // adjustment; a negative adjustment moves the date back, and Joda rolls month and year as
        // needed, e.g. adjustment -1 on day 1 lands on the last day of the previous month.
        DateTime dt = new DateTime(date.getTime(), IslamicChronology.getInstance());
        dt = dt.withFieldAdded(DurationFieldType.days(), adjustment);
        setHijriDateText(dt, adjustment);
    }

    private void setHijriDateText(DateTime dateTime, int adjustment) {
        Resources resources = this.activity.getResources();

        // m receives the day of month and w the 1-based month, so w-1 indexes the month-name
        // array; the label reads day, month name, year, then " H".
        int y = dateTime.getYear();
        int m = dateTime.getDayOfMonth();
        int w = dateTime.getMonthOfYear();

        String labelHijri = resources.getStringArray(R.array.hijri_months_of_year)[w-1];
        getFragment().getTimeView(NAME.DATE_UP).setText(m + " " + labelHijri + " " + y + " H");
    }

    /**
     * Replaces any open dialog with an alarm dialog. The prayer type from arg1 picks dialog code 6
     * to 12 (Fajr 6, Dhuhr 7, Asr 8, Maghrib 9, Isha 10, Syuruq 11, Imsak 12); the code stays -1
     * for any other type. Nothing is shown unless the type is found and the fragment is attached
     * with a theme.
     */
    private void showAlarmDialog(int prayerStatusType, int soundTypeValue, String[] prayerTimeStrings) {
        dismissDialog();
        Logger.log("showAlarmDialog()",this);
        PrayerTime.PrayerType prayerType = PrayerTime.findPrayerType(prayerStatusType);
        if (prayerType != null && getFragment() != null && getFragment().getActivity() != null && getFragment().getActivity().getTheme() != null) {
            int type = -1;
            switch (prayerType) {
                case SYURUQ: {
                    type = 11;
                    break;
                }
                case IMSAK: {
                    type = 12;
                    break;
                }
                case FAJR: {
                    type = 6;
                    break;
                }
                case DHUHR: {
                    type = 7;
                    break;
                }
                case ASR: {
                    type = 8;
                    break;
                }
                case MAGHRIB: {
                    type = 9;
                    break;
                }
                case ISHA: {
                    type = 10;
                    break;
                }
            }
            PrayerTimeAlarmDialog currentAlarmDialog = new PrayerTimeAlarmDialog(getFragment(), type, 0, 0, soundTypeValue, null, prayerTimeStrings);
            // Registering the dialog on the fragment lets a later dismissDialog, or message 10,
            // close it.
            getFragment().setDialog(currentAlarmDialog);
            currentAlarmDialog.show();
        }
    }

    private void showDateDialog(int[] data) {
        dismissDialog();
        Logger.log("showDateDialog()", this);

        // The date dialog needs at least three ints; shorter or null data leaves no dialog open,
        // since the previous one was already dismissed.
        if (data != null && data.length >= 3) {
            PrayerTimeAlarmDialog currentAlarmDialog = new PrayerTimeAlarmDialog(getFragment(), 20, 0, 0, 0, null, null, data);
            getFragment().setDialog(currentAlarmDialog);
            currentAlarmDialog.show();
        }
    }

    /**
     * Works like showAlarmDialog, but reminder dialogs use type codes 13–19 and the timer setting
     * replaces the sound setting.
     */
    private void showReminderDialog(int prayerStatusType, int timerTypeValue, String[] prayerTimeStrings) {
        dismissDialog();
        Logger.log("showAlarmDialog()", this);
        // Logs the raw prayer code and timer setting taken from the message arguments.
        Log.d("PRAYER", "showReminderDialog: " + prayerStatusType + " " + timerTypeValue);

        PrayerTime.PrayerType prayerType = PrayerTime.findPrayerType(prayerStatusType);
        if (prayerType != null && getFragment() != null && getFragment().getActivity() != null && getFragment().getActivity().getTheme() != null) {
            int type = -1;

            switch (prayerType) {
                case SYURUQ: {
                    type = 18;
                    break;
                }
                case IMSAK: {
                    type = 19;
                    break;
                }
                case FAJR: {
                    type = 13;
                    break;
                }
                case DHUHR: {
                    type = 14;
                    break;
                }
                case ASR: {
                    type = 15;
                    break;
                }
                case MAGHRIB: {
                    type = 16;
                    break;
                }
                case ISHA: {
                    type = 17;
                    break;
                }
            }
            PrayerTimeAlarmDialog currentAlarmDialog = new PrayerTimeAlarmDialog(getFragment(), type, 0, 0, timerTypeValue, null, prayerTimeStrings);
            getFragment().setDialog(currentAlarmDialog);
            currentAlarmDialog.show();
        }
    }

    /**
     * Any missing key makes JSONObject.getString throw; the catch below prints it and the dialog
     * is not shown. An empty version string hides the new-version line but still fills the version
     * text.
     */
    private void showUpdateDialog(JSONObject data) {
        String[] latestUrls;

        try {

            latestUrls = new String[]{
                    data.getString(urlKey),
                    data.getString(otherUrlKey)
            };
            String versionIndSubtitle = data.getString(versionKey);
            String status = data.getString(statusKey);
            boolean isExpired = status.equalsIgnoreCase(expiredValue);
            TextView tvNewVersion = fragment.getPrayerTimeData().getOptionView();
            TextView tvVersionInfo = fragment.getPrayerTimeData().getInfoView();
            TextView tvSubtitle = fragment.getPrayerTimeData().getMessageView();
            Button btnSkip = fragment.getPrayerTimeData().getNegativeButton();
            Button btnUpdate = fragment.getPrayerTimeData().getPositiveButton();
            if (versionIndSubtitle != null) {
                String outVersion = String.format(fragment.getController().getHostActivity().getString(R.string.mainapp_versioning_expired), versionIndSubtitle);
                tvVersionInfo.setText(outVersion);
                if (!"".equals(versionIndSubtitle)) {
                    tvNewVersion.setVisibility(View.VISIBLE);
                    tvNewVersion.setText(fragment.getController().getHostActivity().getString(R.string.mainapp_main_update_version_title));
                    tvSubtitle.setText(fragment.getController().getHostActivity().getString(R.string.mainapp_main_update_dialog_soft));
                } else {
                    tvNewVersion.setVisibility(View.GONE);
                }
            }
            // Only the first URL is bound to the update button; copying it into a local lets the
            // lambda capture it.
            String url = latestUrls[0];
            btnUpdate.setOnClickListener(view -> this.openUrl(url, view));
            // A mandatory update turns skip into cancel, which finishes the host activity, and
            // sets the fragment's static skipAutoRefresh flag.
            if (isExpired) {
                tvSubtitle.setText(fragment.getController().getHostActivity().getString(R.string.mainapp_main_update_dialog_force));
                btnUpdate.setText(fragment.getController().getHostActivity().getString(R.string.update));
                btnSkip.setText(fragment.getController().getHostActivity().getString(R.string.cancel));
                btnSkip.setOnClickListener(view -> this.closeActivity(view));
                PrayerTimeFragment.skipAutoRefresh = true;
            } else {
                btnUpdate.setText(fragment.getController().getHostActivity().getString(R.string.update));
                btnSkip.setText(fragment.getController().getHostActivity().getString(R.string.skip));
                btnSkip.setOnClickListener(view -> this.dismissUpdateDialog(view));
            }
            // Not cancelable, so the dialog closes only through its buttons.
            fragment.getPrayerTimeData().setCancelable(false);
            fragment.getPrayerTimeData().show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets the sound icon and the reminder icon for each of the seven prayer rows from the
     * matching setting fields.
     */
    private void updateIcons(final PrayerSettingData prayerSettingData) {
        int alarmIcon = 0;
        int timerIcon = 0;
        alarmIcon = getSoundIcon(prayerSettingData.fajrSound);
        fragment.getFajrSoundButton().setImageResource(alarmIcon);
        alarmIcon = getSoundIcon(prayerSettingData.dhuhrSound);
        fragment.getDhuhrSoundButton().setImageResource(alarmIcon);
        alarmIcon = getSoundIcon(prayerSettingData.asrSound);
        fragment.getAsrSoundButton().setImageResource(alarmIcon);
        alarmIcon = getSoundIcon(prayerSettingData.maghribSound);
        fragment.getMaghribSoundButton().setImageResource(alarmIcon);
        alarmIcon = getSoundIcon(prayerSettingData.ishaSound);
        fragment.getIshaSoundButton().setImageResource(alarmIcon);
        alarmIcon = getSoundIcon(prayerSettingData.imsakSound);
        fragment.getImsakSoundButton().setImageResource(alarmIcon);
        alarmIcon = getSoundIcon(prayerSettingData.syuruqSound);
        fragment.getSyuruqSoundButton().setImageResource(alarmIcon);
        timerIcon = getTimerIcon(prayerSettingData.fajrReminder);
        fragment.getFajrReminderButton().setImageResource(timerIcon);
        timerIcon = getTimerIcon(prayerSettingData.dhuhrReminder);
        fragment.getDhuhrReminderButton().setImageResource(timerIcon);
        timerIcon = getTimerIcon(prayerSettingData.asrReminder);
        fragment.getAsrReminderButton().setImageResource(timerIcon);
        timerIcon = getTimerIcon(prayerSettingData.maghribReminder);
        fragment.getMaghribReminderButton().setImageResource(timerIcon);
        timerIcon = getTimerIcon(prayerSettingData.ishaReminder);
        fragment.getIshaReminderButton().setImageResource(timerIcon);
        timerIcon = getTimerIcon(prayerSettingData.imsakReminder);
        fragment.getImsakReminderButton().setImageResource(timerIcon);
        timerIcon = getTimerIcon(prayerSettingData.syuruqReminder);
        fragment.getSyuruqReminderButton().setImageResource(timerIcon);
    }
    /**
     * reference is the prayer the screen centers on. While it is current and not Syuruq, its name
     * fills the current-prayer label, the next-prayer label is shown and the next-prayer time is
     * hidden; otherwise the following prayer's description fills it and visibility is swapped.
     * Background and icon always follow reference, not the following prayer.
     */
    public void updateNextPrayer(PrayerTime reference) {

        View currentPrayerLabel = fragment.getTimeView(NAME.NEXT_PRAYER);
        View currentPrayerTimeLabel = fragment.getTimeView(NAME.NEXT_PRAYER_TIME);
        PrayerTime nextPrayerTime = PrayerTimeUtility.getNextPrayerTime(reference, getActivity());
        boolean shouldShowCountdown = (reference.isCurrent() && reference.getPrayerType() != PrayerTime.PrayerType.SYURUQ);
        if (shouldShowCountdown) {
            fragment.getTimeView(NAME.CURRENT_PRAYER).setText(reference.getLocalizedName(getActivity()));
            currentPrayerLabel.setVisibility(View.VISIBLE);
            currentPrayerTimeLabel.setVisibility(View.GONE);
        } else {
            String nextPrayerString = "";

            switch (nextPrayerTime.getPrayerType()) {
                case SYURUQ:
                case IMSAK:
                    nextPrayerString = activity.getString(R.string.next_prayertime_countdown_description, nextPrayerTime.getLocalizedNameOrSunrise(getActivity(), true));
                    break;
                default:
                    nextPrayerString = activity.getString(R.string.next_sholah_prayertime_countdown_description, nextPrayerTime.getLocalizedName(getActivity()));
                    break;
            }
            fragment.getTimeView(NAME.CURRENT_PRAYER).setText(nextPrayerString);
            currentPrayerLabel.setVisibility(View.GONE);
            currentPrayerTimeLabel.setVisibility(View.VISIBLE);
        }
        fragment.getBackgroundImage().setImageResource(getPrayerBackground(reference.getPrayerType()));
        fragment.getCurrentPrayerImage().setImageResource(getPrayerIcon(reference.getPrayerType()));
    }

    /**
     * msg.obj must hold the type each case casts to; a wrong type throws ClassCastException. Codes
     * 9 and 92 also read arg1 as the prayer code and arg2 as the sound or timer setting.
     */
    @Override
    public void handleMessage(Message msg) {
        int whatValue = msg.what;
        switch (whatValue) {

            case 2: {
                this.updatePrayerTimes((ArrayList)msg.obj);
                break;
            }

            case 3: {
                // Only stores the date on the fragment; no view is redrawn by this message.
                fragment.setDate((Date)msg.obj);
                break;
            }

            case 4: {
                this.updateDateLabel((Date)msg.obj);
                break;
            }

            case 8: {
                this.updateIcons((PrayerSettingData)msg.obj);
                break;
            }
            case 0:
                resetTimes();
                break;
            case 6:
                // Redraws the next-prayer area from the closest prayer without updating
                // lastPrayerTime.
                updateNextPrayer(PrayerTimeUtility.getClosestPrayerTime(null, getActivity()));
                break;
            case 9: {
                showAlarmDialog(msg.arg1, msg.arg2, (String[])msg.obj);
                break;
            }
            case 92: {
                showReminderDialog(msg.arg1, msg.arg2, (String[])msg.obj);
                break;
            }
            case 10: {
                dismissDialog();
                break;
            }
            case 18: {
                showUpdateDialog((JSONObject) msg.obj);
                break;
            }
            case 14: {
                fragment.getGpsDisabledDialog().dismiss();
                break;
            }
            case 15: {
                updateCountdown((PrayerTime)msg.obj);
                break;
            }
            // Codes 13 and 1 reuse the same GPS dialog: 13 hides both buttons and shows the
            // checkbox option with the fragment as its listener; 1 shows yes/no buttons wired to
            // the fragment and hides the option.
            case 13: {
                fragment.getGpsDisabledDialog().getMessageView().setText(resources.getString(R.string.dialog_message_no_gps_feature));
                fragment.getGpsDisabledDialog().getNegativeButton().setVisibility(View.GONE);
                fragment.getGpsDisabledDialog().getPositiveButton().setVisibility(View.GONE);
                fragment.getGpsDisabledDialog().getOptionView().setVisibility(View.VISIBLE);
                fragment.getGpsDisabledDialog().getOptionView().setText(resources.getString(R.string.dialog_message_no_gps_feature_checkbox));
                fragment.getGpsDisabledDialog().getOptionView().setOnCheckedChangeListener(fragment);
                fragment.getGpsDisabledDialog().show();
                break;
            }
            case 1: {
                fragment.getGpsDisabledDialog().getMessageView().setText(resources.getString(R.string.dialog_message_gps_disable));
                fragment.getGpsDisabledDialog().getNegativeButton().setVisibility(View.VISIBLE);
                fragment.getGpsDisabledDialog().getNegativeButton().setText(resources.getString(R.string.no));
                fragment.getGpsDisabledDialog().getNegativeButton().setOnClickListener(fragment);
                fragment.getGpsDisabledDialog().getPositiveButton().setVisibility(View.VISIBLE);
                fragment.getGpsDisabledDialog().getPositiveButton().setText(resources.getString(R.string.yes));
                fragment.getGpsDisabledDialog().getPositiveButton().setOnClickListener(fragment);
                fragment.getGpsDisabledDialog().getOptionView().setVisibility(View.GONE);
                fragment.getGpsDisabledDialog().show();
                break;
            }
            case 20: {
                // The unboxing cast needs a non-null Boolean; while fetching, both location
                // controls are disabled and the spinner replaces the refresh icon.
                boolean isFetchingData = (boolean)msg.obj;
                fragment.getLocationRefreshLayout().setEnabled(!isFetchingData);
                fragment.getLocationLayout().setEnabled(!isFetchingData);
                fragment.getLocationRefreshIcon().setVisibility(isFetchingData ? View.GONE : View.VISIBLE);
                fragment.getLocationRefreshLoading().setVisibility(isFetchingData ? View.VISIBLE : View.GONE);
                fragment.getLocationRefreshLoading().playAnimation();
                break;
            }
            case 12: {
                // A null city or city name changes nothing; otherwise the name is shown, stored on
                // the controller, and prayer times are recomputed for the fragment's date and
                // redrawn.
                City city = (City)msg.obj;
                if (city != null && city.cityName != null) {
                    getFragment().getLocationText().setText(city.cityName);
                    getFragment().getController().setCityName(city.cityName);

                    ArrayList data = PrayerTimeUtility.calculatePrayerTimes(getActivity(),
                            getFragment().getDate());
                    updatePrayerTimes(data);
                }
            }
            // This break sits after the block but still ends case 12, so it does not fall through
            // to case 11.
            break;
            case 11: {
                getFragment().getLocationText().setText("");
                break;
            }
            case 5: {
                showDateDialog((int[])msg.obj);
                break;
            }
            default:
                break;
        }
    }

    public FragmentActivity getActivity() {
        return activity;
    }

    public PrayerTimeFragment getFragment() {
        return fragment;
    }

}
