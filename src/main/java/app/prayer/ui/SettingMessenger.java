/*
 * Connects the stored prayer time settings with the screen. Each setter writes one key and then
 * posts code 8, each getter reads one key, and each name lookup maps a stored number to a label
 * from a string array resource. saveSettings gathers all six labels, logs them as one analytics
 * event and posts them as code 1, while initSettings posts code 0 followed by the recommended
 * values as code 11. The calculation method is normalized both when written and when read, so
 * callers see 7 in place of 2, 5 or 8.
 */
package app.prayer.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.samsung.msci.aceh.R;
import com.samsung.msci.aceh.features.prayertime.data.utils.PrefsUtils;

import logging.Logger;

import app.analytics.AnalyticsLogger;

import java.util.HashMap;

/**
 * Reads and writes prayer time settings through PrefsUtils and reports each change to the
 * handler as a Message. Every send is skipped when the handler is null. Codes sent: 0 init, 1 menu
 * labels, 8 after a setting is stored, 9 dismiss, 10 auto setting, 11 recommended values.
 * showSettingDialog4 sends the dialog type itself.
 */
public class SettingMessenger {
    /**
     * Serves as the Context for every PrefsUtils read and write and for the menu resources.
     */
    private Activity activity;
    /**
     * May be null, in which case values are still stored but no message is sent.
     */
    private Handler handler;

    public SettingMessenger(Handler handler, Activity activity) {
        this.handler = handler;
        this.activity = activity;
    }

    private static PrefsUtils getSettingsStore() {
        return PrefsUtils.getInstance();
    }

    // Calculation methods 2, 5 and 8 are treated as method 7.
    private static int normalizeCalcMethod(int raw) {
        switch (raw) {
            case 2:
            case 5:
            case 8: {
                return 7;
            }
            default:
                return raw;
        }
    }

    /**
     * Index 1 is used as the juristic method by setCalcMethod, and SettingHandler.updateMenuValue
     * reads index 0 as the calculation method and index 2 onward as minutes.
     */
    public static int[] getRecommendedSettings(Context context) {
        return context.getResources().getIntArray(R.array.recommended_prayertime_settings);
    }

    private void sendRecommendedSettings() {
        int[] result = SettingMessenger.getRecommendedSettings(activity);

        Message msg = new Message();
        msg.what = 11;
        msg.obj = result;
        if (getHandler() != null) {
            getHandler().sendMessage(msg);
        }
    }

    public static int readCalcMethod(Context context) {
        // Reading normalizes too, so a stored 2, 5 or 8 reads back as 7.
        return SettingMessenger.normalizeCalcMethod(SettingMessenger.getSettingsStore().getInt2(context, "cal_method"));
    }

    public void setAdzanType(int selected) {
        // The adzan type is stored as given, with no normalization.
        getSettingsStore().putInt2(getActivity(), "adzan_type", selected);
        Message msg = new Message();
        msg.what = 8;

        if (getHandler() != null) {
            getHandler().sendMessage(msg);
        }
    }

    public void setCalcMethod(int selected) {
        // For example, selecting 5 stores 7 and then, through setJuristicMethod, stores the
        // recommended juristic value and posts code 8; any other method posts code 8 below, so
        // each call sends exactly one code 8.
        getSettingsStore().putInt2(getActivity(), "cal_method", SettingMessenger.normalizeCalcMethod(selected));
        if (SettingMessenger.normalizeCalcMethod(selected) == 7) {
            // Method 7 also resets the juristic method to the recommended one
            setJuristicMethod(SettingMessenger.getRecommendedSettings(activity)[1]);
        } else {
            Message msg = new Message();
            msg.what = 8;

            if (getHandler() != null) {
                getHandler().sendMessage(msg);
            }
        }

    }

    public void setDaylightSaving(int selected) {
        getSettingsStore().putInt2(getActivity(), "daylight_saving", selected);
        Message msg = new Message();
        msg.what = 8;

        if (getHandler() != null) {
            getHandler().sendMessage(msg);
        }
    }

    /**
     * Also reached from setCalcMethod whenever the method normalizes to 7.
     */
    public void setJuristicMethod(int selected) {
        getSettingsStore().putInt2(getActivity(), "juristic_method", selected);
        Message msg = new Message();
        msg.what = 8;

        if (getHandler() != null) {
            getHandler().sendMessage(msg);
        }
    }

