/*
 * Runs a single HTTP GET with the Apache client, building a new DefaultHttpClient for every
 * request with five-second connect and read timeouts.
 */
package com.samsung.msci.aceh.module.hajjumrah.utility;

import android.content.Context;
import android.util.Log;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

final class MyConnectionUtility {
    final static HttpResponse getHTTPResponse(HttpGet get, Context context) {
        HttpResponse output = null;
        HttpClient httpClient = createHttpClient(context);

        try {
            // Network failures, including timeouts, are logged and yield a null response, so
            // callers must check for null.
            output = httpClient.execute(get);
        } catch (IOException e) {
            Log.d("alex.k", "client.execute", e);
        }

        return output;
    }

    private final static HttpClient createHttpClient(Context context) {
        BasicHttpParams params = new BasicHttpParams();
        // Both limits are in milliseconds: 5000 allows five seconds to connect and five seconds of
        // silence between reads.
        HttpConnectionParams.setConnectionTimeout(params, 5000);
        HttpConnectionParams.setSoTimeout(params, 5000);
        return createHttpClient(context, params);
    }

    private final static HttpClient createHttpClient(Context context,
                                                     HttpParams params) {
        // Each call builds a new client, so none is shared between requests.
        return new DefaultHttpClient(params);
    }
}
