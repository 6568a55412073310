/*
 * Shows the prayer-time screen as a bottom sheet over a MotionLayout whose animation progress
 * follows the sheet's slide, and hands data work to a PrayerTimeController. onCreateView builds
 * the controller from a PrayerTimeHandler through AppContainer, binds views in the superclass and
 * wires the sheet callbacks. It then loads the current date, the closest prayer, location and
 * alarm settings. The controller is cached in controller2 and reused by the menu, lifecycle and
 * click handlers. On Android Q and later a location disclosure dialog appears until the user
 * continues, and onDestroy has the controller delete a storage directory.
 */
package com.samsung.msci.aceh.features.prayertime.presentation.prayertime;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.constraintlayout.motion.widget.MotionLayout;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.samsung.msci.aceh.R;
import com.samsung.msci.aceh.features.main.presentation.main.MainActivity;
import com.samsung.msci.aceh.features.prayertime.data.model.PrayerTime;
import com.samsung.msci.aceh.features.prayertime.data.utils.AppContainer;
import com.samsung.msci.aceh.features.prayertime.data.utils.PrayerTimeUtility;
import com.samsung.msci.aceh.features.prayertime.data.utils.StoragePaths;
import com.samsung.msci.aceh.features.prayertime.presentation.qibla.QiblaFragment;
import com.samsung.msci.aceh.features.prayertime.presentation.ui.component.ObservableScrollView;

import app.analytics.AnalyticsLogger;
import app.common.util.CommonPrefs;
import app.common.util.CommonUtils;

import com.samsung.msci.aceh.view.LocationDisclosureDialog;
import com.samsung.msci.aceh.view.LocationDisclosureDialog.DialogListener;

import logging.Logger;

import scroll.ScrollViewListener;

