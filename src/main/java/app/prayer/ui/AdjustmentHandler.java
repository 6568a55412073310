/*
 * Turns message codes from the prayer time adjustment screen into UI work on the thread of the
 * Looper this Handler was built on. Code 0 asks the fragment's adjustment controller to send all
 * adjustments, and code 1 writes the five minute offsets into the prayer subtitles. Codes 2 to 6
 * open a picker dialog for one prayer, and code 7 pushes prayer times to the wearable and widgets
 * before resending the adjustments. The fragment and activity are captured once in the constructor
 * and shared by every step, and the single open dialog is held by the fragment.
 */
package app.prayer.ui;

import android.os.Handler;
import android.os.Message;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.samsung.msci.aceh.R;
import com.samsung.msci.aceh.features.prayertime.data.utils.PrayerTimeAlarmDialog;
import com.samsung.msci.aceh.features.prayertime.presentation.prayertime.PrayerTimeSettingAdjustmentFragment;

import logging.Logger;

import app.common.util.WearableSender;

import app.widget2.WidgetUtils;

public class AdjustmentHandler extends Handler {
    private FragmentActivity activity = null;
    private PrayerTimeSettingAdjustmentFragment fragment = null;

    /**
     * fragment stays null for any other fragment type, which makes hideDialog and
     * showSettingDialog do nothing; the activity is read now, so it is null if the fragment is not
     * yet attached.
     */
    public AdjustmentHandler(Fragment fragment) {
        if (fragment instanceof PrayerTimeSettingAdjustmentFragment) {
            this.fragment = (PrayerTimeSettingAdjustmentFragment) fragment;
        }
        this.activity = fragment.getActivity();
    }

    public static AdjustmentHandler forFragment(Fragment f1) {
        return new AdjustmentHandler(f1);
    }

    private void hideDialog() {
        Logger.debug("hideDialog()", this);

        if (getFragment() != null && getFragment().getDialog() != null) {
            getFragment().getDialog().dismiss();

        }
    }

    private void init() {
        Logger.debug("init()", this);
        getFragment().getAdjustmentController().sendAllAdjustments();
    }

    private void postSave() {
        Logger.debug("postSave()", this);

        // The wearable and widgets get the new times first; the open picker is then closed before
        // the controller resends the adjustments.
        WearableSender.sendPrayerTimes(activity);
        WidgetUtils.refreshWidgets(activity);

        hideDialog();
        getFragment().getAdjustmentController().sendAllAdjustments();
    }

    private void showSettingDialog(int type, int selectedValue, int titleRef, int subtitleRef) {
        Logger.debug("showSettingDialog()", this);
        // Dismissing first keeps at most one picker open; the new dialog replaces the old one in
        // the fragment, so a later hideDialog reaches it.
        hideDialog();
        if (getFragment() != null) {

            // Title and subtitle get the same string resource, and type is one of 21 to 25, chosen
            // per prayer in handleMessage.
            PrayerTimeAlarmDialog dialog = new PrayerTimeAlarmDialog(getFragment(), type, titleRef,
                    subtitleRef, selectedValue, null, null);
            getFragment().setDialog(dialog);

            getFragment().getDialog().show();

        }
    }


    private void updateMenuValue(int[] menuNames) {
        Logger.debug("updateMenuValue()", this);

        // menuNames needs at least five minute values in the order Fajr, Dhuhr, Asr, Magrib, Isha,
        // the order SettingMessenger.getAdjustments builds; for example {2, 0, 1, 3, 2} shows "2
        // menit" under Fajr and "0 menit" under Dhuhr.
        getFragment().getFajrSubtitle().setText(menuNames[0] + " menit");
        getFragment().getDhuhrSubtitle().setText(menuNames[1] + " menit");
        getFragment().getAsrSubtitle().setText(menuNames[2] + " menit");
        getFragment().getMagribSubtitle().setText(menuNames[3] + " menit");
        getFragment().getIshaSubtitle().setText(menuNames[4] + " menit");

    }

    public PrayerTimeSettingAdjustmentFragment getFragment() {
        return fragment;
    }

    @Override
    public void handleMessage(Message msg) {
        // obj must be an int[] for code 1 and a boxed Integer for codes 2 to 6, or the cast throws
        // ClassCastException; unknown codes are ignored.
        switch (msg.what) {
            case 0:
                init();
                break;

            case 1:

                int[] menuMinutes = (int[]) msg.obj;
                updateMenuValue(menuMinutes);
                break;

            case 2:
                int selectedFajrValue = (Integer) msg.obj;
                showSettingDialog(21, selectedFajrValue, R.string.fajr_time, R.string.fajr_time);
                break;
            case 3:
                int selectedDhuhrValue = (Integer) msg.obj;
                showSettingDialog(22, selectedDhuhrValue, R.string.dhuhr_time, R.string.dhuhr_time);
                break;

            case 4:
                int selectedAsrValue = (Integer) msg.obj;
                showSettingDialog(23, selectedAsrValue, R.string.asr_time, R.string.asr_time);
                break;
            case 5:
                int selectedMagribValue = (Integer) msg.obj;
                showSettingDialog(24, selectedMagribValue, R.string.magrib_time, R.string.magrib_time);
                break;

            case 6:
                int selectedIshaValue = (Integer) msg.obj;
                showSettingDialog(25, selectedIshaValue, R.string.isha_time, R.string.isha_time);
                break;
            case 7:

                postSave();

                break;
        }
    }
}
