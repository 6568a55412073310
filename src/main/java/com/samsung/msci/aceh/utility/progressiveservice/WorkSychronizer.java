/*
 * Dispatches queued messages to WorkController's underscore methods on this handler's looper
 * thread. msg.what is the ordinal of What, and msg.obj carries the work map, the group id or the
 * listener Message.
 */
package com.samsung.msci.aceh.utility.progressiveservice;

import android.os.Handler;
import android.os.Message;

import java.util.HashMap;

final class WorkSychronizer extends Handler {

    private final WorkController workController;

    enum What {
        ADD_WORK, CANCEL_WORK, SET_LISTENER
    } //#What enum

    public WorkSychronizer(WorkController workController) {
        this.workController = workController;
    } //#WorkSychronizer

    @Override
    public final void handleMessage(Message msg) {
        // An ordinal outside What throws; ADD_WORK needs a HashMap, which the LinkedHashMap from
        // createWorkGroup is.
        switch (What.values()[msg.what]) {
            case ADD_WORK:
                workController._addWork((HashMap<?, ?>) msg.obj);
                break;
            case CANCEL_WORK:
                //noinspection SuspiciousMethodCalls
                workController._cancelWork(msg.obj);
                break;
            case SET_LISTENER:
                workController._setListener((Message) msg.obj);
                break;
        } //switch
    } //#handleMessage
} //#WorkSychronizer class
