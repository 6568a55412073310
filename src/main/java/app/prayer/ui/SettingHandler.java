/*
 * Applies setting changes to whichever settings fragment it was built with, driven by message
 * codes. Code 0 saves through the controller, codes 1 and 11 fill subtitles with labels or
 * recommended values, codes 2, 3 and 5 to 7 open a picker, and code 4 opens the adjustment
 * activity. Code 8 pushes times to the wearable and widgets and then saves again, code 9 dismisses
 * the picker, and code 10 stores the auto setting flag. The dialogShowing flag lets only one
 * picker open until hideDialog clears it. The auto setting flag and the custom calculation method
 * 7 together decide which layouts are enabled and whether the manual or the recommended subtitles
 * are shown.
 */
package app.prayer.ui;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.samsung.msci.aceh.R;
import com.samsung.msci.aceh.features.prayertime.data.utils.PrefsUtils;
import com.samsung.msci.aceh.features.prayertime.data.utils.AppContainer;
import com.samsung.msci.aceh.features.prayertime.data.utils.PrayerTimeAlarmDialog;
import com.samsung.msci.aceh.features.prayertime.presentation.prayertime.PrayerTimeSettingAdjustmentActivity;
import com.samsung.msci.aceh.features.prayertime.presentation.prayertime.PrayerTimeSettingAdjustmentFragment;
import com.samsung.msci.aceh.features.prayertime.presentation.prayertime.PrayerTimeSettingFragment;

import logging.Logger;

import app.common.util.WearableSender;

import app.widget2.WidgetUtils;

import java.util.Arrays;

public class SettingHandler extends Handler {
    /**
     * Set when a picker opens and cleared only in hideDialog, reached through codes 8 and 9; while
     * it is set, showSettingDialog ignores new requests.
     */
    private boolean dialogShowing = false;
    /**
     * The constructor sets at most one of these two fragments, and neither for any other fragment
     * type.
     */
    private PrayerTimeSettingAdjustmentFragment adjustmentFragment = null;
    private PrayerTimeSettingFragment settingFragment = null;
    private FragmentActivity activity = null;

    /**
     * The activity is captured here, so it is null if the fragment is not attached yet; the
     * PrefsUtils reads and the adjustment activity launch all use it.
     */
    public SettingHandler(Fragment fragment) {
        if (fragment instanceof PrayerTimeSettingFragment) {
            this.settingFragment = (PrayerTimeSettingFragment) fragment;
        } else if (fragment instanceof PrayerTimeSettingAdjustmentFragment) {
            this.adjustmentFragment = (PrayerTimeSettingAdjustmentFragment) fragment;
        }
        this.activity = fragment.getActivity();
    }

    private void hideDialog() {
        Logger.debug("hideDialog()", this);

        // The setting fragment's dialog is checked first; since only one fragment is ever set,
        // just one branch can apply.
        if (getSettingFragment() != null && getSettingFragment().getDialog() != null) {
            getSettingFragment().getDialog().dismiss();
        } else if (getAdjustmentFragment() != null && getAdjustmentFragment().getDialog() != null) {
            getAdjustmentFragment().getDialog().dismiss();
        }

        // Cleared even when no dialog was found, so the next picker request can open.
        dialogShowing = false;
    }

    private void init() {
        Logger.debug("init()", this);
        // Code 0 works only when this handler wraps a setting fragment, since settingFragment is
        // dereferenced.
        getSettingFragment().getController().saveSettings();
    }

