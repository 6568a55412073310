/*
 * A dialog built once from dialog_prayertime that holds no click logic of its own. Callers get its
 * views through the getters and set the text, visibility and listeners before calling show.
 * Buttons A and B each have two getter names, so callers can use whichever role name fits their
 * case.
 */
package dialogs;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.samsung.msci.aceh.R;

/**
 * The prayer-time helper dialog: title, message, three buttons (bt_prayertime_a cancel/no,
 * bt_prayertime_b activate/yes, bt_prayertime_c ok) and a "don't show again" box (cb_prayertime),
 * whose clicks the hosting fragment handles by id.
 */
public class GpsDisabledDialog extends Dialog {

    private final TextView titleView;
    private final TextView messageView;
    private final Button buttonA;
    private final Button buttonB;
    private final Button buttonC;
    private final CheckBox optionView;

    public GpsDisabledDialog(Context context) {
        super(context, R.style.CustomPrayerTimeDialogTheme);
        // requestWindowFeature has to run before setContentView; Android throws if it comes after
        // the content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_prayertime);
        // Touching outside cancels the dialog, so callers cannot count on one of the buttons being
        // pressed.
        setCanceledOnTouchOutside(true);
        // Each view is looked up once here; an id missing from the layout gives null, and its
        // getter then returns null.
        titleView = findViewById(R.id.qibla_gps_status_title);
        messageView = findViewById(R.id.tv_prayertime_dialog);
        buttonA = findViewById(R.id.bt_prayertime_a);
        buttonB = findViewById(R.id.bt_prayertime_b);
        buttonC = findViewById(R.id.bt_prayertime_c);
        optionView = findViewById(R.id.cb_prayertime);
    }

    public TextView getTitleView() {
        return titleView;
    }

    public TextView getMessageView() {
        return messageView;
    }

    /**
     * getNegativeButton and getCancelButton return the same button, so a listener set through one
     * replaces a listener set through the other.
     */
    public Button getNegativeButton() {
        return buttonA;
    }

    public Button getCancelButton() {
        return buttonA;
    }

    public Button getPositiveButton() {
        return buttonB;
    }

    public Button getActivateButton() {
        return buttonB;
    }

    public Button getOkButton() {
        return buttonC;
    }

    public CheckBox getOptionView() {
        return optionView;
    }

    /**
     * GONE rather than INVISIBLE, so a hidden button takes no space in the layout.
     */
    public void setOkButtonVisible(boolean visible) {
        buttonC.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setActivateButtonVisible(boolean visible) {
        buttonB.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
}
