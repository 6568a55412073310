/*
 * Runs the home card-list screen. onCreateView builds the list, with a header, a sticky
 * quick-return bar, navigation tiles, an undo bar and pull-to-refresh. It gets a handler and
 * controller from Factory and hands card loading, location, device registration, update checks and
 * reminder cards to the controller. onAttach registers two receivers and onDetach removes them.
 * The first receiver adds a reminder card on a broadcast. The second listens for the minute tick
 * and runs a one-second countdown that calls sendReminderCard. The SP_FIRST_STARTER preference
 * decides whether onCreateView and onResume refresh the cards. Static flags stop the
 * software-update check from running more than once per process unless an update is forced.
 */
package com.samsung.msci.aceh.view;

import com.samsung.msci.aceh.features.main.presentation.main.MainActivity;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.samsung.islamicservicessdk.Logger;
import com.samsung.msci.aceh.R;
import com.samsung.msci.aceh.controller.MainController;
import com.samsung.msci.aceh.model.Card;
import com.samsung.msci.aceh.utility.CardFilter;
import com.samsung.msci.aceh.utility.Factory;
import com.samsung.msci.aceh.utility.PreferenceUtility;
import com.samsung.msci.aceh.utility.analytic.AnalyticUtility;
import com.samsung.msci.aceh.view.ui.CardDisplay;
import com.samsung.msci.aceh.view.ui.CustomQuickReturnListView;
import com.samsung.msci.aceh.view.ui.MainDialog;
import com.samsung.msci.aceh.shared.ui.component.textview.RobotoTextView;

import java.util.List;

import uk.co.senab.actionbarpulltorefresh.extras.actionbarcompat.PullToRefreshLayout;
import uk.co.senab.actionbarpulltorefresh.library.ActionBarPullToRefresh;
import uk.co.senab.actionbarpulltorefresh.library.DefaultHeaderTransformer;
import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

public class MainFragment extends Fragment implements View.OnClickListener, OnRefreshListener {
    private MainController controller;
    private MainHandler handler;
    private CustomQuickReturnListView mListView;
    private LinearLayout mQuickReturnView;
    private View mHeader;
    private View mPlaceHolder;
    private LinearLayout llNavigationHome;
    private LinearLayout llNavigationShalah;
    private LinearLayout llNavigationQuran;
    private LinearLayout llHomescreenLocation;
    private TextView tvGregorianDate;
    private TextView tvHijriDate;
    private TextView tvLocationName;
    private RobotoTextView tvHomescreenDay;
    private RobotoTextView tvHomescreenMonth;
    private RobotoTextView tvHomescreenYear;
    private ImageView ivNoLocation;
    private View errorFooter;
    private View undoView;
    public static final String ACTION_SHOW_REMINDER_CARD = "action_reminder_card";
    /**
     * The Activity passed to onAttach; receivers are registered and unregistered through it, so
     * both calls use the same object.
     */
    private Context context;
    private BroadcastReceiver reminderReceiver;


    private PullToRefreshLayout pullToRefreshLayout;
    private MainDialog updateVersionDialog;
    private List<Card> lvMainContent;
    /**
     * Starts at 1 and is changed only through setPage; nothing in this class reads it except
     * getPage.
     */
    private int page = 1;
    /**
     * Set together with recentCardPosition by setUndo; controller.undo works from this pair when
     * the reminder-undo flag is off.
     */
    private CardDisplay recentCard;
    private int recentCardPosition = 0 ;
    /**
     * Set by setUndoRemincer, which also raises KEY_REMINDER_UNDO so the next undo tap calls
     * setReminderUndo.
     */
    CardDisplay remindercardundo;


    /**
     * Static, so it outlives fragment recreation; once true, later onCreateView calls skip the
     * update check for the rest of the process.
     */
    private static boolean isCheckSoftwareUpdate;
    /**
     * While true, onCreateView skips the check and onResume repeats it on every resume.
     */
    public static boolean isForceUpdate;
    /**
     * Stays null until setFilter is called; onResume's refreshCardResume path needs it to be
     * non-null.
     */
    private CardFilter filter;

