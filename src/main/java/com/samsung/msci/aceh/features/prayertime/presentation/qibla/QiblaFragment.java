/*
 * Shows the Qibla compass as a bottom-anchored, full-width dialog whose views a
 * QiblaDirectionTracker reaches through getters and setters; AppContainer builds that tracker
 * around a compass Handler. onCreateView creates the handler, the tracker, a GPS-disabled dialog
 * and an activity-result launcher. It starts the sensors only when the tracker reports compass
 * sensors and enabled location. onResume registers sensors under the same check, and onPause
 * removes them and flushes the handler, so sensor work is tied to the resumed state. Clicks on the
 * three prayer buttons reach the tracker as indices 0 to 2.
 */
package com.samsung.msci.aceh.features.prayertime.presentation.qibla;

import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.fragment.app.DialogFragment;

import com.samsung.msci.aceh.R;
import com.samsung.msci.aceh.features.prayertime.data.utils.AppContainer;
import com.samsung.msci.aceh.features.prayertime.presentation.ui.component.CustomTextView;
import com.samsung.msci.aceh.features.prayertime.presentation.ui.component.QiblaView;

import ui.prayer.qibla.QiblaDirectionTracker;

import androidx.activity.result.ActivityResultLauncher;

import dialogs.GpsDisabledDialog;

import logging.Logger;

import java.util.Locale;

public class QiblaFragment extends DialogFragment implements View.OnClickListener{
    /**
     * Created in onCreateView and shared with the tracker; onPause empties its queue.
     */
    private Handler handler;

    /**
     * Null until onCreateView runs. onPause checks for null, but onResume, onClick and
     * handleLocationResult use it directly.
     */
    private QiblaDirectionTracker compassController;
    private QiblaView qiblaView;
    private ImageView arrowIcon;
    private TextView degreeLabel;

    private GpsDisabledDialog gpsDialog;
    private ActivityResultLauncher<android.content.Intent> activityLauncher;
    private CustomTextView qiblaOffLabel;
    private double qiblaDegree;
    private double arrowRotation;

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {

        Logger.log("ONCREATEVIEW", this);
        super.onCreateView(layoutInflater, viewGroup, bundle);
        View view = layoutInflater.inflate(R.layout.arah_kiblat_dialog, viewGroup, false);

        // The dialog has no title, sits at the bottom and has a transparent background, so only
        // the inflated layout is visible.
        requireDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        requireDialog().getWindow().setGravity(Gravity.BOTTOM);
        requireDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // The handler must exist before the tracker, because the tracker is built with it; this
        // fragment fills both remaining arguments.
        handler = AppContainer.getSharedInstance().createCompassHandler(this);
        compassController = AppContainer.getSharedInstance().createQiblaController(handler, this, this);
        qiblaView = (QiblaView) view.findViewById(R.id.cv_qibla);
        setQiblaOffLabel((CustomTextView) view.findViewById(R.id.tv_qibla_off_label));

        gpsDialog = new GpsDisabledDialog(getActivity());
        gpsDialog.getMessageView().setText(R.string.dialog_message_gps_disable_title);

        // Cancelling the GPS dialog dismisses it and then calls dismiss().
        gpsDialog.setOnCancelListener(dialog -> {
            onGpsDialogCancel(dialog);
        });

        // Sensors start only when both checks pass; otherwise the view still inflates, and
        // handleLocationResult can start them later.
        if (compassController.hasCompassSensors() && compassController.isLocationEnabled()) {
            compassController.initSensors();
        }
        setArrowIcon(view.findViewById(R.id.arrow_icon));
        setDegreeLabel((TextView) view.findViewById(R.id.qibla_degree_label));

        // Sent on every view creation, whether or not initSensors ran.
        compassController.sendStopMessage();

        //Change Default Local to Bahasa Indonesia
        Locale locale = new Locale("in");
        // Locale.setDefault changes the default for the whole process, so later default-locale
        // formatting anywhere in the app uses "in", not just this screen.
        Locale.setDefault(locale);

        // A new launcher is registered on each onCreateView; the untyped result is cast to
        // ActivityResult before handling.
        activityLauncher = registerForActivityResult(new androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult(), result -> handleLocationResult((ActivityResult) result));

        return view;
    }

    /** Closes the Qibla screen (the tracker's close and give-up paths). */
    public void finishScreen() {
        dismiss();
    }

    /**
     * The GPS dialog is closed first, then this Qibla dialog, so cancelling leaves neither open.
     */
    private void onGpsDialogCancel(DialogInterface dialog) {
        dialog.dismiss();
        dismiss();
    }

    /**
     * The result code and data are ignored; the method only repeats the sensor check from
     * onCreateView, so coming back from any launched screen with location enabled starts the
     * sensors.
     */
    private void handleLocationResult(ActivityResult result) {
        if (compassController.hasCompassSensors() && compassController.isLocationEnabled()) {
            compassController.initSensors();
        }
    }

    public void setArrowIcon(ImageView arrowIcon) {
        this.arrowIcon = arrowIcon;
    }

    public void setQiblaOffLabel(CustomTextView qiblaOffLabel) {
        this.qiblaOffLabel = qiblaOffLabel;
    }

    public void setDegreeLabel(TextView degreeLabel) {
        this.degreeLabel = degreeLabel;
    }

    public void setQiblaDegree(double qiblaDegree) {
        this.qiblaDegree = qiblaDegree;
    }

    public void setArrowRotation(double arrowRotation) {
        this.arrowRotation = arrowRotation;
    }

    @Override
    public void onPause() {
        Logger.log("ONPAUSE", this);
        if (compassController != null) {
            // Sensors are released here; onResume registers them again under the same capability
            // and location check.
            compassController.removeSensors();
        }
        // Every pending callback and message on this fragment's compass handler is removed.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        Logger.log("ONRESUME", this);
        requireDialog().getWindow().setGravity(Gravity.BOTTOM);
        // The attributes are first set to MATCH_PARENT in both directions, then setLayout
        // overrides the height to WRAP_CONTENT. The later call wins, giving a full-width dialog
        // that hugs its content at the bottom.
        WindowManager.LayoutParams layoutParams = requireDialog().getWindow().getAttributes();
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        requireDialog().getWindow().setAttributes(layoutParams);
        requireDialog().getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

        // Pairs with removeSensors in onPause: each resume re-registers when both checks still
        // pass.
        if (compassController.hasCompassSensors() && compassController.isLocationEnabled()) {
            compassController.registerSensors();
        }
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        Logger.log("ONCLICK", this);
        // Each button maps to a fixed index (a to 0, b to 1, c to 2); clicks on any other view id
        // do nothing.
        if (v.getId() == R.id.bt_prayertime_a) {
            compassController.onDialogButtonClick(0);
        } else if (v.getId() == R.id.bt_prayertime_b) {
            compassController.onDialogButtonClick(1);
        } else if (v.getId() == R.id.bt_prayertime_c) {
            compassController.onDialogButtonClick(2);
        }
    }

    public QiblaView getQiblaView() {
        return qiblaView;
    }

    public ImageView getArrowIcon() {
        return arrowIcon;
    }

    public TextView getDegreeLabel() {
        return degreeLabel;
    }

    public GpsDisabledDialog getGpsDialog() {
        return gpsDialog;
    }

    public ActivityResultLauncher<android.content.Intent> getActivityLauncher() {
        return activityLauncher;
    }

    public CustomTextView getQiblaOffLabel() {
        return qiblaOffLabel;
    }
}
