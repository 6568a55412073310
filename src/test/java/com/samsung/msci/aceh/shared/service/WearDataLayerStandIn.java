/*
 * Replaces, through Robolectric's @Implements on Wearable, the three factories the app calls to
 * get wearable clients, because the real clients need the Play services app, which Robolectric
 * does not have. Each factory call returns a new client, but all clients write into the same two
 * static collections, items and messages. A test therefore reads what the app put or sent after
 * the fact, and @Resetter clears both between tests. Only putDataItem, sendMessage and
 * getConnectedNodes have behaviour. Every other overridden method returns a Task that has already
 * failed with UnsupportedOperationException, so an unexpected call surfaces as a failed Task.
 */
package com.samsung.msci.aceh.shared.service;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;

import com.google.android.gms.common.api.GoogleApi;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.android.gms.wearable.Asset;
import com.google.android.gms.wearable.DataClient;
import com.google.android.gms.wearable.DataItem;
import com.google.android.gms.wearable.DataItemAsset;
import com.google.android.gms.wearable.DataItemBuffer;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.MessageClient;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.NodeClient;
import com.google.android.gms.wearable.PutDataRequest;
import com.google.android.gms.wearable.Wearable;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the Wear OS data and message layer (Google Play services' wearable service with one
 * paired watch), which cannot run under Robolectric: no Play services app to bind to. The clients
 * that Wearable hands out keep the data items the app puts (by path) and the messages it sends, as
 * the watch would receive them; one watch, WATCH, is connected.
 */
@Implements(Wearable.class)
public class WearDataLayerStandIn {

    /**
     * Id of the single connected node; tests build expected messages from it, as in WATCH + "
     * /prayertime/sync-success".
     */
    public static final String WATCH = "watch-1";

    /** Data items put, by path ("/prayertime/location" → its DataMap). */
    public static final Map<String, DataMap> items = new LinkedHashMap<>();

    /** Messages sent, as "nodeId path". */
    public static final List<String> messages = new ArrayList<>();

    /**
     * Robolectric calls this between tests for a loaded shadow; without it the static collections
     * would keep one test's puts and messages for the next.
     */
    @Resetter
    public static void reset() {
        items.clear();
        messages.clear();
    }

    /**
     * A new client per call is harmless because the state lives in the static items map, not in
     * the client.
     */
    @Implementation
    protected static DataClient getDataClient(Context context) {
        return new Data(context);
    }

    @Implementation
    protected static MessageClient getMessageClient(Context context) {
        return new Messages(context);
    }

    @Implementation
    protected static NodeClient getNodeClient(Context context) {
        return new Nodes(context);
    }

    /**
     * Returns a completed, failed Task instead of throwing, so the error reaches callers the same
     * way a real client's failure would.
     */
    private static <T> Task<T> unsupported() {
        return Tasks.forException(new UnsupportedOperationException("not used by the app"));
    }

    /** A data item as the data layer stores it: its uri and the DataMap bytes. */
    private static final class Item implements DataItem {
        /**
         * Keeps the full request Uri, while items is keyed by its path alone.
         */
        private final Uri uri;
        private byte[] data;

        Item(Uri uri, byte[] data) {
            this.uri = uri;
            this.data = data;
        }

        @Override public Uri getUri() { return uri; }
        @Override public byte[] getData() { return data; }
        @Override public DataItem setData(byte[] data) { this.data = data; return this; }
        @Override public Map<String, DataItemAsset> getAssets() { return Collections.emptyMap(); }
        @Override public DataItem freeze() { return this; }
        @Override public boolean isDataValid() { return true; }
    }

    private static final class Data extends DataClient {
        Data(Context context) {
            // DEFAULT_SETTINGS only satisfies the GoogleApi constructor; the overridden methods
            // below do not call into the base class.
            super(context, GoogleApi.Settings.DEFAULT_SETTINGS);
        }

