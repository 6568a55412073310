package qibla;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import com.samsung.msci.aceh.R;
import com.samsung.msci.aceh.features.prayertime.presentation.qibla.QiblaFragment;

import java.util.Map;

/**
 * Draws what QiblaDirectionTracker finds on the Qibla screen: 0 location off (dialog leading to
 * the location settings), 1 no compass (dialog), 2 compass heading only, 3 heading with the
 * direction of the Kaaba, 4 location lookup started (says so if nothing comes within ten seconds).
 */
public class QiblaHandler extends Handler {

    private final QiblaFragment fragment;

    private QiblaHandler(QiblaFragment fragment) {
        this.fragment = fragment;
    }

    public static Handler getInstance(QiblaFragment fragment) {
        return new QiblaHandler(fragment);
    }

    @Override
    public void handleMessage(Message msg) {
        if (fragment.getActivity() == null) {
            return;
        }
        switch (msg.what) {
            case 0:
                fragment.getGpsDialog().getMessageView().setText(R.string.dialog_message_gps_disable);
                fragment.getGpsDialog().getCancelButton().setVisibility(View.VISIBLE);
                fragment.getGpsDialog().getCancelButton().setOnClickListener(fragment);
                fragment.getGpsDialog().setActivateButtonVisible(true);
                fragment.getGpsDialog().getActivateButton().setOnClickListener(fragment);
                fragment.getGpsDialog().setOkButtonVisible(false);
                fragment.getGpsDialog().show();
                break;
            case 1:
                fragment.getGpsDialog().getMessageView().setText(R.string.prayertime_qibla_no_compass);
                fragment.getGpsDialog().getCancelButton().setVisibility(View.GONE);
                fragment.getGpsDialog().setActivateButtonVisible(false);
                fragment.getGpsDialog().setOkButtonVisible(true);
                fragment.getGpsDialog().getOkButton().setOnClickListener(fragment);
                fragment.getGpsDialog().show();
                break;
            case 2:
                fragment.getQiblaView().setLocationAvailable(false);
                fragment.getQiblaView().setBearing((Float) msg.obj);
                break;
            case 3:
                @SuppressWarnings("unchecked")
                Map<String, Float> data = (Map<String, Float>) msg.obj;
                fragment.getQiblaView().setLocationAvailable(true);
                fragment.getQiblaView().setKaaba(data.get("qibla_location"));
                fragment.getQiblaView().setBearing(data.get("direction"));
                fragment.getQiblaOffLabel().setVisibility(View.GONE);
                break;
            case 4:
                // Ten seconds on, tells the user if no location has come by then; onPause drops
                // the pending check with the rest of this handler's callbacks.
                postDelayed(() -> {
                    if (fragment.getActivity() != null && !fragment.getQiblaView().isLocationAvailable()) {
                        Toast.makeText(fragment.getActivity(), R.string.toast_location_not_found, Toast.LENGTH_LONG).show();
                    }
                }, 10000);
                break;
            default:
                break;
        }
    }
}