    // valueMenus holds the calculation method, the juristic method and then the minute adjustments
    private void updateMenuValue(int[] valueMenus) {
        // For example {3, 1, 2, 0, 0, 0, 2} shows the labels for calculation method 3 and juristic
        // method 1, plus "2, 0, 0, 0, 2" for the minutes; the labels come from the controller's
        // lookups.
        settingFragment.getRecommendedCalculationSubtitle().setText(getSettingFragment().getController().getCalcMethodName(valueMenus[0]));
        settingFragment.getRecommendedJuristicSubtitle().setText(getSettingFragment().getController().getJuristicName(valueMenus[1]));
        settingFragment.getRecommendedMinuteSubtitle().setText(getSettingFragment().getController().joinAdjustments(Arrays.copyOfRange(valueMenus, 2, valueMenus.length)));

        // The switch and the layout states are then synced to the stored auto_setting flag, so a
        // recommended-values message also refreshes which controls are editable.
        boolean autoSetting = PrefsUtils.getInstance().getBoolean2(getActivity(), "auto_setting");
        settingFragment.getAutoSettingsSwitch().setChecked(autoSetting);
        setAutoSettingEnabled(autoSetting);


    }

    private void postSave() {
        Logger.debug("postSave()", this);

        // Wearable and widgets are refreshed first, then the dialog is closed and dialogShowing
        // reset before the controller saves and re-reports the settings.
        WearableSender.sendPrayerTimes(activity);
        WidgetUtils.refreshWidgets(activity);


        hideDialog();
        getSettingFragment().getController().saveSettings();
    }


    private void showSettingDialog(int type, int selectedValue, String[] menuList, int titleRef, int subtitleRef){
        Logger.debug("showSettingDialog()", this);

        // A request that arrives while a picker is up is dropped, not queued.
        if (!dialogShowing) {
            dialogShowing = true;
            // The dialog is stored in the wrapped fragment so that hideDialog can dismiss it
            // later.
            if (getSettingFragment() != null) {
                PrayerTimeAlarmDialog dialog = new PrayerTimeAlarmDialog(getSettingFragment(), type, titleRef, subtitleRef, selectedValue, null, menuList);
                getSettingFragment().setDialog(dialog);

                getSettingFragment().getDialog().show();
            } else if (getAdjustmentFragment() != null) {
                PrayerTimeAlarmDialog dialog = new PrayerTimeAlarmDialog(getAdjustmentFragment(), type, titleRef, subtitleRef, selectedValue, null, menuList);
                getAdjustmentFragment().setDialog(dialog);

                getAdjustmentFragment().getDialog().show();
            }

        }


    }

    private void saveAutoSetting(boolean value) {

        // The flag is stored before the wearable and widgets are refreshed, then applied to the
        // layouts.
        PrefsUtils.getInstance().putBoolean2(getActivity(), "auto_setting", value);
        WearableSender.sendPrayerTimes(activity);
        WidgetUtils.refreshWidgets(activity);

        setAutoSettingEnabled(value);
    }

    private void setAutoSettingEnabled(boolean value) {
        // The raw stored cal_method is read; 7 marks custom calculation, which keeps the juristic
        // layout disabled even with auto setting off.
        int calcMethod = PrefsUtils.getInstance().getInt2(getActivity(), "cal_method");

        boolean isCustomCalculation = false;
        if (calcMethod == 7) {
            isCustomCalculation = true;
        }
        // With auto setting on, all three layouts are disabled and the recommended subtitles
        // replace the manual ones; with it off and method 7, only the juristic layout stays
        // disabled.
        settingFragment.getCalculationLayout().setEnabled(!value);
        settingFragment.getMinuteLayout().setEnabled(!value);
        settingFragment.getJuristicLayout().setEnabled(!value && !isCustomCalculation);


        settingFragment.getCalculationSubtitle().setVisibility(value ? View.GONE : View.VISIBLE);
        settingFragment.getJuristicSubtitle().setVisibility(value ? View.GONE : View.VISIBLE);
        settingFragment.getMinuteSubtitle().setVisibility(value ? View.GONE : View.VISIBLE);


        settingFragment.getRecommendedCalculationSubtitle().setVisibility(value ? View.VISIBLE : View.GONE);
        settingFragment.getRecommendedJuristicSubtitle().setVisibility(value ? View.VISIBLE : View.GONE);
        settingFragment.getRecommendedMinuteSubtitle().setVisibility(value ? View.VISIBLE : View.GONE);

    }

