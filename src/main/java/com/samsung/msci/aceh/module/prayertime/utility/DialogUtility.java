/*
 * Builds the prayer-time module's dialogs: single-choice setting lists, an adhan sound picker that
 * previews audio, a five-prayer time adjustment panel, and per-prayer alarm and reminder lists.
 * Each constructor inflates a layout, wires its click, key and cancel callbacks, and stores the
 * resulting Dialog in the static myDialog field, which show() and dismiss() then act on. Setting
 * callbacks report to the PrayerTimeSettingController of a PrayerTimeSettingFragment, while alarm
 * callbacks use the PrayerTimeController of a PrayerTimeFragment, so the fragment passed in must
 * be of the matching type. During adhan preview a phone-state listener is registered, and a
 * ringing or answered call stops the sound and closes the dialog through the controller.
 */
package com.samsung.msci.aceh.module.prayertime.utility;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.samsung.islamicservicessdk.Logger;
import com.samsung.msci.aceh.module.prayertime.R;
import com.samsung.msci.aceh.module.prayertime.controller.PrayerTimeController;
import com.samsung.msci.aceh.module.prayertime.controller.PrayerTimeSettingController;
import com.samsung.msci.aceh.module.prayertime.model.PrayerTime;
import com.samsung.msci.aceh.module.prayertime.model.PrayerTime.PrayerType;
import com.samsung.msci.aceh.module.prayertime.view.CustomListPrayerTimeAlarmAdapter;
import com.samsung.msci.aceh.module.prayertime.view.CustomListPrayerTimeReminderAdapter;
import com.samsung.msci.aceh.module.prayertime.view.CustomListPrayerTimeSettingItemAdapter;
import com.samsung.msci.aceh.module.prayertime.view.PrayerTimeFragment;
import com.samsung.msci.aceh.module.prayertime.view.PrayerTimeSettingFragment;
import com.samsung.msci.aceh.module.prayertime.view.ui.NumberPickerView;
import com.samsung.msci.aceh.module.prayertime.view.ui.PrayerTimeCustomButton;

import java.util.Calendar;

/**
 * Extends AlertDialog but mostly shows a separate Dialog held in myDialog; the AlertDialog itself
 * is shown only when myDialog is null. It receives call-state callbacks so adhan playback can
 * react to phone calls.
 */
public class DialogUtility extends AlertDialog implements PhoneStateUtility.PhoneStateUtilityListener {

    /**
     * Static, so it is shared by every instance: each constructor that builds a dialog overwrites
     * it, and dismiss() sets it back to null. Several callbacks check it for null to tell whether
     * a dialog is still open.
     */
    public static Dialog myDialog;
    /**
     * The adhan preview player; a new one is created for each selection, and the previous one is
     * stopped and released before it is replaced.
     */
    private MediaPlayer azanPlayer;
    private Activity activity;
    private Fragment fragment;
    /**
     * Stays null until the first adhan preview starts, so the phone listener start and stop
     * methods do nothing before then.
     */
    private TelephonyManager telephonyManager = null;
    /**
     * An alarm list has 4 rows, or 3 for Imsak and Syuruq; a reminder list always has 4. The texts
     * passed to an alarm dialog must therefore hold at least 8 entries, or 7 for those two
     * prayers.
     */
    private static final int MAX_ALARM_COUNT = 4;
    private static final int MAX_ALARM_COUNT_MINI = 3;
    private static final int MAX_REMINDER_COUNT = 4;
    /**
     * Action codes chosen by the caller: 0 to 5 select a setting dialog, and 6 to 12 select the
     * alarm dialog of one prayer.
     */
    public static final int ACTION_DIALOG_SETTING_CALCULATION = 0;
    public static final int ACTION_DIALOG_SETTING_JURISTIC = 1;
    public static final int ACTION_DIALOG_SETTING_PRAYERTIME_ADJUSTMENT = 2;
    public static final int ACTION_DIALOG_SETTING_TIME_FORMAT = 3;
    public static final int ACTION_DIALOG_SETTING_AZAN = 4;
    public static final int ACTION_DIALOG_SETTING_DAYLIGHT = 5;
    public static final int ACTION_DIALOG_ALARM_FAJR = 6;
    public static final int ACTION_DIALOG_ALARM_DHUHR = 7;
    public static final int ACTION_DIALOG_ALARM_ASR = 8;
    public static final int ACTION_DIALOG_ALARM_MAGRIB = 9;
    public static final int ACTION_DIALOG_ALARM_ISHA = 10;
    public static final int ACTION_DIALOG_ALARM_SYURUQ = 11;
    public static final int ACTION_DIALOG_ALARM_IMSAK = 12;

