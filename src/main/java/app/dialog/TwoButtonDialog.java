/*
 * A dialog with no title bar that shows two option views from dialog_two_button. The dialog sets
 * no click handling itself, so callers get the views through the getters and attach their own
 * listeners.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.TextView;

import com.samsung.msci.aceh.R;

/** A bottom dialog with two options to choose from: external storage first, internal second. */
public class TwoButtonDialog extends Dialog {

    private final TextView firstOption;
    private final TextView secondOption;

    public TwoButtonDialog(Context context) {
        super(context);
        // Must come before setContentView, because Android rejects a window feature requested
        // after content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_two_button);
        firstOption = findViewById(R.id.tv_dialog_first_option);
        secondOption = findViewById(R.id.tv_dialog_second_option);
    }

    public TextView getFirstOption() {
        return firstOption;
    }

    public TextView getSecondOption() {
        return secondOption;
    }
}