import java.io.File;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class PrayerTimeMainFragment extends PrayerTimeFragment implements ScrollViewListener, DialogListener {

    /**
     * Preference key that onContinuePressed sets to true; while it reads false (the default),
     * onCreateView shows the disclosure dialog again.
     */
    public static String DISCLOSURE_KEY = "SHOLAT_DISCLOSURE";
    private LocationDisclosureDialog disclosureDialog;
    /**
     * Key handed to StoragePaths.resolveStoragePath in onDestroy to locate the directory the
     * controller deletes.
     */
    private String directoryKey = "get_dir";

    /**
     * Passed to the LocationDisclosureDialog constructor when the dialog is first created.
     */
    public String sholahKey = "sholah";

    private MenuItem notificationItem;
    /**
     * Filled from getController() in onCreateView and may be null, so most uses check it before
     * calling into it.
     */
    private PrayerTimeController controller2;
    private ConstraintLayout dateLayout2;
    private ConstraintLayout locationLayout2;
    private BottomSheetBehavior bottomSheetBehavior;

    /**
     * Runs three controller steps in order: initialise data, refresh the location, then send alarm
     * settings. Each step is skipped when there is no controller.
     */
    private void setupController() {
        if (controller2 != null) {
            controller2.initData2();
        }

        if (controller2 != null) {
            controller2.refreshLocation();
            // The refresh click listener is registered only when a controller exists, so
            // onRefreshClick can call controller2 without a null check.
            getLocationRefreshLayout().setOnClickListener(this::onRefreshClick);
        }

        if (controller2 != null) {
            controller2.sendAlarmSettings();
        }

    }

    private void onRefreshClick(View v) {
        controller2.refreshLocation();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.activity_prayertime, menu);
        // The item is stored before the badge update so that getNotificationItem already returns
        // it while the controller handles that call.
        notificationItem = menu.findItem(R.id.action_notification);
        if (controller2 != null) {
            controller2.updateNotificationBadge();
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState){
        // Called for the superclass's own setup; its returned view is not used, because this
        // method inflates its own layout below.
        super.onCreateView(inflater, container, savedInstanceState);
        Logger.log("ONCREATEVIEW", this);
        // A controller is built and set only when AppContainer returns a handler for this
        // fragment; otherwise getController() supplies whatever is already set.
        Handler controllerHandler = AppContainer.getSharedInstance().createHandler(PrayerTimeHandler.class, this);

        if (controllerHandler != null) {
            setController(AppContainer.getSharedInstance().createPrayerTimeController(controllerHandler, this));
        }

        View view = inflater.inflate(R.layout.prayertime_fragment, container, false);

        // The superclass binds its views from the freshly inflated layout, so this must come after
        // inflation and before anything that uses those views.
        super.bindViews(view);

        RelativeLayout bottomSheet = view.findViewById(R.id.bottom_sheet_sholat);

        NestedScrollView nestedScrollView = bottomSheet.findViewById(R.id.nsv_prayer_time);

        locationLayout2 = bottomSheet.findViewById(R.id.cl_location);
        locationLayout2.setClickable(true);

        dateLayout2 = bottomSheet.findViewById(R.id.cl_date);
        dateLayout2.setClickable(true);

        // Stored in a field so that the layout listener (through getBottomSheetBehavior) and
        // onClick can read and change the sheet state.
        bottomSheetBehavior = BottomSheetBehavior.from(bottomSheet);

        MotionLayout motionLayout = view.findViewById(R.id.motion_layout);

        // One-shot sync after the first layout pass: the motion progress is set to 1 if the sheet
        // starts expanded and 0 otherwise. The listener then removes itself so that later layouts
        // do not reset the animation.
        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                motionLayout.setProgress(getBottomSheetBehavior(PrayerTimeMainFragment.this).getState() == BottomSheetBehavior.STATE_EXPANDED ? 1: 0);
                view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }

        });

        BottomSheetBehavior.BottomSheetCallback callback = new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(View bottomSheet, int newState) {
                // When the sheet collapses, the list is scrolled back to the top so the next
                // expansion starts there. Reaching the expanded state logs the screen event.
                if (BottomSheetBehavior.from(bottomSheet).getState() == BottomSheetBehavior.STATE_COLLAPSED)  {
                    nestedScrollView.smoothScrollTo(0, 0);
                } else if(BottomSheetBehavior.from(bottomSheet).getState() == BottomSheetBehavior.STATE_EXPANDED) {
                    AnalyticsLogger.logEvent("SCREEN_SHOLAT", PrayerTimeMainFragment.this.getContext());
                }
            }

            @Override
            public void onSlide(View bottomSheet, float slideOffset) {
                // The slide offset goes from 0 at collapsed to 1 at expanded, the same 0/1 range
                // used for the initial progress above, so the animation tracks the drag directly.
                motionLayout.setProgress(slideOffset);
            }
        };

        bottomSheetBehavior.addBottomSheetCallback(callback);

        LinearLayout handle = bottomSheet.findViewById(R.id.ll_bottom_sheet_handle);
        // Both the handle and the swipe-up arrow are routed to onClick, which changes the sheet
        // state.
        handle.setOnClickListener(this);

        LinearLayout swipeUp = view.findViewById(R.id.iv_swipe_up);
        swipeUp.setOnClickListener(this);

        setHasOptionsMenu(true);

        setDate(new Date());


        // Read back after setController so that the controller just created is the one used from
        // here on.
        controller2 = getController();

        if(controller2 != null){
            controller2.loadCurrentDate();
            if (getActivity() != null) {
                // The cast relies on the controller's handler being a PrayerTimeHandler, as
                // created at the top of this method.
                PrayerTime prayerTime = PrayerTimeUtility.getClosestPrayerTime(null, getActivity());
                ((PrayerTimeHandler)controller2.getHandler()).updateNextPrayer(prayerTime);
            }
        }

        // Must run after controller2 is assigned; on first creation the field is still null before
        // this point, and every step would be skipped.
        setupController();

        // The disclosure check happens only on API 29 and later. An existing dialog instance is
        // reused when the view is recreated.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            boolean shouldDisclose = !CommonPrefs.getInstance().getBooleanOrDefault(getContext(), DISCLOSURE_KEY, false);
            if (shouldDisclose) {
                if (disclosureDialog == null) {
                    disclosureDialog = new LocationDisclosureDialog(requireContext(), this, sholahKey);
                }
                disclosureDialog.show();
            }
        }

        return view;
    }

    /**
     * Static accessor used by the anonymous layout listener to reach the sheet behavior of this
     * fragment.
     */
    static BottomSheetBehavior getBottomSheetBehavior(PrayerTimeMainFragment prayerTimeMainFragment) {
        return prayerTimeMainFragment.bottomSheetBehavior;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (controller2 != null) {
            // Deletes the directory resolved from directoryKey when the fragment is destroyed,
            // provided a controller exists.
            controller2.deleteDirectory(new File(StoragePaths.resolveStoragePath(directoryKey)));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (controller2 != null && id == R.id.action_more) {
            controller2.openSettings();
        } else if (controller2 != null && id == R.id.action_notification) {
            controller2.openNotifications();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause(){
        super.onPause();
        // Dismisses the dialog when the fragment pauses; it comes back only when onCreateView runs
        // again while the preference is still false.
        if (disclosureDialog != null) {
            disclosureDialog.dismiss();
        }
    }

    @Override
    public void onResume() {
        ((MainActivity) getActivity()).getPullToRefresh().stopRefreshing();
        // Stops the host's pull-to-refresh, which assumes the host is a MainActivity. It then
        // refreshes the badge, fetches notifications and shows the prayer time for now, calling
        // super.onResume last.
        CommonUtils.refresh();
        if (controller2 != null) {
            controller2.updateNotificationBadge();
            controller2.fetchNotifications();
        }

        if (controller2 != null){
            controller2.displayCurrentPrayerTime(new Date());
        }

        super.onResume();
    }

    @Override
    public void onContinuePressed() {
        // Persisting true here stops the dialog from being shown by later onCreateView calls.
        CommonPrefs.getInstance().putBoolean(getContext(), DISCLOSURE_KEY, true);
        disclosureDialog.dismiss();
    }

    @Override
    public void onStart(){
        super.onStart();
        AnalyticsLogger.logEvent("SCREEN_SHOLAT", getActivity().getApplicationContext());
    }

    public MenuItem getNotificationItem() {
        return notificationItem;
    }

    @Override
    public void onStop(){
        super.onStop();
    }

    @Override
    public void onScrollChanged(ObservableScrollView scrollView, int x, int y, int oldX, int oldY) {
        scrollView.moveHeader(x, y, oldX, oldY);
    }

    @Override
    public void onClick(View v) {
        Log.d("CLICK", "onClickCustom: " + v.getId());

        if (v.getId() == R.id.cl_location  ) {
            // Pending location updates are cancelled before the city picker opens, with request
            // code 0.
            controller2.cancelLocationUpdate();
            Intent intent = AppContainer.getSharedInstance().createIntentFor(getActivity(), CustomPrayerTimeCityActivity.class);
            startActivityForResult(intent, 0);
            AnalyticsLogger.logEvent("HOME_TAP_LOCATION", getContext());
        }

        // Each sound and reminder button follows the same guard: the dialog opens only while the
        // don't-show-again flag is false. The flag is set to true first, so further taps do
        // nothing until something else clears it.
        if (v.getId() == R.id.btn_fajr_sound_setting) {
            if (!getDontShowAgain()) {
                setDontShowAgain(true);
                controller2.showAlarmDialog2(PrayerTime.PrayerType.FAJR);
            }
        }

        if (v.getId() == R.id.btn_dhuhr_sound_setting) {
            if (!getDontShowAgain()) {
                setDontShowAgain(true);
                controller2.showAlarmDialog2(PrayerTime.PrayerType.DHUHR);
            }
        }

        if (v.getId() == R.id.btn_asr_sound_setting) {
            if (!getDontShowAgain()) {
                setDontShowAgain(true);
                controller2.showAlarmDialog2(PrayerTime.PrayerType.ASR);
            }
        }

        if (v.getId() == R.id.btn_maghrib_sound_setting) {
            if (!getDontShowAgain()) {
                setDontShowAgain(true);
                controller2.showAlarmDialog2(PrayerTime.PrayerType.MAGHRIB);
            }
        }

        if (v.getId() == R.id.btn_isha_sound_setting) {
            if (!getDontShowAgain()) {
                setDontShowAgain(true);
                controller2.showAlarmDialog2(PrayerTime.PrayerType.ISHA);
            }
        }

        if (v.getId() == R.id.btn_imsak_sound_setting) {
            if (!getDontShowAgain()) {
                setDontShowAgain(true);
                controller2.showAlarmDialog2(PrayerTime.PrayerType.IMSAK);
            }
        }

        if (v.getId() == R.id.btn_syuruq_sound_setting) {
            if (!getDontShowAgain()) {
                setDontShowAgain(true);
                controller2.showAlarmDialog2(PrayerTime.PrayerType.SYURUQ);
            }
        }

        // Reminder buttons use the same flag as the sound buttons, so opening one kind of dialog
        // also blocks the other until the flag is cleared.
        if (v.getId() == R.id.btn_fajr_reminder_setting) {
            if (!getDontShowAgain()) {
                setDontShowAgain(true);
                controller2.showReminderDialog(PrayerTime.PrayerType.FAJR);
            }
        }

        if (v.getId() == R.id.btn_dhuhr_reminder_setting) {
            if (!getDontShowAgain()) {
                setDontShowAgain(true);
                controller2.showReminderDialog(PrayerTime.PrayerType.DHUHR);
            }
        }

        if (v.getId() == R.id.btn_asr_reminder_setting) {
            if (!getDontShowAgain()) {
                setDontShowAgain(true);
                controller2.showReminderDialog(PrayerTime.PrayerType.ASR);
            }
        }

        if (v.getId() == R.id.btn_maghrib_reminder_setting) {
            if (!getDontShowAgain()) {
                setDontShowAgain(true);
                controller2.showReminderDialog(PrayerTime.PrayerType.MAGHRIB);
            }
        }

        if (v.getId() == R.id.btn_isha_reminder_setting) {
            if (!getDontShowAgain()) {
                setDontShowAgain(true);
                controller2.showReminderDialog(PrayerTime.PrayerType.ISHA);
            }
        }

        if (v.getId() == R.id.btn_imsak_reminder_setting) {
            if (!getDontShowAgain()) {
                setDontShowAgain(true);
                controller2.showReminderDialog(PrayerTime.PrayerType.IMSAK);
            }
        }

        if (v.getId() == R.id.btn_syuruq_reminder_setting) {
            if (!getDontShowAgain()) {
                setDontShowAgain(true);
                controller2.showReminderDialog(PrayerTime.PrayerType.SYURUQ);
            }
        }

        // The Qibla button logs the tap and opens QiblaFragment as a dialog under the tag
        // "QiblaFragment".
        if (v.getId() == R.id.btn_qibla) {
            Map<String, String> params = new HashMap<String, String>();
            String gps = "NO";
            if (controller2 != null && controller2.isGpsEnabled()){
                gps = "YES";
            }
            params.put("GPS", gps);
            AnalyticsLogger.logEvent("SHOLAT_TAP_QIBLA", getActivity().getApplicationContext());
            QiblaFragment qiblaFragment = new QiblaFragment();
            qiblaFragment.show(getActivity().getSupportFragmentManager(), "QiblaFragment");
        }

        // The superclass gets the click after the handling above, for any ids it handles itself.
        super.onClick(v);

        int id = v.getId();
        // The sheet-state changes below compare raw BottomSheetBehavior state codes, unlike the
        // named constants used in the callbacks above.
        if (id == R.id.iv_swipe_up) {
            if (bottomSheetBehavior.getState() == 4) {
                bottomSheetBehavior.setState(3);
            }
        } else if (id == R.id.ll_bottom_sheet_handle) {
            if (bottomSheetBehavior.getState() == 3) {
                bottomSheetBehavior.setState(4);
            }

            if (bottomSheetBehavior.getState() == 4) {
                bottomSheetBehavior.setState(3);
            }
        } else {
            Log.d("DEBUG", "Nothing to Do !");
        }
    }
}
