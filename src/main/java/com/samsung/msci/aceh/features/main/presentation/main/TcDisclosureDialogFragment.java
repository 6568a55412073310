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

import androidx.fragment.app.c_2;

import com.samsung.msci.aceh.R;

import logging.Logger;

/**
 * Disclosure dialog anchored to the bottom of the screen with a transparent background. It has one
 * continue button.
 */
public class TcDisclosureDialogFragment extends c_2 {
    private DisclosureListener listener;

    @Override
    public void D0(Bundle savedInstanceState) {
        super.D0(savedInstanceState);
    }

    @Override
    public View H0(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.H0(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_tc_disclosure_dialog, container, false);
        // The window is styled here, as the content view is created.
        this.r2(false);
        this.k2().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        this.k2().getWindow().setGravity(Gravity.BOTTOM);
        this.k2().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        Button button = view.findViewById(R.id.button_continue);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View it) {
                // The listener is optional; without one, a click only runs i2.
                if (listener != null) {
                    listener.onContinueClicked();
                }

                // Runs after the listener, so the listener acts while this dialog is still
                // attached.
                TcDisclosureDialogFragment.this.i2();
            }
        });
        return view;
    }

    @Override
    public void Y0() {
        Logger.logLifecycle("ONRESUME", this);
        // Gravity is set again on every Y0, not only when the view is created.
        this.k2().getWindow().setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams params = this.k2().getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        this.k2().getWindow().setAttributes(params);
        // Comes last, so its values replace the MATCH_PARENT height set just above.
        this.k2().getWindow().setLayout(-1, -2);
        super.Y0();
    }

    public void setListener(DisclosureListener listner) {
        this.listener = listner;
    }

    public interface DisclosureListener {
        void onContinueClicked();
    }

}
