/*
 * Sends Volley requests through the shared queue after giving each one a retry policy.
 */
package app.common.util

import android.content.Context
import com.android.volley.DefaultRetryPolicy
import com.android.volley.Request

class RequestSender {

    fun enqueue(request: Request<*>, context: Context?) {
        // 20000 ms timeout, one retry, backoff multiplier 1.0 so the retry keeps the same timeout.
        request.setRetryPolicy(DefaultRetryPolicy(20000, 1, 1.0f))
        // The context must be non-null here, or !! throws.
        val holder = RequestQueueHolder.getInstance(context!!)
        holder.queue?.add(request)
    }

    fun enqueueVolleyRequest(volleyRequest: VolleyCallbackRequest, context: Context?) {
        enqueue(volleyRequest.request, context)
    }
}
