/*
 * Pushes prayer times and the last saved location to connected wearables through the Wearable data
 * and message clients. Prayer times for consecutive days from today are calculated, serialized as
 * one JSON array string and put as an urgent data item at a fixed path. Every put also receives
 * the current time under "TIMESTAMP", so it differs from the previous one even when the rest of
 * the map is unchanged. sendPrayerTimesTo also reports the put's outcome to a requesting node by
 * message, while the other sends only log results.
 */
package app.common.util

import android.content.Context
import android.util.Log
import com.google.android.gms.wearable.DataItem
import com.google.android.gms.wearable.DataMapItem
import com.google.android.gms.wearable.Node
import com.google.android.gms.wearable.PutDataMapRequest
import com.google.android.gms.wearable.Wearable
import com.samsung.msci.aceh.features.prayertime.data.model.PrayerTime
import com.samsung.msci.aceh.features.prayertime.data.utils.PrayerTimeUtility
import com.samsung.msci.aceh.features.prayertime.data.utils.PrefsUtils
import org.json.JSONArray
import java.util.ArrayList
import java.util.Calendar

object WearableSender {

    private const val TAG = "WEARABLE"

    @JvmStatic
    @JvmOverloads
    fun sendPrayerTimes(context: Context, daysCount: Int = 15) {

        Log.d(TAG, "sendPrayerTimes: $daysCount")
        val now = Calendar.getInstance()

        val times = ArrayList<PrayerTime>()
        // The calendar moves forward one day per pass: 15 covers today through 14 days ahead, and
        // zero or less gives "[]".
        for (i in 0 until daysCount) {
            val date = now.time
            times.addAll(PrayerTimeUtility.calculatePrayerTimes(context, date))
            now.add(Calendar.DATE, 1)
        }

        val req = PutDataMapRequest.create("/prayertime/daily_prayertime")
        req.dataMap.putString("daily_prayertime", prayerTimesToJson(times))
        req.setUrgent()

        sendDataMap(context, req)

        sendLastLocation(context)
    }

    /**
     * Entries whose toJson throws are skipped, so the array can be shorter than the list.
     */
    fun prayerTimesToJson(prayerTimes: ArrayList<PrayerTime>): String {
        val array = JSONArray()
        for (time in prayerTimes) {
            try {
                array.put(time.toJson())
            } catch (e: Exception) {
                // entries that fail to serialize are skipped
            }
        }
        return array.toString()
    }

    fun sendDataMap(context: Context, putDataMapReq: PutDataMapRequest) {

        putDataMapReq.dataMap.putLong("TIMESTAMP", System.currentTimeMillis())
        val request = putDataMapReq.asPutDataRequest()
        request.setUrgent()
        val dataClient = Wearable.getDataClient(context)
        val nodeClient = Wearable.getNodeClient(context)
        // Connected nodes are only logged; the put below does not wait for this lookup.
        nodeClient.connectedNodes.addOnSuccessListener { logNodeListSync(it) }

        // Get sync-ed
        val task = dataClient.putDataItem(request)

        task.addOnSuccessListener { logDataItemSuccess(it) }
        task.addOnFailureListener { logPutFailure(it) }
    }

    @JvmStatic
    fun sendIntValue(context: Context, value: Int, key: String) {
        // Path suffix and map key are the same, e.g. key "x" becomes path "/prayertime/x" with the
        // int under "x".
        val req = PutDataMapRequest.create("/prayertime/$key")
        req.dataMap.putInt(key, value)
        req.setUrgent()

        sendDataMap(context, req)
    }

    fun sendLastLocation(context: Context) {
        val _lat = PrefsUtils.getString2(context, "last_location_lat")
        val _lng = PrefsUtils.getString2(context, "last_location_long")
        val _name = PrefsUtils.getString2(context, "last_city")

        sendLocation(context, _name ?: "", _lat?.toDouble() ?: .0, _lng?.toDouble() ?: .0)
    }

