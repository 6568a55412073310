/*
 * A dialog built from dialog_prayertime_update that only exposes its title, version and message
 * text views and its skip and update buttons. Callers fill in the text and attach the listeners;
 * the class itself reacts to nothing.
 */
package prayer;

import android.app.Activity;
import android.app.Dialog;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.samsung.msci.aceh.R;

/**
 * The app-update dialog: the new-version title, the version line, the message and the skip and
 * update buttons; PrayerTimeHandler fills it from the version check.
 */
public class PrayerTimeData extends Dialog {

    /**
     * optionView is bound to tv_update_title, so getOptionView returns the title text view.
     */
    private final TextView optionView;
    private final TextView infoView;
    private final TextView messageView;
    private final Button negativeButton;
    private final Button positiveButton;

    public PrayerTimeData(Activity activity) {
        super(activity, R.style.CustomPrayerTimeDialogTheme);
        // Must come before setContentView, which is why it is the first call after super.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_prayertime_update);
        optionView = findViewById(R.id.tv_update_title);
        infoView = findViewById(R.id.tv_update_version);
        messageView = findViewById(R.id.tv_update_message);
        // The negative button is the skip button and the positive button is the update button.
        negativeButton = findViewById(R.id.btn_update_skip);
        positiveButton = findViewById(R.id.btn_update_update);
    }

    public TextView getOptionView() {
        return optionView;
    }

    public TextView getInfoView() {
        return infoView;
    }

    public TextView getMessageView() {
        return messageView;
    }

    public Button getNegativeButton() {
        return negativeButton;
    }

    public Button getPositiveButton() {
        return positiveButton;
    }
}
