/*
 * Receives Messages and routes them by their what code to methods that only write error logs. A
 * message that is null or carries a null obj is ignored entirely. Codes 0, 1 and 2 go to
 * setVisible, showSetOnClickError and showSetImageError, each called with null. Every non-null
 * message with an obj then also reaches the base Handler.
 */
package com.samsung.msci.aceh.features.main.presentation.main;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import model.UiResource;

public class GettingStartedHandler extends Handler {
    private GettingStartedFragment fragment;

    public GettingStartedHandler(GettingStartedFragment fragment) {
        setFragment(fragment);
    }

    public void showSetImageError(UiResource uires) {
        Log.e("GettingStartedHndl", "SetImage: uires, mFragment or getRootView is null");
    }

    public void showSetOnClickError(UiResource uires) {
        Log.e("GettingStartedHndl", "SetOnClick: uires, mFragment or getRootView is null");
    }

    public void setVisible(UiResource uires) {
        try {
            // No UI type is ever resolved here, so this always ends in the null handler below.
            throw null;
        } catch (NullPointerException e) {
            Log.e("DEBUG", "null in GettingStartedHandler setVisible() : " + e.getMessage());
        }
    }

    public void setFragment(GettingStartedFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg != null) {
            Object obj = msg.obj;
            if (obj != null) {
                // A message with what 5 and a non-null obj matches no case and goes straight to
                // the base handler.
                switch (msg.what) {
                    case 0:
                        this.setVisible(null);
                        break;

                    case 1:
                        this.showSetOnClickError(null);
                        break;

                    case 2:
                        this.showSetImageError(null);
                        break;
                }

                super.handleMessage(msg);
            }
        }
    }
}