    /**
     * On any broadcast that matches the filter from onAttach, asks the controller to add a
     * reminder card.
     */
    private class HomeReminderReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
        getController().addReminderCard();
    }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        context = activity;

        // A receiver still held from an earlier attach is unregistered and dropped before a fresh
        // one is created and registered.
        if (reminderReceiver != null) {
            context.unregisterReceiver(reminderReceiver);
            this.reminderReceiver = null;
        }
        reminderReceiver =  new HomeReminderReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.samsung.aceh.module.prayertime.service.ACTION_SHOW_REMINDER_CARD");
        context.registerReceiver(reminderReceiver, filter);

        // getActivity is already set during onAttach; an Activity is a ContextWrapper, as the
        // register method needs.
        registerRemainingTimeUpdater(getActivity());
    }

    @Override
    public void onStart() {
        super.onStart();

        AnalyticUtility.logAnalytics("CARD_LIST", null, true, context);
    }

    @Override
    public void onDetach() {

        // The null check makes a repeated detach a no-op instead of unregistering twice.
        if (this.reminderReceiver != null) {
            context.unregisterReceiver(this.reminderReceiver);
            this.reminderReceiver = null;
        }
        unregisterRemainingTimeUpdater(getActivity());
        super.onDetach();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent and not attached, so the fragment framework adds the returned
        // view itself.
        View rootView = inflater.inflate(R.layout.fragment_main, null, false);
        // The header is inflated separately and added to the list at 261 as a non-selectable
        // header (null data, false).
        mHeader = inflater.inflate(R.layout.header_lv_fragment_main, null);
        mQuickReturnView = (LinearLayout) rootView.findViewById(R.id.sticky);
        updateVersionDialog = new MainDialog(getActivity());


        llNavigationHome = (LinearLayout) rootView.findViewById(R.id.ll_homescreen_home);
        llNavigationQuran = (LinearLayout) rootView.findViewById(R.id.ll_homescreen_quran);
        llNavigationShalah = (LinearLayout) rootView.findViewById(R.id.ll_homescreen_shalat);

        llHomescreenLocation = (LinearLayout) mHeader.findViewById(R.id.ll_homescreen_location);
        tvLocationName = (TextView) mHeader.findViewById(R.id.tv_homescreen_location);
        ivNoLocation = (ImageView) mHeader.findViewById(R.id.iv_homescreen_no_location);
        tvGregorianDate = (TextView) mHeader.findViewById(R.id.tv_calendar_gregorian_date);
        tvHijriDate = (TextView) mHeader.findViewById(R.id.tv_calendar_hijri_date);

        rootView.findViewById(R.id.ll_homescreen_home).setSelected(true);
        errorFooter = rootView.findViewById(R.id.rl_connection_error);


        // The handler is created first because the controller is built around it.
        handler = Factory.getInstance().createMainHandler(this);
        controller = Factory.getInstance().createMainController(handler, this);
        pullToRefreshLayout = (PullToRefreshLayout) rootView.findViewById(R.id.ptr_layout);


        // The three navigation tiles use the host activity's listener, so the host must be a
        // MainActivity or this cast throws ClassCastException.
        llNavigationHome.setOnClickListener(((MainActivity) getActivity()).getOnClickListener());
        llNavigationQuran.setOnClickListener(((MainActivity) getActivity()).getOnClickListener());
        llNavigationShalah.setOnClickListener(((MainActivity) getActivity()).getOnClickListener());
        llHomescreenLocation.setOnClickListener(this);

        mPlaceHolder = mHeader.findViewById(R.id.placeholder);
        mListView = (CustomQuickReturnListView) rootView.findViewById(R.id.lvCard);
        mListView.addHeaderView(mHeader, null, false);
        mListView.setHeaderView(mQuickReturnView);

        undoView = rootView.findViewById(R.id.rl_undo);
        rootView.findViewById(R.id.tv_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        rootView.findViewById(R.id.tv_undo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // True only after setUndoRemincer, meaning the last removal was a reminder card.
                // The tap then restores that card and clears the flag, so one reminder undo is
                // consumed. Otherwise the general undo runs, using recentCard and
                // recentCardPosition.
                if (PreferenceUtility.getInstance().getPreference(getActivity(), "KEY_REMINDER_UNDO")) {
                    Log.d("DEBUG", "unable to click undo() : controller.setReminderUndo()");
                    controller.setReminderUndo();
                    PreferenceUtility.getInstance().savePreference(getActivity(),"KEY_REMINDER_UNDO", false);

                }else{
                    Log.d("DEBUG","unable to click undo() : ");
                    controller.undo();
                }

            }
        });

        controller.initCardData();

        ActionBarPullToRefresh.from(getActivity())
                .allChildrenArePullable()
                .listener(this)
                .setup(pullToRefreshLayout);

        // Assumes the default header transformer; its text and progress bar are recoloured white.
        final DefaultHeaderTransformer ht = (DefaultHeaderTransformer) pullToRefreshLayout.getHeaderTransformer();
        View vHeader = ht.getHeaderView();
        ((TextView)vHeader.findViewById(R.id.ptr_text)).setTextColor(Color.WHITE);
        ht.setProgressBarColor(getResources().getColor(R.color.white));

        String religionCode = PreferenceUtility.getInstance().getPreferenceString(getContext().getApplicationContext(), "SP_KEY_RELIGION_CODE");
        // Device registration info is sent on each view creation for as long as no religion code
        // is stored, null or empty alike.
        if (religionCode == null || religionCode.isEmpty()) {
            controller.sendDeviceRegistrationInfo();
        }
        controller.initLocationSensor();
        // Runs once per process through the static flag and is skipped here when an update is
        // forced, since onResume handles that case.
        if(!isCheckSoftwareUpdate && !isForceUpdate) {
            controller.checkSoftwareUpdate();
            isCheckSoftwareUpdate = true;
        }

        boolean refresh_status = PreferenceUtility.getInstance().getPreference(getActivity(),"SP_FIRST_STARTER");
        Log.d("ALBERT","First Starter "+refresh_status);
        // Needs both a connection and SP_FIRST_STARTER. onResume stores true whenever it reads
        // false, so a false reading lasts at most until the first resume. Example: on the first
        // run (flag false) nothing refreshes and onResume saves true; on a later onCreateView
        // while online, refreshCardContent runs and the spinner is shown.
        if(controller.checkInternetConnection() && refresh_status){
            controller.refreshCardContent();
            pullToRefreshLayout.setRefreshing(true);
        }



        return rootView;
    }

    /**
     * Does nothing unless the view already has margin layout params; requestLayout makes the new
     * margins take effect.
     */
    public static void setMargins (View v, int l, int t, int r, int b) {
        if (v.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
            p.setMargins(l, t, r, b);
            v.requestLayout();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if(isForceUpdate) {
            controller.checkSoftwareUpdate();
        }
        ((MainActivity) getActivity()).getTvActionBarTitle().setText(getActivity().getString(R.string.app_name));



        boolean refresh_status_new = PreferenceUtility.getInstance().getPreference(getActivity(), "SP_FIRST_STARTER");
        Log.d("ALBERT","refresh_status_new "+refresh_status_new);
        // Refreshes only when a filter has been set and the first-start flag is already true.
        if(getFilter() != null && refresh_status_new){
            Log.d("ALBERT","refresh card skarang");
            controller.refreshCardResume();
        }

        // Marks the first start as done, so later onCreateView and onResume calls may refresh.
        if(!refresh_status_new){
            PreferenceUtility.getInstance().savePreference(getActivity(), "SP_FIRST_STARTER", true);
        }


        // getmListView is read on every resume, so it must not be null here, which holds once
        // onCreateView has run.
        getmListView().resetHeaderPos();

    }

    @Override
    public void onClick(View view) {
        // Only the location tile is handled; clicks from any other view fall through with no
        // effect.
        switch (view.getId()) {
            case R.id.ll_homescreen_location:
                Toast.makeText(getActivity(), getString(R.string.main_toast_detecting_location), Toast.LENGTH_LONG).show();
                getController().initLocationSensor();

                AnalyticUtility.logAnalytics("HOME_TAP_LOCATION", null, context);
                break;
        }
    }


    @Override
    public void onPause() {
        super.onPause();
        Logger.ilog("Main Fragment onPause", this);
        // Location updates stop on pause and are not restarted in onResume; only onCreateView or a
        // location tap restarts them.
        controller.stopUpdateLocation();
    }

    public TextView getTvLocationName() {
        return tvLocationName;
    }

    public TextView getTvGregorianDate() {
        return tvGregorianDate;
    }

    public TextView getTvHijriDate() {
        return tvHijriDate;
    }

    public CustomQuickReturnListView getmListView() {
        return mListView;
    }

    public View getmHeader() {
        return mHeader;
    }

    public LinearLayout getmQuickReturnView() {
        return mQuickReturnView;
    }

    public View getmPlaceHolder() {
        return mPlaceHolder;
    }

    public LinearLayout getLlNavigationHome() {
        return llNavigationHome;
    }

    public LinearLayout getLlNavigationShalah() {
        return llNavigationShalah;
    }

    public LinearLayout getLlNavigationQuran() {
        return llNavigationQuran;
    }

    public LinearLayout getLlHomescreenLocation() {
        return llHomescreenLocation;
    }

    public MainController getController() {
        return controller;
    }

    public MainHandler getHandler() {
        return handler;
    }

    public MainDialog getUpdateVersionDialog() {
        return updateVersionDialog;
    }

    public PullToRefreshLayout getPullToRefreshLayout() {
        return pullToRefreshLayout;
    }

    public void setPullToRefreshLayout(PullToRefreshLayout pullToRefreshLayout) {
        this.pullToRefreshLayout = pullToRefreshLayout;
    }


    @Override
    public void onRefreshStarted(View view) {
        // Every pull gesture starts the same content refresh that onCreateView triggers on first
        // load.
        controller.refreshCardContent();
    }


    public List<Card> getLvMainContent() {
        return lvMainContent;
    }

    public void setLvMainContent(List<Card> lvMainContent) {
        this.lvMainContent = lvMainContent;
    }

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public TextView getTvHomescreenDay() {
        return tvHomescreenDay;
    }

    public void setTvHomescreenDay(RobotoTextView tvHomescreenDay) {
        this.tvHomescreenDay = tvHomescreenDay;
    }

    public TextView getTvHomescreenMonth() {
        return tvHomescreenMonth;
    }

    public void setTvHomescreenMonth(RobotoTextView tvHomescreenMonth) {
        this.tvHomescreenMonth = tvHomescreenMonth;
    }

    public TextView getTvHomescreenYear() {
        return tvHomescreenYear;
    }

    public void setTvHomescreenYear(RobotoTextView tvHomescreenYear) {
        this.tvHomescreenYear = tvHomescreenYear;
    }

    public ImageView getIvNoLocation() {
        return ivNoLocation;
    }

    public View getErrorFooter() {
        return errorFooter;
    }

    public View getUndoView() {
        return undoView;
    }

    public CardDisplay getRecentCard() {
        return recentCard;
    }

    public void setRecentCard(CardDisplay recentCard) {
        this.recentCard = recentCard;
    }

    public int getRecentCardPosition() {
        return recentCardPosition;
    }

    public void setRecentCardPosition(int recentCardPosition) {
        this.recentCardPosition = recentCardPosition;
    }

    public void setUndo(CardDisplay cardDisplay, int position){
        setRecentCard(cardDisplay);
        setRecentCardPosition(position);
    }

    /**
     * Stores the reminder card and raises KEY_REMINDER_UNDO, so the next undo tap is routed to
     * controller.setReminderUndo.
     */
    public void setUndoRemincer(CardDisplay cardDisplay){
        setRemindercardundo(cardDisplay);
        PreferenceUtility.getInstance().savePreference(getActivity(),"KEY_REMINDER_UNDO", true);
    }

    public void setRemindercardundo(CardDisplay remindercardundo) {
        this.remindercardundo = remindercardundo;
    }

    public CardDisplay getRemindercardundo() {
        return remindercardundo;
    }

    public CardFilter getFilter() {
        return filter;
    }

    public void setFilter(CardFilter filter) {
        this.filter = filter;
    }

    /**
     * The minute-tick receiver and the countdown it starts; they are created and released
     * together.
     */
    private BroadcastReceiver remainingTimeUpdater;
    private CountDownTimer remainingTimeTimer;

    void unregisterRemainingTimeUpdater(ContextWrapper context) {
        // Nothing is released unless both the receiver and the context are non-null; the timer is
        // cancelled only inside this branch.
        if (remainingTimeUpdater != null && context != null) {
            context.unregisterReceiver(remainingTimeUpdater);
            remainingTimeUpdater = null;
            if (remainingTimeTimer != null) {
                remainingTimeTimer.cancel();
                remainingTimeTimer = null;
            }
        }
    }

    void registerRemainingTimeUpdater(ContextWrapper context) {
        // Clears any earlier receiver and timer first, so calling this twice leaves only the new
        // receiver registered.
        unregisterRemainingTimeUpdater(context);


        remainingTimeUpdater = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                // ACTION_TIME_TICK arrives once a minute. Each tick starts a 61 s timer that calls
                // sendReminderCard about once a second (roughly 61 ticks plus onFinish). The timer
                // outlasts the minute, so the previous one is cancelled first.
                if (remainingTimeTimer != null) {
                    remainingTimeTimer.cancel();
                }
                remainingTimeTimer = new CountDownTimer(61000L, 1000L) {
                    @Override
                    public void onTick(long l) {
                        getController().sendReminderCard();
                    }

                    @Override
                    public void onFinish() {
                        getController().sendReminderCard();
                    }
                }.start();
            }
        };

        // ACTION_TIME_TICK can only be received by a receiver registered at runtime. No countdown
        // exists until the first tick, so up to a minute can pass before sendReminderCard first
        // runs.
        context.registerReceiver(remainingTimeUpdater, new IntentFilter(android.content.Intent.ACTION_TIME_TICK));
    }

}
