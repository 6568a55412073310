/*
 * Shows a non-cancelable disclosure dialog pinned to the bottom of the screen. Its continue button
 * calls DisclosureListener.onContinueClicked and then dismisses the dialog. The host sets the
 * listener before showing it; SplashScreenActivity uses the callback to open app settings.
 */
package com.samsung.msci.aceh.features.main.presentation.main;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import androidx.fragment.app.DialogFragment;

import com.samsung.msci.aceh.R;

import logging.Logger;

public class TcDisclosureDialogFragment extends DialogFragment {
    private DisclosureListener listener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_tc_disclosure_dialog, container, false);
        // With cancel disabled, back presses and outside taps do nothing, so the continue button
        // is the only way to close the dialog.
        this.setCancelable(false);
        this.requireDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        this.requireDialog().getWindow().setGravity(Gravity.BOTTOM);
        this.requireDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        Button button = view.findViewById(R.id.button_continue);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View it) {
                // The listener is optional; without one, a click only dismisses.
                if (listener != null) {
                    listener.onContinueClicked();
                }

                TcDisclosureDialogFragment.this.dismiss();
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        Logger.logLifecycle("ONRESUME", this);
        // Gravity is set again on every resume, not only when the view is created.
        this.requireDialog().getWindow().setGravity(Gravity.BOTTOM);
        // The attributes ask for full width and height, and then setLayout replaces both
        // dimensions, so the values passed to setLayout decide the final size.
        WindowManager.LayoutParams params = this.requireDialog().getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        this.requireDialog().getWindow().setAttributes(params);
        this.requireDialog().getWindow().setLayout(-1, -2);
        super.onResume();

    }

    /**
     * Must be set before the button is clicked for the click to reach the host.
     */
    public void setListener(DisclosureListener listner) {
        this.listener = listner;
    }

    public interface DisclosureListener {
        void onContinueClicked();
    }

}