    @JvmStatic
    fun sendLocation(context: Context, name: String, latitude: Double, longitude: Double) {
        val req = PutDataMapRequest.create("/prayertime/location")
        req.dataMap.putString("location_name", name)
        req.dataMap.putDouble("location_latitude", latitude)
        req.dataMap.putDouble("location_longitude", longitude)
        req.setUrgent()

        sendDataMap(context, req)
    }

    /**
     * Sends a one-off message to a single node with an optional payload, logging the outcome.
     */
    fun sendMessage2(context: Context, nodeId: String, path: String, payload: ByteArray? = null) {
        val client = Wearable.getMessageClient(context)
        val task = client.sendMessage(nodeId, path, payload)
        task.addOnSuccessListener { logMessageSuccess(it) }
        task.addOnFailureListener { logMessageFailure(it) }
    }

    fun sendDefaultPrayerTimesTo(context: Context, requestingNodeId: String) {
        // Uses the same 15-day default as sendPrayerTimes.
        sendPrayerTimesTo(context, 15, requestingNodeId)
    }

    fun sendPrayerTimesTo(context: Context, daysCount: Int, requestingNodeId: String) {

        Log.d(TAG, "sendPrayerTimes: $daysCount")
        val now = Calendar.getInstance()

        val times = ArrayList<PrayerTime>()
        for (i in 0 until daysCount) {
            val date = now.time
            times.addAll(PrayerTimeUtility.calculatePrayerTimes(context, date))
            now.add(Calendar.DATE, 1)
        }

        val req = PutDataMapRequest.create("/prayertime/daily_prayertime")
        req.dataMap.putString("daily_prayertime", prayerTimesToJson(times))
        req.setUrgent()

        // Repeats sendDataMap's steps inline so that the put's listeners can message the
        // requesting node.
        req.dataMap.putLong("TIMESTAMP", System.currentTimeMillis())
        val request = req.asPutDataRequest()
        request.setUrgent()
        val dataClient = Wearable.getDataClient(context)
        val nodeClient = Wearable.getNodeClient(context)

        nodeClient.connectedNodes.addOnSuccessListener { logNodeList(it) }

        // Get sync-ed
        val task = dataClient.putDataItem(request)

        task.addOnSuccessListener { onPutSuccess(context, requestingNodeId, it) }
        task.addOnFailureListener { onPutFailure(context ,requestingNodeId, it) }

        // The location is sent right after the put is queued, whatever its outcome.
        sendLastLocation(context)
    }

    private fun logNodeList(nodes: List<Node>) {
        Log.d(TAG, "nodes: $nodes")
    }

    private fun logNodeListSync(nodes: List<Node>) {
        Log.d(TAG, "nodes: $nodes")
    }

    private fun onPutSuccess(context: Context, requestingNodeId: String, dataItem: DataItem) {
        val dataItemDM = DataMapItem.fromDataItem(dataItem).dataMap
        // Logs the value of the first key in the map's key set. The map always holds "TIMESTAMP",
        // so the set is never empty, but which key comes first depends on the set's order.
        val value = dataItemDM.get<Any>(ArrayList(dataItemDM.keySet())[0])
        Log.d(TAG, "success: $dataItem: $value")

        // Confirms the successful put to the node that asked, with no payload.
        sendMessage2(context, requestingNodeId, "/prayertime/sync-success")
    }

    private fun onPutFailure(context: Context, requestingNodeId: String, ex: Exception) {
        Log.e(TAG, "fail: $ex")
        // Reports the failed put to the node that asked on a separate path.
        sendMessage2(context, requestingNodeId, "/prayertime/sync-fail")
    }

    private fun logDataItemSuccess(dataItem: DataItem) {
        val dataItemDM = DataMapItem.fromDataItem(dataItem).dataMap
        val value = dataItemDM.get<Any>(ArrayList(dataItemDM.keySet())[0])
        Log.d(TAG, "success: $dataItem: $value")
    }

    /**
     * The message request id is received but not used.
     */
    private fun logMessageSuccess(integer: Int?) {
        Log.d(TAG, "success: ")
    }

    private fun logPutFailure(ex: Exception) {
        Log.e(TAG, "fail: $ex")
    }

    private fun logMessageFailure(ex: Exception) {
        Log.e(TAG, "fail: $ex")
    }
}
