/*
 * Shows one day's prayer times and a live countdown, handing every decision to a
 * PrayerTimeController that must be supplied through setController before the fragment resumes.
 * initialComponentView binds the layout's buttons and labels and routes their clicks to onClick,
 * which turns them into controller calls; the controller writes back through getTextView and the
 * getters. The day on screen lives in the date field: onResume and clock-change broadcasts
 * redisplay it, and a calendar result replaces it. While registered, a broadcast receiver restarts
 * a one-second countdown on each minute tick so the remaining-time labels redraw, and onDetach
 * tears that receiver and timer down.
 */
package com.samsung.msci.aceh.module.prayertime.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.samsung.islamicservicessdk.Logger;
import com.samsung.msci.aceh.module.prayertime.R;
import com.samsung.msci.aceh.module.prayertime.controller.PrayerTimeController;
import com.samsung.msci.aceh.module.prayertime.utility.Factory;
import com.samsung.msci.aceh.module.prayertime.view.ui.PrayerTimeDialog;
import com.samsung.msci.aceh.module.prayertime.view.ui.PrayerTimeShareDialog;
import com.samsung.msci.aceh.shared.ui.component.textview.RobotoTextView;
import app.analytics.AnalyticsLogger;

import java.util.Calendar;
import java.util.Date;

