/*
 * A handler with no behaviour of its own: the constructor ignores its fragment, and every message
 * goes to the base Handler.
 */
package com.samsung.msci.aceh.module.hajjumrah.view;

import android.os.Handler;
import android.os.Message;

import androidx.fragment.app.Fragment;

public class HajjDoaHandler extends Handler {

    public HajjDoaHandler(Fragment fragment) {

    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
    }
}