    private void updateMenuValues(String[] menuNames) {
        Logger.debug("updateMenuValue()", this);

        boolean autoSetting = PrefsUtils.getInstance().getBoolean2(getActivity(), "auto_setting");
        boolean isCustomCalculation = false;
        // Custom calculation is detected by comparing the shown label with the label of method 7,
        // ignoring case, since this path receives only label text.
        if (menuNames[0].equalsIgnoreCase(settingFragment.getController().getCalcMethodName(7))) {
            isCustomCalculation = true;
        }

        settingFragment.getJuristicLayout().setEnabled(!autoSetting && !isCustomCalculation);

        // menuNames needs six labels in the order SettingMessenger.saveSettings builds them:
        // calculation, juristic, minutes, time format, daylight saving, adzan.
        getSettingFragment().getCalculationSubtitle().setText(menuNames[0]);
        getSettingFragment().getJuristicSubtitle().setText(menuNames[1]);
        getSettingFragment().getMinuteSubtitle().setText(menuNames[2]);
        getSettingFragment().getTimeFormatSubtitle().setText(menuNames[3]);
        getSettingFragment().getDaylightSubtitle().setText(menuNames[4]);
        getSettingFragment().getAdzanSubtitle().setText(menuNames[5]);

    }

    public FragmentActivity getActivity() {
        return activity;
    }


    public PrayerTimeSettingAdjustmentFragment getAdjustmentFragment() {
        return adjustmentFragment;
    }

    public PrayerTimeSettingFragment getSettingFragment() {
        return settingFragment;
    }

    @Override
    public void handleMessage(Message msg) {
        // Codes 2, 3, 5, 6 and 7 carry the menu strings in obj and the current choice in arg1, and
        // map to dialog types 0, 1, 3, 4 and 5.
        switch (msg.what) {
            case 0:
                init();
                break;

            case 1:
                String[] menus = (String[]) msg.obj;
                updateMenuValues(menus);
                break;

            case 2:

                String[] calcMethods = (String[]) msg.obj;
                int selectedCalcMethod = msg.arg1;
                showSettingDialog(0, selectedCalcMethod, calcMethods, R.string.prayertime_setting_title_calculation_method, R.string.prayertime_setting_subtitle);
                break;

            case 3:

                String[] juristicMethods = (String[]) msg.obj;
                int selectedJuristicaMethod = msg.arg1;
                showSettingDialog(1, selectedJuristicaMethod, juristicMethods, R.string.juristic_method, R.string.prayertime_setting_subtitle_juristic);

                break;
            case 4:

                // Code 4 opens the adjustment screen and ignores any obj sent with it.
                Intent intent = AppContainer.getSharedInstance().createIntentFor(getActivity(), PrayerTimeSettingAdjustmentActivity.class);

                getActivity().startActivity(intent);

                break;

            case 5:

                String[] timeFormatMenu = (String[]) msg.obj;
                int selectedTimeFormat = msg.arg1;
                showSettingDialog(3, selectedTimeFormat, timeFormatMenu, R.string.prayertime_setting_title_time_format, R.string.prayertime_setting_subtitle);

                break;
            case 6:
                String[] azanMenu = (String[]) msg.obj;
                int selectedAzan = msg.arg1;
                showSettingDialog(4, selectedAzan, azanMenu, R.string.azan, R.string.prayertime_setting_subtitle);
                break;
            case 7:
                String[] daylightSavingMenu = (String[]) msg.obj;
                int selectedDaylight = msg.arg1;
                showSettingDialog(5, selectedDaylight, daylightSavingMenu, R.string.prayertime_setting_title_daylight_saving_time, R.string.prayertime_setting_subtitle_daylight_saving);
                break;

            case 8:
                postSave();
                break;
            case 9:
                hideDialog();
                break;
            case 10:
                // A null obj throws NullPointerException on unboxing.
                boolean value = (Boolean) msg.obj;
                saveAutoSetting(value);
                break;
            case 11:
                // Code 11 is the code SettingMessenger uses for the recommended settings array.
                int[] settings = (int[]) msg.obj;
                updateMenuValue(settings);
                break;

        }
    }
}