public class PrayerTimeFragment extends Fragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    /**
     * Request code whose result carries the day, month and year extras read in onActivityResult.
     */
    public static final int REQUEST_ACTIVITY_CALENDAR = 1;
    /**
     * Request code that onActivityResult lets past its cancelled-result check; no branch below
     * acts on it.
     */
    public static final int REQUEST_ACTIVITY_FROM_SENSOR = 99;

    IntentFilter timeTickFilter;
    private PrayerTimeController controller;

    private Handler handler;

    //all the views of this fragment's layout
    private View btnLeft;
    private View btnRight;
    private RobotoTextView btnDate_;
    private RobotoTextView btnDate_below_;
    private ImageButton btnFajr;
    private ImageButton btnDhuhr;
    private ImageButton btnAsr;
    private ImageButton btnMaghrib;
    private ImageButton btnIsha;
    private ImageButton btnImsyak;
    private ImageButton btnSyuruq;

    private RobotoTextView btnLocation;
    private RelativeLayout prayerTimeFindQibla;

    protected RobotoTextView tvImsyak;
    protected RobotoTextView tvFajr;
    protected RobotoTextView tvSyuruq;
    protected RobotoTextView tvDzuhur;
    protected RobotoTextView tvAsr;
    protected RobotoTextView tvMagrib;
    protected RobotoTextView tvIsya;

    private PrayerTimeDialog prayerTimeDialog;
    private PrayerTimeShareDialog prayerTimeShareDialog;

    /**
     * The day being displayed; it starts as the moment of construction and is replaced through
     * setDate, for example by a calendar result.
     */
    private Date date;
    private boolean isClicked;

    private AlertDialog activeDialog;

    private RobotoTextView remainingTime;
    private RobotoTextView descriptionRemainingTime;
    private RobotoTextView centerRemainingTime;

    LinearLayout rl_prayertime_calendar;


    public PrayerTimeFragment(){
        date=new Date();
        isClicked=false;
        activeDialog=null;
    }




    @Override
    public void onResume() {
        Logger.ilog("ONRESUME",this);
        super.onResume();

        // The missing-connection toast is only a warning; the redisplay below still runs.
        if(!Factory.checkInternetConnection(getActivity())){
            Toast.makeText(getActivity(),R.string.hijri_no_internet,Toast.LENGTH_LONG).show();
        }

        // Runs on every resume, so returning from another screen redraws the stored day's times; a
        // controller must already be set or this throws NullPointerException.
        controller.reDisplayPrayerTimeWithAutoLocation(getDate());

        // Safe to repeat on each resume, because registerRemainingTimeUpdater first drops any
        // receiver and timer it already holds.
        registerRemainingTimeUpdater(getActivity());

    }

    @Override
    public void onPause() {
        Logger.ilog("ONPAUSE",this);
        super.onPause();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // The countdown is always cancelled here, while the receiver is only unregistered when
        // getActivity still returns a context.
        unregisterRemainingTimeUpdater(getActivity());
    }

    @Override
    public void onDestroy() {

        super.onDestroy();
    }

    /**
     * Must run before getTextView, the getters or any click handling, since until then every view
     * field is null; it also creates both dialogs bound to the current activity.
     */
    protected void initialComponentView(View view){
        //the button for choosing the prayer time
        btnLeft = view.findViewById(R.id.btnLeft_);
        btnLeft.setClickable(true);
        btnRight = view.findViewById(R.id.btnRight_);
        btnRight.setClickable(true);
        btnDate_ = (RobotoTextView) view.findViewById(R.id.calendarUpperText);
        btnDate_below_ = (RobotoTextView) view.findViewById(R.id.calendarBelowText);
        btnFajr =(ImageButton) view.findViewById(R.id.btnFajr);
        btnDhuhr = (ImageButton) view.findViewById(R.id.btnDhuhr);
        btnAsr = (ImageButton) view.findViewById(R.id.btnAsr);
        btnMaghrib = (ImageButton) view.findViewById(R.id.btnMaghrib);
        btnIsha = (ImageButton) view.findViewById(R.id.btnIsha);
        btnImsyak = (ImageButton) view.findViewById(R.id.btnImsyak);
        btnSyuruq = (ImageButton) view.findViewById(R.id.btnSyuruq);
        prayerTimeFindQibla = (RelativeLayout) view.findViewById(R.id.prayertime_findQibla);
        prayerTimeFindQibla.setOnClickListener(this);
        btnLocation = (RobotoTextView) view.findViewById(R.id.location_prayertime);
        tvImsyak = (RobotoTextView) view.findViewById(R.id.txtImsyak);
        tvFajr = (RobotoTextView) view.findViewById(R.id.txtFajr_);
        tvSyuruq = (RobotoTextView) view.findViewById(R.id.txtSyuruq);
        tvDzuhur = (RobotoTextView) view.findViewById(R.id.txtDhuhr_);
        tvAsr = (RobotoTextView) view.findViewById(R.id.txtAsr_);
        tvMagrib = (RobotoTextView) view.findViewById(R.id.txtMagrib_);
        tvIsya = (RobotoTextView) view.findViewById(R.id.txtIsha_);

        btnLeft.setOnClickListener(this);
        btnRight.setOnClickListener(this);
        btnFajr.setOnClickListener(this);
        btnDhuhr.setOnClickListener(this);
        btnAsr.setOnClickListener(this);
        btnMaghrib.setOnClickListener(this);
        btnIsha.setOnClickListener(this);
        btnImsyak.setOnClickListener(this);
        btnSyuruq.setOnClickListener(this);

        prayerTimeDialog=new PrayerTimeDialog(getActivity());

        remainingTime = (RobotoTextView) view.findViewById(R.id.prayertime_front_timer_upper);
        descriptionRemainingTime = (RobotoTextView) view.findViewById(R.id.prayertime_front_timer_below);
        centerRemainingTime = (RobotoTextView) view.findViewById(R.id.prayertime_front_timer_center);

        rl_prayertime_calendar = (LinearLayout) view.findViewById(R.id.inner_prayertime_calendar);
        rl_prayertime_calendar.setClickable(true);
        rl_prayertime_calendar.setOnClickListener(this);
        prayerTimeShareDialog = new PrayerTimeShareDialog(getActivity());

    }

    /**
     * Gives the controller one lookup from a NAME constant to the label it should write; before
     * initialComponentView has run, every case yields null.
     */
    public RobotoTextView getTextView(NAME name){
        switch (name){
            case FAJR:return tvFajr;
            case DZHUHUR:return tvDzuhur;
            case ASR:return tvAsr;
            case MAGRIB:return tvMagrib;
            case ISYA:return tvIsya;
            case DATE_UP:return btnDate_;
            case DATE_BELOW:return btnDate_below_;
            case IMSYAK:return tvImsyak;
            case SYURUQ:return tvSyuruq;
            case REMAINING:return  remainingTime;
            case REMAINING_DESCR:return descriptionRemainingTime;
            case REMAINING_CENTRE:return centerRemainingTime;
        }
        return null;
    }


    @Override
    public void onClick(View v) {
        if(v.getId()==R.id.bt_prayertime_a) {
            controller.dialogButtonClick(0);
        }else if(v.getId()==R.id.bt_prayertime_b) {

            //code analytics
            AnalyticsLogger.logEvent("SHOLAT_SHARE", this.getActivity().getApplicationContext());
            controller.dialogButtonClick(1);
        }else if(v.getId()==R.id.bt_prayertime_setting) {
            controller.clickSetting();
        }else if(v.getId() == R.id.btnLocation){
            controller.clickLocationCity();
        }else if (v.getId()== R.id.btnDate){

            // Splits the stored date into calendar fields; Calendar.MONTH is zero-based, so a date
            // in March passes month 2.
            Calendar c = Calendar.getInstance();
            c.setTime(getDate());

            int year=c.get(Calendar.YEAR);
            int month= c.get(Calendar.MONTH);
            int day= c.get(Calendar.DAY_OF_MONTH);

            controller.clickButtonDate(day, month, year);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.ilog("ONACTIVITYRESULT",this);

        // Proceeds when the result was not cancelled, or for the sensor request code whatever the
        // result; only the calendar request is handled inside.
        if(resultCode!=Activity.RESULT_CANCELED || requestCode==REQUEST_ACTIVITY_FROM_SENSOR) {
            if (requestCode == REQUEST_ACTIVITY_CALENDAR) {
                // Unless all three extras are present nothing changes and the displayed date stays
                // as it was.
                if (data.hasExtra("day") && data.hasExtra("month") && data.hasExtra("year")) {
                    Calendar c = Calendar.getInstance();
                    // The defaults taken from today only apply if an extra is present but not
                    // stored as an int.
                    int day = data.getIntExtra("day", c.get(Calendar.DAY_OF_MONTH));
                    int month = data.getIntExtra("month", c.get(Calendar.MONTH));
                    int year = data.getIntExtra("year", c.get(Calendar.YEAR));
                    // Only year, month and day are replaced, so the result keeps the current hour
                    // and minute; month is zero-based as in onClick.
                    c.set(year, month, day);

                    Date selectedDate = new Date();
                    selectedDate.setTime(c.getTimeInMillis());

                    // Stored before the controller call, so anything reading getDate during that
                    // call already sees the chosen day.
                    setDate(selectedDate);
                    controller.clickRightLeftCalendar(selectedDate, 0);

                }

            }
        }
        // super is called for every request and result code, handled or not.
        super.onActivityResult(requestCode, resultCode, data);
    }


    public void setController(PrayerTimeController controller) {
        this.controller = controller;
    }

    public LinearLayout getRl_prayertime_calendar() {
        return rl_prayertime_calendar;
    }

    public PrayerTimeController getController() {
        return controller;
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    public Handler getHandler() {
        return handler;
    }

    public View getBtnLeft() {
        return btnLeft;
    }

    public View getBtnRight() {
        return btnRight;
    }

    public ImageButton getBtnFajr() {
        return btnFajr;
    }

    public ImageButton getBtnDhuhr() {
        return btnDhuhr;
    }

    public ImageButton getBtnAsr() {
        return btnAsr;
    }

    public ImageButton getBtnMaghrib() {
        return btnMaghrib;
    }

    public ImageButton getBtnIsha() {
        return btnIsha;
    }

    public ImageButton getBtnImsyak() {
        return btnImsyak;
    }

    public ImageButton getBtnSyuruq() {
        return btnSyuruq;
    }

    public RobotoTextView getBtnLocation() {
        return btnLocation;
    }

    public TextView getTvFajr() {
        return tvFajr;
    }

    public TextView getTvDzuhur() {
        return tvDzuhur;
    }

    public TextView getTvAsr() {
        return tvAsr;
    }

    public TextView getTvMagrib() {
        return tvMagrib;
    }

    public TextView getTvIsya() {
        return tvIsya;
    }

    public RobotoTextView getTvImsyak() {
        return tvImsyak;
    }

    public RobotoTextView getTvSyuruq() {
        return tvSyuruq;
    }

    public PrayerTimeDialog getPrayerTimeDialog() {

        return prayerTimeDialog;
    }

    public void setPrayerTimeDialog(PrayerTimeDialog prayerTimeDialog) {
        this.prayerTimeDialog = prayerTimeDialog;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public AlertDialog getActiveDialog() {
        return activeDialog;
    }

    public void setActiveDialog(AlertDialog activeDialog) {
        this.activeDialog = activeDialog;
    }

    public RobotoTextView getBtnDate_() {
        return btnDate_;
    }

    public RobotoTextView getSyuruq(){
        return tvSyuruq;
    }

    public RobotoTextView getImsyak(){
        return tvImsyak;
    }

    public void setTimeTick(IntentFilter timeTickFilter) {
        this.timeTickFilter = timeTickFilter;
    }

    public IntentFilter getTimeTick(){
        return timeTickFilter;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Only the checkbox with this id is forwarded; its new checked state goes to
        // clickCheckBox.
        if (buttonView.getId() == R.id.cb_prayertime) {
            Logger.ilog("onCheck Don't Show It Again", this);
            controller.clickCheckBox(isChecked);
        }
    }

    public void setClicked(boolean clicked) {
        isClicked = clicked;
    }

    public boolean getClicked() {
        return isClicked;
    }


    /**
     * Held so it can be unregistered later; null whenever no receiver is registered.
     */
    private BroadcastReceiver remainingTimeUpdater;
    /**
     * Per-second redraw timer, recreated on each minute tick and null after unregistering.
     */
    private CountDownTimer countDownTimer;
    /**
     * Cancels any running countdown timer. Otherwise does nothing when no receiver is held or the
     * context is null. The field is cleared after
     * unregistering, so a second call does not unregister the same receiver again, which would
     * throw IllegalArgumentException.
     */
    void unregisterRemainingTimeUpdater(ContextWrapper c) {

        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        if(remainingTimeUpdater != null && c != null) {
            c.unregisterReceiver(remainingTimeUpdater);
            remainingTimeUpdater = null;
        }
    }

    /**
     * Clears any previous registration first, so repeated calls never leave two receivers or two
     * timers running.
     */
    void registerRemainingTimeUpdater(ContextWrapper c) {

        unregisterRemainingTimeUpdater(c);
        remainingTimeUpdater = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Log.e("UPDATE", "++ onReceive " + intent);
                // Both the framework constant and the literal action string are checked; a clock
                // change redisplays the stored day instead of starting a countdown.
                if (intent.getAction().equals(Intent.ACTION_TIME_CHANGED) || intent.getAction().equals("android.intent.action.ACTION_TIME_CHANGED")) {
                    controller.reDisplayPrayerTimeWithAutoLocation(getDate());
                } else {

                    // Cancelling the previous timer keeps exactly one countdown redrawing at a
                    // time.
                    if (countDownTimer != null) {
                        countDownTimer.cancel();
                    }
                    // 61 seconds at one-second steps gives about 61 redraws, slightly longer than
                    // the one-minute gap between ticks, so the labels keep updating until the next
                    // tick replaces this timer; before the first tick after registration nothing
                    // redraws per second.
                    countDownTimer = new CountDownTimer(61000, 1000) {
                        public void onTick(long millisUntilFinished) {
                            controller.redrawRemainingTime();
                        }

                        public void onFinish() {
                        }
                    };

                    countDownTimer.start();
                }
            }
        };
        // One receiver is registered under three filters; a single unregisterReceiver call removes
        // all three registrations.
        c.registerReceiver(remainingTimeUpdater, new IntentFilter(Intent.ACTION_TIME_TICK));
        c.registerReceiver(remainingTimeUpdater, new IntentFilter(Intent.ACTION_TIME_CHANGED));
        c.registerReceiver(remainingTimeUpdater, new IntentFilter("android.intent.action.ACTION_TIME_CHANGED"));

    }

    /**
     * Keys for getTextView: the seven prayer-time labels, the two date labels and the three
     * remaining-time labels.
     */
    public enum NAME{
        FAJR,DZHUHUR,ASR,MAGRIB,ISYA,DATE_UP,DATE_BELOW,IMSYAK,SYURUQ,REMAINING,REMAINING_DESCR,REMAINING_CENTRE
    };

    public PrayerTimeShareDialog getPrayerTimeShareDialog() {
        return prayerTimeShareDialog;
    }

    public void setPrayerTimeShareDialog(PrayerTimeShareDialog prayerTimeShareDialog) {
        this.prayerTimeShareDialog = prayerTimeShareDialog;
    }
}
