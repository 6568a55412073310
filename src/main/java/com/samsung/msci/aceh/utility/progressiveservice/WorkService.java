/*
 * Lets an activity pass work groups to a bound background service and register reply Messengers
 * for them through Messenger IPC. WorkClient binds the service and turns each request into a
 * Message whose what is a WorkHandler.What ordinal and whose obj is a work-group map or a group
 * id. ClientHandler decodes that Message on the service side and forwards it to the WorkController
 * singleton. WorkClient keeps its own map from group id to reply handler, so registrations are
 * re-sent after each connection and cleared before unbinding.
 */
package com.samsung.msci.aceh.utility.progressiveservice;

import android.app.Activity;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class WorkService extends Service {

    static final Class<WorkService> classService = WorkService.class;

    public static class WorkClient implements ServiceConnection {

        private Messenger msgRequest;
        private Activity activity;
        /**
         * Only non-null handlers are kept here; createMsg adds and removes entries as a side
         * effect of building each request.
         */
        private Map<Object, Messenger> mapWorkHandler = new HashMap<Object, Messenger>();

        private final void listenersDisable() {
            // iterate over a copy: each call removes its entry from the map
            for (Object workGroupId : new ArrayList<Object>(mapWorkHandler.keySet()))
                setWorkHandler(workGroupId, null);
        }

        /**
         * Each call puts an existing key back with its non-null value, which leaves the map's
         * structure unchanged. That is why iterating the map directly is allowed here, unlike in
         * listenersDisable.
         */
        private final void listenersRestore() {
            for (Map.Entry<Object, Messenger> entry : mapWorkHandler.entrySet())
                setWorkHandler(entry.getKey(), entry.getValue());
        }

        private final Messenger listenersChange(Object workGroupId, Messenger handler) {
            if (handler != null)
                mapWorkHandler.put(workGroupId, handler);
            else
                mapWorkHandler.remove(workGroupId);
            return handler;
        }

        /**
         * With no group map the service cancels the group, and the null handler drops the local
         * entry.
         */
        public final boolean stopWork(Object workGroupId) {
            return setWorkParam(workGroupId, null, null);
        } //#stopWork

        public final boolean setWorkHandler(Object workGroupId, Messenger msgHandler) {
            return isServiceBound(activity) && sendRequest(createMsg(workGroupId, WorkHandler.What.monitorReplace, msgHandler, null));
        } //#setWorkHandler

        /**
         * With a map, the handler is stored under the map's parsed group id, not under replyTag.
         * While unbound this returns false and records nothing.
         */
        public final boolean setWorkParam(Object replyTag, Messenger msgHandler, Map<?, ?> workGroup) {
            return isServiceBound(activity) && sendRequest(createMsg(replyTag, WorkHandler.What.processReplace, msgHandler, workGroup));
        } //#setWorkParam

        private final boolean sendRequest(Message msgRequest) {
            if (isServiceBound(activity))
                try {
                    this.msgRequest.send(msgRequest);
                    return true;
                } catch (RemoteException e) {
                    e.printStackTrace();
                } //catch
            return false;
        } //#sendRequest

        /**
         * The what field carries the ordinal, so the client and ClientHandler must share the same
         * What order.
         */
        private final Message createMsg(Object replyId, WorkHandler.What action, Messenger msgHandler, Map<?, ?> workGroup) {
            Message msg = Message.obtain(null, action.ordinal(), replyId);
            if (workGroup != null) {
                msg.obj = workGroup;
                replyId = WorkGroup.parseGroupID(workGroup);
            }
            msg.replyTo = listenersChange(replyId, msgHandler);
            return msg;
        } //#createMsg

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            msgRequest = new Messenger(service);
            listenersRestore();
        } //#onServiceConnected

        @Override
        public void onServiceDisconnected(ComponentName name) {
            msgRequest = null;
        } //#onServiceDisconnected

        /**
         * Only checks whether a service Messenger is held; the argument is not read.
         */
        public final boolean isServiceBound(Activity activity) {
            return msgRequest != null;
        } //#isServiceBound

        public void serviceStop() {
            if (isServiceBound(null)) {
                listenersDisable();
                activity.unbindService(this);
                // unbindService does not invoke onServiceDisconnected, so it is called here to
                // drop the Messenger.
                onServiceDisconnected(null);
            } //if
        } //#serviceStop

        /**
         * Returns this when already bound or when bindService accepted the request, otherwise
         * null. Acceptance is not connection: requests still return false until onServiceConnected
         * runs.
         */
        public WorkClient serviceStart(Activity activity) {
            WorkClient workClient = null;
            boolean isBind = isServiceBound(null);
            if (!isBind) {
                this.activity = initConstants(activity);
                isBind = this.activity.bindService(new Intent(this.activity, classService), this,
                        BIND_AUTO_CREATE);
            }
            if (isBind)
                workClient = this;
            return workClient;
        } //#serviceStart

    } //#WorkClient class

    private static class ClientHandler extends Handler {

        private final WorkController controller = WorkController.getInstance();

        ClientHandler(Service service) {
            controller.setContext(service);
        } //#ClientHandler

        @Override
        public final void handleMessage(Message msg) {
            Map<?, ?> map = null;
            // A map payload is reduced to its group id in msg.obj, so listeners are keyed by id
            // while the map itself goes to addWork.
            Object groupID = msg.obj;
            if (msg.obj instanceof Map<?, ?>) {
                groupID = WorkGroup.parseGroupID(map = (Map<?, ?>) msg.obj);
                msg.obj = groupID;
            } //if
            switch (WorkHandler.What.values()[msg.what]) {
                case monitorReplace:
                    controller.setListener(msg);
                    break;
                // For processReplace, a map schedules work after registering any attached reply
                // handler; no map cancels the group.
                default:
                    if (map != null) {
                        if (msg.replyTo != null)
                            controller.setListener(msg);
                        controller.addWork(map);
                    } //if
                    else
                        controller.cancelWork(groupID);
                    break;
            } //switch
        } //#handleMessage

    } //#ClientHandler class

    private final Messenger messenger;

    static final Activity initConstants(Activity activity) {
        WorkUtility.determineBestMatchResolution(activity);
        return activity;
    } //#initConstants

    {
        messenger = new Messenger(new ClientHandler(this));
    } //instance initializer

    @Override
    public final IBinder onBind(Intent intent) {
        return messenger.getBinder();
    } //#onBind

} //#WorkService class
