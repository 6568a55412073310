/*
 * Non-cancelable, title-less dialog that explains location use; its text depends on tag, and its
 * Continue button calls the given listener.
 */
package com.samsung.msci.aceh.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.samsung.msci.aceh.R;

public class LocationDisclosureDialog extends Dialog {

    public interface DialogListener {
        void onContinuePressed();
    }

    public LocationDisclosureDialog(Context context, final DialogListener listener, String tag) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawableResource(R.drawable.bg_disclosure_dialog);
        setContentView(R.layout.fragment_location_disclosure_dialog);
        setCancelable(false);

        TextView descTV = (TextView)findViewById(R.id.tv_dialog_desc);
        // Tags match TAG_HOME or TAG_SHALAH ignoring case; a null or other tag keeps the layout's
        // own text.
        if (tag != null) {
            if (TAG_HOME.equalsIgnoreCase(tag)) {
                descTV.setText(R.string.popup_location_beranda);
            } else if (TAG_SHALAH.equalsIgnoreCase(tag)) {
                descTV.setText(R.string.popup_location_sholat);
            }
        }

        Button btn = (Button)findViewById(R.id.button_continue);
        // The button only notifies the listener and does not dismiss the dialog, so the listener
        // has to close it.
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onContinuePressed();
                }
            }
        });
    }

    /**
     * Instance initializers run before the constructor body, so these are already set when the tag
     * is compared.
     */
    public String TAG_HOME = "home";
    public String TAG_SHALAH = "sholah";
}
