/*
 * Holds one process-wide Volley RequestQueue, created by the first getManager call with that
 * call's context. Later calls ignore their context and return the same manager.
 */
package com.samsung.msci.aceh.utility;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * Wrapper for Volley manager, used to get one dependency point for Volley library.
 */
public class VolleyManager {

    private static VolleyManager mgr;
    private RequestQueue queue = null;

    private VolleyManager(Context context){
        if(queue == null) {
            queue = Volley.newRequestQueue(context);
        }
    }

    public RequestQueue getRequestQueue(){
        return queue;
    }

    public static VolleyManager getManager(Context context){
        if(mgr == null)
            mgr = new VolleyManager(context);
        return mgr;
    }

}