    public void setTimeFormat(int selected) {
        getSettingsStore().putInt2(getActivity(), "timeformat", selected);
        Message msg = new Message();
        msg.what = 8;

        if (getHandler() != null) {
            getHandler().sendMessage(msg);
        }

    }

    /**
     * type becomes msg.what, so it must be one of the handler codes 2 to 7. Types 2, 3, 5, 6 and 7
     * send a menu array in obj and the current choice in arg1, and type 4 sends only the five
     * adjustments as an int array. Any other type sends a message with a null obj and arg1 0.
     */
    public void showSettingDialog4(int type) {
        Logger.debug("showSettingDialog()", this);

        Message msg = new Message();
        String[] menuNames;
        switch (type) {
            case 2:
                menuNames = getCalculationMethodMenu();
                msg.arg1 = getCalcMethod();

                msg.obj = menuNames;

                break;
            case 3:
                menuNames = getJuristicMenu();
                msg.arg1 = getJuristicMethod();

                msg.obj = menuNames;
                break;
            case 5:
                menuNames = getTimeFormatMenu();
                msg.arg1 = getTimeFormat();
                msg.obj = menuNames;
                break;
            case 7:
                menuNames = getDaylightSavingMenu();
                msg.arg1 = getDaylightSaving();
                msg.obj = menuNames;
                break;
            case 6:
                menuNames = getAzanMenu();
                msg.arg1 = getAzanType();
                msg.obj = menuNames;
                break;
            case 4:
                int[] menuMinutes = getAdjustments();
                msg.obj = menuMinutes;
                break;
        }
        msg.what = type;

        if (getHandler() != null) {
            getHandler().sendMessage(msg);
        }
    }

    /**
     * Nothing is stored here; writing the flag is left to whatever handles code 10, which
     * SettingHandler does in saveAutoSetting.
     */
    public void setAutoSetting(boolean enabled) {
        Message msg = new Message();
        msg.what = 10;
        msg.obj = enabled;
        if (getHandler() != null) {
            getHandler().sendMessage(msg);
        }
    }

    public void dismissDialog4() {
        Logger.debug("dismissDialog()", this);

        Message msg = new Message();
        msg.what = 9;
        if (getHandler() != null) {
            getHandler().sendMessage(msg);
        }
    }

    public Activity getActivity() {
        return activity;
    }

    public Handler getHandler() {
        return handler;
    }

    public String[] getAzanMenu() {
        String[] menuNames = getActivity().getResources().getStringArray(R.array.prayertime_setting_menu_azan);

        return menuNames;
    }

    public String[] getCalculationMethodMenu() {
        String[] menuNames = getActivity().getResources().getStringArray(R.array.prayertime_setting_menu_calculation_method);

        return menuNames;
    }

    public String[] getDaylightSavingMenu() {
        String[] menuNames = getActivity().getResources().getStringArray(R.array.prayertime_setting_menu_daylight_saving_time);

        return menuNames;
    }

    public String[] getJuristicMenu() {
        String[] menuNames = getActivity().getResources().getStringArray(R.array.prayertime_setting_menu_juristic_method);

        return menuNames;
    }

    public String[] getTimeFormatMenu() {
        String[] menuNames = getActivity().getResources().getStringArray(R.array.prayertime_setting_menu_time_format);

        return menuNames;
    }

    public void saveSettings() {
        // Labels come from the current stored values, and a value with no matching menu entry
        // gives an empty label. The array order here is the order that handlers of code 1 read,
        // while the analytics map takes the same labels under fixed keys.
        String[] menuNames = new String[6];
        menuNames[0] = getCalcMethodName(getCalcMethod());
        menuNames[1] = getJuristicName(getJuristicMethod());
        menuNames[2] = joinAdjustments(getAdjustments());
        menuNames[3] = getTimeFormatName(getTimeFormat());
        menuNames[4] = getDaylightSavingName(getDaylightSaving());
        menuNames[5] = getAzanName(getAzanType());

        HashMap<String, String> hashMap = new HashMap();
        hashMap.put("CALCULATION_METHOD", menuNames[0]);
        hashMap.put("JURISTIC_METHOD", menuNames[1]);
        hashMap.put("MANUAL_ADJUSTMENT", menuNames[2]);
        hashMap.put("FORMAT_TIME", menuNames[3]);
        hashMap.put("ADZAN_SOUND", menuNames[5]);
        hashMap.put("DAYLIGHT_SAVING_TIME", menuNames[4]);

        AnalyticsLogger.logEventWithParameters("SHOLAT_GLOBAL_SETTING", getActivity().getApplicationContext(), hashMap);
        Message msg = new Message();
        msg.what = 1;
        msg.obj = menuNames;
        if (getHandler() != null) {
            getHandler().sendMessage(msg);
        }
    }

