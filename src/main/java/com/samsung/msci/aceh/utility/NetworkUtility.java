/*
 * Queues Volley requests on the shared queue from VolleyManager, after giving each a retry policy;
 * the second overload unwraps a VolleyRequest first.
 */
package com.samsung.msci.aceh.utility;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;

/**
 * A utility class to help send http request to server
 */
public class NetworkUtility {

    public void sendHttpRequest(Request<?> request, Context context) {
        // Volley's DefaultRetryPolicy allows a 20 s timeout and one retry; with multiplier 1.0 the
        // timeout grows by itself, so the retry waits 40 s.
        request.setRetryPolicy(new DefaultRetryPolicy(20 * 1000, 1, 1.0f));
        RequestQueue queue = VolleyManager.getManager(context).getRequestQueue();
        queue.add(request);
    }

    public void sendHttpRequest(VolleyRequest request, Context context) {
        sendHttpRequest(request.getRequest(), context);
    }
}