        @Override
        public Task<DataItem> putDataItem(PutDataRequest request) {
            // Decodes the request bytes back into a DataMap and stores it under the Uri path. A
            // second put on the same path replaces the map, and LinkedHashMap keeps that path at
            // its first insertion position, e.g. /prayertime/location stays where it was first
            // put.
            items.put(request.getUri().getPath(), DataMap.fromByteArray(request.getData()));
            // The returned item carries the request's bytes unchanged, so a caller reading the
            // result sees what it put.
            return Tasks.forResult(new Item(request.getUri(), request.getData()));
        }

        @Override public Task<Void> addListener(OnDataChangedListener l) { return unsupported(); }
        @Override public Task<Void> addListener(OnDataChangedListener l, Uri uri, int filter) { return unsupported(); }
        @Override public Task<Integer> deleteDataItems(Uri uri) { return unsupported(); }
        @Override public Task<Integer> deleteDataItems(Uri uri, int filter) { return unsupported(); }
        @Override public Task<DataItem> getDataItem(Uri uri) { return unsupported(); }
        @Override public Task<DataItemBuffer> getDataItems() { return unsupported(); }
        @Override public Task<DataItemBuffer> getDataItems(Uri uri) { return unsupported(); }
        @Override public Task<DataItemBuffer> getDataItems(Uri uri, int filter) { return unsupported(); }
        @Override public Task<GetFdForAssetResponse> getFdForAsset(Asset asset) { return unsupported(); }
        @Override public Task<GetFdForAssetResponse> getFdForAsset(DataItemAsset asset) { return unsupported(); }
        @Override public Task<Boolean> removeListener(OnDataChangedListener l) { return unsupported(); }
    }

    private static final class Messages extends MessageClient {
        Messages(Context context) {
            super(context, GoogleApi.Settings.DEFAULT_SETTINGS);
        }

        @Override
        public Task<Integer> sendMessage(String nodeId, String path, byte[] data) {
            // Only node id and path are recorded, joined by one space; the payload bytes are
            // dropped, so tests cannot check message content.
            messages.add(nodeId + " " + path);
            // The result is the running count of messages, e.g. 1 for the first message sent.
            return Tasks.forResult(messages.size());
        }

        @Override public Task<Void> addListener(OnMessageReceivedListener l) { return unsupported(); }
        @Override public Task<Void> addListener(OnMessageReceivedListener l, Uri uri, int filter) { return unsupported(); }
        @Override public Task<Void> addRpcService(RpcService s, String path) { return unsupported(); }
        @Override public Task<Void> addRpcService(RpcService s, String path, String node) { return unsupported(); }
        @Override public Task<Boolean> removeListener(OnMessageReceivedListener l) { return unsupported(); }
        @Override public Task<Boolean> removeRpcService(RpcService s) { return unsupported(); }
        @Override public Task<byte[]> sendRequest(String nodeId, String path, byte[] data) { return unsupported(); }
    }

    private static final class Nodes extends NodeClient {
        Nodes(Context context) {
            super(context, GoogleApi.Settings.DEFAULT_SETTINGS);
        }

        @Override
        public Task<List<Node>> getConnectedNodes() {
            // A new anonymous Node per call. getId and toString both give WATCH, so lookups and
            // log output show the same id.
            Node watch = new Node() {
                @Override public String getDisplayName() { return "Watch"; }
                @Override public String getId() { return WATCH; }
                @Override public boolean isNearby() { return true; }
                @Override public String toString() { return WATCH; }
            };
            // Exactly one node, marked nearby, so code that takes the first or a nearby node
            // always gets WATCH.
            return Tasks.forResult(Collections.singletonList(watch));
        }

        @Override public Task<String> getCompanionPackageForNode(String nodeId) { return unsupported(); }
        @Override public Task<Node> getLocalNode() { return unsupported(); }
        @Override public Task<String> getNodeId(String name) { return unsupported(); }
    }
}
