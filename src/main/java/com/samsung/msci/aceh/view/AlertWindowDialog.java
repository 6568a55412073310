/*
 * Builds a dialog with no title that cannot be cancelled, whose description text depends on the
 * Android version and whose two buttons report to an optional DialogListener before closing. The
 * caller passes the listener at construction. Each button calls its matching callback, then
 * dismisses the dialog.
 */
package com.samsung.msci.aceh.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.samsung.msci.aceh.R;

public class AlertWindowDialog extends Dialog {

    public AlertWindowDialog(Context context, DialogListener listener) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawableResource(R.drawable.bg_disclosure_dialog);
        setContentView(R.layout.fragment_alert_window_dialog);
        // Back presses and outside touches do not dismiss the dialog, so the user leaves through
        // one of the two buttons.
        setCancelable(false);

        TextView textView = (TextView) findViewById(R.id.tv_dialog_desc);
        // SDK_INT above 29 means Android 11 or later, which gets its own description string;
        // earlier versions get the other one.
        int desc = Build.VERSION.SDK_INT > 29 ? R.string.popup_alert_window_11 : R.string.popup_alert_window;
        textView.setText(desc);

        final Button button_skip = (Button) findViewById(R.id.button_skip);
        button_skip.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (listener != null) listener.onSkipPressed();
                dismiss();
            }
        });

        Button button_continue = (Button) findViewById(R.id.button_continue);
        button_continue.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (listener != null) listener.onContinuePressed();
                dismiss();
            }
        });
    }

    public interface DialogListener {

        void onSkipPressed();

        void onContinuePressed();
    }
}