    /**
     * Shared by the cancel buttons of the setting dialogs. It stops any preview directly and asks
     * the setting controller to close the dialog, but only while a dialog is still recorded in
     * myDialog.
     */
    private final android.view.View.OnClickListener viewDismissClickListener = new android.view.View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (myDialog != null) {
                if (azanPlayer != null) {
                    azanPlayer.stop();
                }
                ((PrayerTimeSettingFragment) getFragment()).getController().dismissDialog();
            }
        }
    };

    /**
     * Wraps an arbitrary view in a themed Dialog. A single flag controls both cancelling with the
     * back key and cancelling by a touch outside the dialog. No fragment is recorded here.
     */
    public DialogUtility(Activity activity, View view, boolean isDismissable) {
        super(activity, R.style.CustomPrayerTimeDialogTheme);
        this.activity = activity;
        myDialog = new Dialog(getActivity(), R.style.CustomPrayerTimeDialogTheme);
        myDialog.setCancelable(isDismissable);
        myDialog.setCanceledOnTouchOutside(isDismissable);
        myDialog.setContentView(view);
    }

    /**
     * Builds a single-choice dialog chosen by actionDialog, with selectedValue as the row marked
     * at first. An action code that matches no branch builds nothing and leaves myDialog as it
     * already was.
     */
    public DialogUtility(Fragment fragment, int actionDialog, int resTitle, int resSubtitle, final int selectedValue, AdapterView.OnItemClickListener onItemClickListener, String[] listItemTexts) {
        super(fragment.getActivity());
        activity = fragment.getActivity();
        this.fragment = fragment;

        // Adhan picker: tapping a row loads and previews that sound, and the OK button saves the
        // choice.
        if (actionDialog == ACTION_DIALOG_SETTING_AZAN) {


            LayoutInflater inflater = this.getActivity().getLayoutInflater();
            View viewDialog = inflater.inflate(R.layout.custom_dialog_prayertime_setting, null);

            // Captured as a final local so the anonymous listeners below can use it.
            final Activity context = activity;

            TextView tvTitle = (TextView) viewDialog.findViewById(R.id.tv_custom_dialog_title);
            tvTitle.setText(resTitle);

            TextView tvSettingSubtitle = (TextView) viewDialog.findViewById(R.id.tv_custom_dialog_subtitle);
            tvSettingSubtitle.setVisibility(View.GONE);

            PrayerTimeCustomButton btCancel = (PrayerTimeCustomButton) viewDialog.findViewById(R.id.bt_custom_dialog_cancel);
            btCancel.setOnClickListener(viewDismissClickListener);

            ListView listView = (ListView) viewDialog.findViewById(R.id.lv_custom_dialog);
            // The adapter marks the row for selectedValue and keeps track of the last selected
            // position that OK later saves.
            final CustomListPrayerTimeSettingItemAdapter adapter = new CustomListPrayerTimeSettingItemAdapter(getActivity(), listItemTexts, true, selectedValue);
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

                    // Positions 0, 1 and 2 each load a different raw adhan resource. Any other
                    // position loads nothing new.
                    switch (position) {
                        case 0:
                            // Stop last playing audio
                            if(azanPlayer!= null){
                                // The old player is stopped and released before a new one is
                                // created, so two clips never overlap and the old player's
                                // resources are freed.
                                stopPlayer();
                                azanPlayer.release();
                            }

                            // Load and play adhan
                            azanPlayer = MediaPlayer.create(context, R.raw.adzan_makkah);
                            break;
                        case 1:
                            // Stop last playing audio
                            if(azanPlayer!= null){
                                stopPlayer();
                                azanPlayer.release();
                            }

                            // Load and play adhan
                            azanPlayer = MediaPlayer.create(context, R.raw.adzan_egypt);
                            break;
                        case 2:
                            // Stop last playing audio
                            if(azanPlayer!= null){
                                stopPlayer();
                                azanPlayer.release();
                            }

                            // Load and play adhan
                            azanPlayer = MediaPlayer.create(context, R.raw.adzan_medina);
                            break;
                    }

                    if (azanPlayer != null) {

                        // Play the azan sound
                        if (azanPlayer.isPlaying()) {
                            stopPlayer();
                        }
                        azanPlayer.setLooping(false);
                        // When the clip ends, stopPlayer unregisters the phone listener. The stop
                        // call inside it is skipped because the player is no longer playing.
                        azanPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                            @Override
                            public void onCompletion(MediaPlayer mp) {
                                stopPlayer();
                            }
                        });

                        // Listen to telephone state to stop and dismiss sound dialog
                        telephonyManager = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
                        startPhoneStateListener();

                        // Set sound to current volume
                        if (context != null) {
                            // The same volume level from AlarmUtility is applied to both the left
                            // and right channels.
                            float volume = AlarmUtility.getCurrentVolume(context);
                            azanPlayer.setVolume(volume, volume);
                        }
                        azanPlayer.start();
                    }


                    // Set the custom highlight colour to the list item
                    CustomListPrayerTimeSettingItemAdapter adapter = (CustomListPrayerTimeSettingItemAdapter) parent.getAdapter();

                    //  Reset the last selected position to default background colour and set new selected position
                    int idInList = (adapter.getLastSelectedPosition()) + 321;
                    try {
                        View prevSelectedView = parent.findViewById(idInList);
                        if (prevSelectedView != null) {
                            prevSelectedView.setBackgroundColor(activity.getResources().getColor(CustomListPrayerTimeSettingItemAdapter.UNSELECTED_BACKGROUND_COLOR));
                            prevSelectedView.setSelected(false);
                            TextView textView = (TextView) prevSelectedView.findViewById(R.id.tv_customlist_item_text);
                            if (textView != null) {
                                textView.setSelected(false);
                            }
                        }
                    } catch (Exception e) {
                        Log.e("DialogUtility", e.getMessage());
                    }

                    // The adapter records the new position first, so OK saves it. The new row is
                    // then found with the same offset (position 1 gives id 322) and highlighted.
                    adapter.setSelectedPosition(position);

                    View selectedView = parent.findViewById(position + 321);
                    if (selectedView != null) {
                        selectedView.setBackgroundColor(activity.getResources().getColor(CustomListPrayerTimeSettingItemAdapter.SELECTED_BACKGROUND_COLOR));
                        selectedView.setSelected(true);
                        TextView textView = (TextView) selectedView.findViewById(R.id.tv_customlist_item_text);
                        if (textView != null) {
                            textView.setSelected(true);
                        }
                    }
                }

            });

            ((TextView) viewDialog.findViewById(R.id.tv_custom_dialog_title)).setText(resTitle);
            ((TextView) viewDialog.findViewById(R.id.tv_custom_dialog_subtitle)).setText(resSubtitle);

            PrayerTimeCustomButton btDialogCancel = (PrayerTimeCustomButton) viewDialog.findViewById(R.id.bt_custom_dialog_cancel);
            btDialogCancel.setOnClickListener(viewDismissClickListener);

            // OK stops the preview and saves the value of the adapter's last selected row. It does
            // not close the dialog itself.
            PrayerTimeCustomButton btDialogOk = (PrayerTimeCustomButton) viewDialog.findViewById(R.id.bt_custom_dialog_ok);
            btDialogOk.setVisibility(View.VISIBLE);
            btDialogOk.setOnClickListener(new android.view.View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Stop the audio again
                    if(azanPlayer!= null){
                        stopPlayer();
                    }

                    // Save the selected azan
                    if (myDialog != null) {
                        int azanValue = adapter.getItemValue(adapter.getLastSelectedPosition());
                        ((PrayerTimeSettingFragment) getFragment()).getController().saveAzan(azanValue);
                    }

                }

            });

            // This dialog is built without the custom theme and without a title bar.
            myDialog = new Dialog(getActivity());
            myDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

            // Back stops the preview and asks the controller to close the dialog. Returning false
            // lets the dialog's own back handling continue as well.
            myDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

                @Override
                public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent arg2) {

                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        // Stop the audio again
                        if(azanPlayer!= null){
                            stopPlayer();
                        }

                        ((PrayerTimeSettingFragment) getFragment()).getController().dismissDialog();
                    }
                    return false;
                }
            });

            myDialog.setContentView(viewDialog);
            // Runs when the dialog is cancelled by back or by an outside touch, so the audio never
            // keeps playing after the dialog is gone.
            myDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                @Override
                public void onCancel(DialogInterface dialog) {

                    // Stop the audio again
                    if(azanPlayer!= null){
                        stopPlayer();
                    }

                    ((PrayerTimeSettingFragment) getFragment()).getController().dismissDialog();
                }
            });
            myDialog.setCanceledOnTouchOutside(true);

        } else if (actionDialog == ACTION_DIALOG_SETTING_CALCULATION || actionDialog == ACTION_DIALOG_SETTING_JURISTIC
                || actionDialog == ACTION_DIALOG_SETTING_TIME_FORMAT || actionDialog == ACTION_DIALOG_SETTING_DAYLIGHT) {

            LayoutInflater inflater = this.getActivity().getLayoutInflater();
            View viewDialog = inflater.inflate(R.layout.custom_dialog_prayertime_setting, null);

            TextView tvTitle = (TextView) viewDialog.findViewById(R.id.tv_custom_dialog_title);
            tvTitle.setText(resTitle);

            TextView tvSettingSubtitle = (TextView) viewDialog.findViewById(R.id.tv_custom_dialog_subtitle);
            tvSettingSubtitle.setVisibility(View.GONE);

            PrayerTimeCustomButton btCancel = (PrayerTimeCustomButton) viewDialog.findViewById(R.id.bt_custom_dialog_ok);
            btCancel.setVisibility(View.GONE);

            btCancel = (PrayerTimeCustomButton) viewDialog.findViewById(R.id.bt_custom_dialog_cancel);
            btCancel.setVisibility(View.GONE);

            ListView listView = (ListView) viewDialog.findViewById(R.id.lv_custom_dialog);
            final CustomListPrayerTimeSettingItemAdapter adapter = new CustomListPrayerTimeSettingItemAdapter(getActivity(), listItemTexts, true, selectedValue, CustomListPrayerTimeSettingItemAdapter.DEFAULT_LAYOUT_RESOURCE);
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

                    // What gets saved is the adapter's value for the row, not the row position
                    // itself.
                    int savedValue = adapter.getItemValue(position);

                    PrayerTimeSettingController controller = ((PrayerTimeSettingFragment) getFragment()).getController();

                    // Only the previously selected row is reset to the unselected colour here,
                    // using the same position plus 321 id lookup.
                    int idInList = (adapter.getLastSelectedPosition()) + 321;
                    View selectedView = parent.findViewById(idInList);
                    if (selectedView != null) {
                        selectedView.setBackgroundColor(activity.getResources().getColor(CustomListPrayerTimeSettingItemAdapter.UNSELECTED_BACKGROUND_COLOR));
                    }
                    // The action code captured from the constructor decides which controller save
                    // method receives the value.
                    switch (actionDialog) {
                        case ACTION_DIALOG_SETTING_CALCULATION: {
                            controller.saveCalculationMethod(savedValue);
                            break;
                        }
                        case ACTION_DIALOG_SETTING_JURISTIC: {
                            controller.saveJuristicMethod(savedValue);
                            break;
                        }
                        case ACTION_DIALOG_SETTING_TIME_FORMAT: {
                            controller.saveTimeFormat(savedValue);
                            break;
                        }
                        case ACTION_DIALOG_SETTING_DAYLIGHT: {
                            controller.saveDaylightSaving(savedValue);
                            break;
                        }
                    }
                }

            });

            // The window background is made transparent so that only the inflated layout is
            // visible.
            myDialog = new Dialog(getActivity());
            myDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            myDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

            myDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent arg2) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        ((PrayerTimeSettingFragment) getFragment()).getController().dismissDialog();
                    }
                    return false;
                }
            });

            myDialog.setContentView(viewDialog);
            myDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                @Override
                public void onCancel(DialogInterface dialog) {
                    ((PrayerTimeSettingFragment) getFragment()).getController().dismissDialog();
                }
            });
            myDialog.setCanceledOnTouchOutside(true);

        } else if (actionDialog == ACTION_DIALOG_ALARM_FAJR) {
            showAlarmDialog(PrayerType.FAJR, listItemTexts, selectedValue);
        } else if (actionDialog == ACTION_DIALOG_ALARM_DHUHR) {
            showAlarmDialog(PrayerType.DHUHR, listItemTexts, selectedValue);
        } else if (actionDialog == ACTION_DIALOG_ALARM_ASR) {
            showAlarmDialog(PrayerType.ASR, listItemTexts, selectedValue);
        } else if (actionDialog == ACTION_DIALOG_ALARM_MAGRIB) {
            showAlarmDialog(PrayerType.MAGHRIB, listItemTexts, selectedValue);
        } else if (actionDialog == ACTION_DIALOG_ALARM_ISHA) {
            showAlarmDialog(PrayerType.ISHA, listItemTexts, selectedValue);
        } else if (actionDialog == ACTION_DIALOG_ALARM_SYURUQ) {
            showAlarmDialog(PrayerType.SYURUQ, listItemTexts, selectedValue);
        } else if (actionDialog == ACTION_DIALOG_ALARM_IMSAK) {
            showAlarmDialog(PrayerType.IMSAK, listItemTexts, selectedValue);
        }
    }

    /**
     * Multi-value variant, which only handles the prayer time adjustment code. Any other code
     * leaves myDialog unchanged.
     */
    public DialogUtility(Fragment fragment, int actionDialog, int resTitle, int resSubtitle, int[] selectedValues, AdapterView.OnItemClickListener onItemClickListener, String[] listItemTexts) {
        super(fragment.getActivity());
        activity = fragment.getActivity();
        this.fragment = fragment;
        if (actionDialog == ACTION_DIALOG_SETTING_PRAYERTIME_ADJUSTMENT) {
            LayoutInflater inflater = this.getActivity().getLayoutInflater();
            View viewDialog = inflater.inflate(R.layout.custom_dialog_prayertime_setting_adjustment, null);

            // Set title
            TextView tvTitle = (TextView) viewDialog.findViewById(R.id.tv_custom_dialog_adjustment_title);
            tvTitle.setText(resTitle);

            // Set sub-title
            TextView tvSettingSubtitle = (TextView) viewDialog.findViewById(R.id.tv_custom_dialog_adjustment_subtitle);
            tvSettingSubtitle.setText(resSubtitle);
            // The subtitle text is set but the subtitle is then hidden.
            tvSettingSubtitle.setVisibility(View.GONE);

            final NumberPickerView npvFajr = (NumberPickerView) viewDialog.findViewById(R.id.npv_item_prayertime_adjustment_fajr);
            final NumberPickerView npvDhuhr = (NumberPickerView) viewDialog.findViewById(R.id.npv_item_prayertime_adjustment_dhuhr);
            final NumberPickerView npvAsr = (NumberPickerView) viewDialog.findViewById(R.id.npv_item_prayertime_adjustment_asr);
            final NumberPickerView npvMagrib = (NumberPickerView) viewDialog.findViewById(R.id.npv_item_prayertime_adjustment_magrib);
            final NumberPickerView npvIsha = (NumberPickerView) viewDialog.findViewById(R.id.npv_item_prayertime_adjustment_isha);

            // selectedValues must hold at least five entries, in the order Fajr, Dhuhr, Asr,
            // Maghrib, Isha. A value equal to the picker minimum gives the minus button the
            // disabled background, and a value equal to the maximum does the same for plus. Only
            // the background changes here.
            npvFajr.setValue(selectedValues[0]);
            if (selectedValues[0] == npvFajr.getMinValue()) {
                npvFajr.getBtMinus().setBackgroundResource(R.drawable.prayertime_button_numberpicker_disabled);
            } else if (selectedValues[0] == npvFajr.getMaxValue()) {
                npvFajr.getBtPlus().setBackgroundResource(R.drawable.prayertime_button_numberpicker_disabled);
            }

            npvDhuhr.setValue(selectedValues[1]);
            if (selectedValues[1] == npvDhuhr.getMinValue()) {
                npvDhuhr.getBtMinus().setBackgroundResource(R.drawable.prayertime_button_numberpicker_disabled);
            } else if (selectedValues[1] == npvDhuhr.getMaxValue()) {
                npvDhuhr.getBtPlus().setBackgroundResource(R.drawable.prayertime_button_numberpicker_disabled);
            }

            npvAsr.setValue(selectedValues[2]);
            if (selectedValues[2] == npvAsr.getMinValue()) {
                npvAsr.getBtMinus().setBackgroundResource(R.drawable.prayertime_button_numberpicker_disabled);
            } else if (selectedValues[2] == npvAsr.getMaxValue()) {
                npvAsr.getBtPlus().setBackgroundResource(R.drawable.prayertime_button_numberpicker_disabled);
            }

            npvMagrib.setValue(selectedValues[3]);
            if (selectedValues[3] == npvMagrib.getMinValue()) {
                npvMagrib.getBtMinus().setBackgroundResource(R.drawable.prayertime_button_numberpicker_disabled);
            } else if (selectedValues[3] == npvMagrib.getMaxValue()) {
                npvMagrib.getBtPlus().setBackgroundResource(R.drawable.prayertime_button_numberpicker_disabled);
            }

            npvIsha.setValue(selectedValues[4]);
            if (selectedValues[4] == npvIsha.getMinValue()) {
                npvIsha.getBtMinus().setBackgroundResource(R.drawable.prayertime_button_numberpicker_disabled);
            } else if (selectedValues[4] == npvIsha.getMaxValue()) {
                npvIsha.getBtPlus().setBackgroundResource(R.drawable.prayertime_button_numberpicker_disabled);
            }

            PrayerTimeCustomButton btCancel = (PrayerTimeCustomButton) viewDialog.findViewById(R.id.bt_custom_dialog_adjustment_cancel);
            btCancel.setOnClickListener(viewDismissClickListener);

            PrayerTimeCustomButton btOk = (PrayerTimeCustomButton) viewDialog.findViewById(R.id.bt_custom_dialog_adjustment_ok);
            btOk.setOnClickListener(new android.view.View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The five picker values are collected in the same order used to fill them and
                    // passed to the controller. The dialog is not closed here.
                    int[] values = new int[5];
                    values[0] = npvFajr.getValue();
                    values[1] = npvDhuhr.getValue();
                    values[2] = npvAsr.getValue();
                    values[3] = npvMagrib.getValue();
                    values[4] = npvIsha.getValue();
                    ((PrayerTimeSettingFragment) getFragment()).getController().savePrayertimeAdjustment(values);
                }
            });

            myDialog = new Dialog(getActivity());
            myDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            myDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

            // Back asks the setting controller to close the dialog, and returning false keeps the
            // default cancel behaviour.
            myDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent arg2) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        ((PrayerTimeSettingFragment) getFragment()).getController().dismissDialog();
                    }
                    return false;
                }
            });

            myDialog.setContentView(viewDialog);
            myDialog.setCanceledOnTouchOutside(true);
            myDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                @Override
                public void onCancel(DialogInterface dialog) {
                    ((PrayerTimeSettingFragment) getFragment()).getController().dismissDialog();
                }
            });
        }
    }

    /**
     * Wraps a given view in an untitled Dialog with the default cancel behaviour, and records the
     * fragment for later callbacks.
     */
    public DialogUtility(Fragment fragment, View view) {
        super(fragment.getActivity());
        this.fragment = fragment;
        activity = fragment.getActivity();
        myDialog = new Dialog(getActivity());
        myDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        myDialog.setContentView(view);
    }

    /**********
     * GETTERS
     **************/
    public static Dialog getMyDialog() {
        return myDialog;
    }

    public MediaPlayer getAzanPlayer() {
        return azanPlayer;
    }

    public Activity getActivity() {
        return activity;
    }

    public Fragment getFragment() {
        return fragment;
    }

    public TelephonyManager getTelephonyManager() {
        return telephonyManager;
    }

    /**
     * Nothing happens when a call ends, so a stopped preview does not resume on its own.
     */
    @Override
    public void onCallStateIdle() {

    }

    /**
     * An answered call and a ringing call both stop the sound and close the dialog, only in a
     * different order.
     */
    @Override
    public void onCallStateOffhook() {
        dismissAzanSound();
        dismissAzanDialog();
    }

    @Override
    public void onCallStateRinging() {
        dismissAzanDialog();
        dismissAzanSound();
    }

    /**
     * Closes the dialog only while one is recorded, and always goes through the settings
     * controller, so the fragment must be a PrayerTimeSettingFragment.
     */
    private void dismissAzanDialog() {
        if (myDialog != null) {
            ((PrayerTimeSettingFragment) getFragment()).getController().dismissDialog();
        }
    }

    /**
     * Stops the player directly, without checking whether it is playing and without unregistering
     * the phone listener.
     */
    private void dismissAzanSound(){
        if(azanPlayer != null){
            Log.d("DEBUG", "DialogUtility dismissAzanSound()");
            azanPlayer.stop();
        }
    }


    /** Start the listener for phone state */
    public void startPhoneStateListener(){
        // Does nothing until a preview has fetched the telephony manager. It then registers the
        // object that PhoneStateUtility.getInstance returns for this dialog, so call-state changes
        // reach the callbacks above.
        if (getTelephonyManager() != null) {
            if (getTelephonyManager().getCallState() == TelephonyManager.CALL_STATE_OFFHOOK) {
                dismissAzanDialog();
                dismissAzanSound();
            }
            Log.d("DEBUG", "DialogUtility startPhoneStateListener() ");
            getTelephonyManager().listen(PhoneStateUtility.getInstance(this), PhoneStateListener.LISTEN_CALL_STATE);
        }
    }

    /** Stop the listener for phone state */
    public void stopPhoneStateListener(){
        // Passing LISTEN_NONE with the same listener object stops call-state updates for it.
        if (getTelephonyManager() != null) {
            Log.d("DEBUG", "DialogUtility stopPhoneStateListener() ");
            getTelephonyManager().listen(PhoneStateUtility.getInstance(this), PhoneStateListener.LISTEN_NONE);
        }
    }

    /**
     * Stops the player only while it is actually playing. A completed or already stopped player is
     * left alone, but the phone listener is unregistered in every case.
     */
    private void stopPlayer() {
        Logger.ilog("stopAlarm()", this);
        stopPhoneStateListener();
        if (azanPlayer != null && azanPlayer.isPlaying()) {
            azanPlayer.stop();
        }
    }

    /**
     * Splits listItemTexts into two lists: the first baseAlarmLength entries become the alarm list
     * and the next four become the reminder list. For example, Fajr uses indexes 0 to 3 for alarms
     * and 4 to 7 for reminders, while Imsak uses 0 to 2 and 3 to 6. A shorter array makes
     * System.arraycopy throw IndexOutOfBoundsException.
     */
    private void showAlarmDialog(PrayerType type, String[] listItemTexts, final int selectedValue) {

        int baseAlarmLength = MAX_ALARM_COUNT;
        if(type == PrayerType.IMSAK || type == PrayerType.SYURUQ){
            baseAlarmLength = MAX_ALARM_COUNT_MINI;
        }

        String[] alarmItems = new String[baseAlarmLength];
        String[] reminderItems = new String[MAX_REMINDER_COUNT];

        // Populate the list items
        System.arraycopy(listItemTexts, 0, alarmItems, 0, baseAlarmLength);
        System.arraycopy(listItemTexts, baseAlarmLength, reminderItems, 0, MAX_REMINDER_COUNT);

        LayoutInflater inflater = getActivity().getLayoutInflater();
        View viewDialog = inflater.inflate(R.layout.custom_dialog_prayertime_alarm, null);

        // Dismiss button not required
        PrayerTimeCustomButton btDismiss = (PrayerTimeCustomButton) viewDialog.findViewById(R.id.bt_custom_dialog_cancel);
        // With cancel hidden and no OK handling, this dialog is closed only by the back key or an
        // outside touch.
        btDismiss.setVisibility(View.GONE);

        switch (type) {
            case FAJR:
                ((TextView) viewDialog.findViewById(R.id.tv_custom_dialog_title)).setText(activity.getResources().getString(R.string.fajr));

                break;
            case SYURUQ:
                ((TextView) viewDialog.findViewById(R.id.tv_custom_dialog_title)).setText(activity.getResources().getString(R.string.syuruq));

                break;
            case DHUHR:
                ((TextView) viewDialog.findViewById(R.id.tv_custom_dialog_title)).setText(activity.getResources().getString(R.string.dhuhr));

                break;
            case ASR:
                ((TextView) viewDialog.findViewById(R.id.tv_custom_dialog_title)).setText(activity.getResources().getString(R.string.asr));

                break;
            case MAGHRIB:
                ((TextView) viewDialog.findViewById(R.id.tv_custom_dialog_title)).setText(activity.getResources().getString(R.string.magrib));

                break;
            case ISHA:
                ((TextView) viewDialog.findViewById(R.id.tv_custom_dialog_title)).setText(activity.getResources().getString(R.string.isha));

                break;
            case IMSAK:
                ((TextView) viewDialog.findViewById(R.id.tv_custom_dialog_title)).setText(activity.getResources().getString(R.string.imshak));

                break;
            default:
                break;
        }

        final PrayerType prayerType = type;
        // The alarm dialog works through PrayerTimeController, so the fragment is cast to
        // PrayerTimeFragment.
        final PrayerTimeController controller = ((PrayerTimeFragment) getFragment()).getController();

        /* Alarm ListView */
        ListView lvAlarm = (ListView) viewDialog.findViewById(R.id.lv_custom_dialog);
        final CustomListPrayerTimeAlarmAdapter adapter = new CustomListPrayerTimeAlarmAdapter(getActivity(), alarmItems, true, selectedValue);
        lvAlarm.setAdapter(adapter);
        lvAlarm.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Set current time as prayertime
                Calendar calendar = Calendar.getInstance();

                // Get the value at the selected position
                int adhanValue = adapter.getItemValue(position);

                // Update the list view
                int previousPositionIndex = adapter.getLastSelectedPosition();
                // The previous position is used as a child index. Child indexes count only the
                // rows on screen, so this finds the right row only while the list starts at its
                // first row.
                View previousPositionView = parent.getChildAt(previousPositionIndex);
                ImageView prevView = (ImageView) previousPositionView.findViewById(R.id.iv_customlist_item_alarm_selected);
                prevView.setImageResource(R.drawable.radio_normal);

                // Update the ImageView
                ImageView imageView = (ImageView) view.findViewById(R.id.iv_customlist_item_alarm_selected);
                // The new selection is recorded only when the tapped row contains the radio image.
                if (imageView != null) {
                    imageView.setImageResource(R.drawable.radio_selected);
                    adapter.setSelectedPosition(position);
                }

                String cityName = controller.getSelectedCity();

                // Setting the prayer time alarm
                for (PrayerTime prayerTime : PrayerTimeUtility.calculatePrayingTimes(getActivity(), calendar.getTime())) {
                    if (prayerTime.getPrayerType() == prayerType) {
                        controller.setPrayerTimeAlarm(prayerTime, prayerTime.getSholaName(), adhanValue);
                        break;
                    }
                }

                // Save alarm preference - adhan and city name
                controller.saveAlarmPreference(prayerType, adhanValue, cityName);

                // Redraws the list so the radio images follow the adapter's selection.
                adapter.notifyDataSetChanged();

            }

        });

        // Reminder ListView
        ListView lvReminder = (ListView) viewDialog.findViewById(R.id.lv_custom_dialog_reminder);
        initReminderListView(lvReminder, reminderItems, type, controller);


        // No key or cancel listener is attached here, so closing an alarm dialog never calls the
        // controller's dismissDialog.
        myDialog = new Dialog(getActivity());
        myDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        myDialog.setCanceledOnTouchOutside(true);
        myDialog.setContentView(viewDialog);

    }

    /* REMINDER LIST METHODS **************************/

    private void initReminderListView(ListView listView, String[] items, final PrayerType type, final PrayerTimeController controller) {

        // Each prayer type reads its saved reminder choice from its own preference key.
        String preferenceName = "";

        switch (type) {
            case FAJR:
                preferenceName = "alarm_reminder_fajr";
                break;
            case DHUHR:
                preferenceName = "alarm_reminder_dhur";
                break;
            case ASR:
                preferenceName = "alarm_reminder_asr";
                break;
            case MAGHRIB:
                preferenceName = "alarm_reminder_magrib";
                break;
            case ISHA:
                preferenceName = "alarm_reminder_isya";
                break;
            case IMSAK:
                preferenceName = "alarm_reminder_imsak";
                break;
            case SYURUQ:
                preferenceName = "alarm_reminder_syuruq";
                break;
        }

        int loadDataOfInt = PrayertimePreferencesUtility.getInstance().loadDataOfInt(getActivity(), preferenceName);
        // The stored value plus one is passed as the starting selection. For example, a stored 0
        // makes the adapter start at 1.
        final CustomListPrayerTimeReminderAdapter reminderAdapter = new CustomListPrayerTimeReminderAdapter(getActivity(), items, true, loadDataOfInt + 1);
        // A tap resets the previous radio image, marks the new one, saves the tapped position as
        // the reminder preference, and then sets the reminder for today's matching prayer. The
        // list is redrawn only when a matching prayer is found.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                Calendar calendar = Calendar.getInstance();

                // Reset the radio button
                int previousPositionIndex = reminderAdapter.getLastSelectedPositionReminder();
                View previousPositionView = parent.getChildAt(previousPositionIndex);
                ImageView prevView = (ImageView) previousPositionView.findViewById(R.id.iv_customlist_item_alarm_selected);
                prevView.setImageResource(R.drawable.radio_normal);

                // Update the ImageView
                ImageView imageView = (ImageView) view.findViewById(R.id.iv_customlist_item_alarm_selected);
                if (imageView != null) {
                    imageView.setImageResource(R.drawable.radio_selected);
                    reminderAdapter.setSelectedPositionReminder(position);
                }

                // Save reminder preference
                controller.saveReminderPreference(type, position);

                // Setting the reminder alarm
                for (PrayerTime prayerTime : PrayerTimeUtility.calculatePrayingTimes(getActivity(), calendar.getTime())) {
                    if (prayerTime.getPrayerType() == type) {
                        controller.setReminderAlarm(prayerTime, position);
                        reminderAdapter.notifyDataSetChanged();
                        break;
                    }
                }

            }

        });
        listView.setAdapter(reminderAdapter);
    }

    /**
     * Shows the built dialog on a transparent window background. When no dialog has been built, it
     * shows the AlertDialog itself instead.
     */
    @Override
    public void show() {
        if (myDialog != null) {
            myDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            myDialog.show();
        } else {
            super.show();
        }
    }

    @Override
    public void dismiss() {
        // Stops any preview and unregisters the phone listener before closing.
        stopPlayer();
        if (myDialog != null) {
            // An IllegalArgumentException from dismissing the window is caught and printed, so the
            // field is still cleared and super.dismiss() still runs.
            try {
                myDialog.dismiss();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
            myDialog = null;
        }
        super.dismiss();
    }
}