    public void initSettings() {
        Logger.debug("initPrayerTimeSetting()", this);

        Message msg = new Message();
        msg.what = 0;

        // Messages to one Handler are delivered in send order, so code 0 is handled before the
        // code 11 posted next.
        if (getHandler() != null) {
            getHandler().sendMessage(msg);
        }

        // send recommended
        sendRecommendedSettings();
    }

    public String getAzanName(int azanType) {
        return findMenuLabel(azanType, getAzanMenu());
    }

    public int getAzanType() {
        return SettingMessenger.getSettingsStore().getInt2(getActivity(), "adzan_type");
    }

    public String getCalcMethodName(int calcMethod) {
        return findMenuLabel(calcMethod, getCalculationMethodMenu());
    }

    public int getCalcMethod() {
        return SettingMessenger.readCalcMethod(getActivity());
    }

    public String getDaylightSavingName(int daylight) {
        return findMenuLabel(daylight, getDaylightSavingMenu());
    }

    public int getDaylightSaving() {
        return SettingMessenger.getSettingsStore().getInt2(getActivity(), "daylight_saving");
    }

    public String getJuristicName(int juristicMethod) {
        return findMenuLabel(juristicMethod, getJuristicMenu());
    }

    public int getJuristicMethod() {
        return SettingMessenger.getSettingsStore().getInt2(getActivity(), "juristic_method");
    }

    // Menu entries have the form "<value>;<label>".
    public String findMenuLabel(int index, String[] menu) {
        // Each entry is split on ';', and the first entry whose part before it equals the index
        // wins, returning the part after it. Entries without ';' are skipped, and no match returns
        // an empty string. For example, index 1 with {"0;X", "1;Y"} returns "Y"; any fields after
        // a second ';' are dropped.
        String value = "";
        String item;
        for (int loop = 0; loop < menu.length; loop++) {
            item = menu[loop];
            String[] split = item.split(";");
            if (split != null && split.length > 1 && String.valueOf(index).equals(split[0])) {
                value = split[1];
                break;
            }

        }
        return value;
    }

    public String joinAdjustments(int[] adjustments) {
        // Joins with ", " and no trailing separator, so {2, 0, -1, 3, 2} gives "2, 0, -1, 3, 2";
        // an empty array gives an empty string.
        StringBuilder builder = new StringBuilder("");

        for (int val : adjustments) {
            if (builder.length() > 0) {
                builder.append(", ");
            }

            builder.append(String.valueOf(val));
        }

        return builder.toString();
    }

    public int[] getAdjustments() {
        // Always five values in prayer order Fajr, Dhuhr, Asr, Magrib, Isha, the order in which
        // AdjustmentHandler fills its subtitles.
        int[] adjust = new int[5];
        PrefsUtils store = SettingMessenger.getSettingsStore();

        adjust[0] = store.getInt2(getActivity(), "adjustment_fajr");
        adjust[1] = store.getInt2(getActivity(), "adjustment_dhuhr");
        adjust[2] = store.getInt2(getActivity(), "adjustment_asr");
        adjust[3] = store.getInt2(getActivity(), "adjustment_magrib");
        adjust[4] = store.getInt2(getActivity(), "adjustment_isha");

        return adjust;
    }

    public String getTimeFormatName(int timeFormat) {
        return findMenuLabel(timeFormat, getTimeFormatMenu());
    }

    public int getTimeFormat() {
        return SettingMessenger.getSettingsStore().getInt2(getActivity(), "timeformat");
    }

}
