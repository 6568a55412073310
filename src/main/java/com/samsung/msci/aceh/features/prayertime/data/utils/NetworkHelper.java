/*
 * Fetches a URL's body as a string, either blocking through an Apache HttpClient obtained from
 * AppContainer or asynchronously through a Volley request queued by RequestSender. A single shared
 * instance is exposed both as a public field and through getInstance. The blocking path catches
 * every exception and reports failure as an empty string. The async path reports its outcome
 * through JsonCallback.
 */
package com.samsung.msci.aceh.features.prayertime.data.utils;

import android.content.Context;
import android.util.Log;

import com.android.volley.VolleyError;

import logging.Logger;

import app.common.util.RequestSender;
import app.common.util.VolleyCallbackRequest;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;

public class NetworkHelper {

    public static final NetworkHelper INSTANCE = new NetworkHelper();

    public static NetworkHelper getInstance() {
        return INSTANCE;
    }

    public interface JsonCallback {
        void onSuccess(String response);
        void onError(VolleyError error);
    }

    /**
     * Blocks the caller until the body is read or a timeout fires. An empty result means either no
     * entity or a caught exception, so callers cannot tell those cases apart from an empty body.
     */
    @SuppressWarnings("deprecation")
    public String fetchJsonSync(Context context, String location) {
        try {
            BasicHttpParams params = new BasicHttpParams();
            // Both the connect and the read timeout are 5000 ms, so a stalled server costs about
            // five seconds per phase before the catch returns an empty string.
            HttpConnectionParams.setConnectionTimeout(params, 5000);
            HttpConnectionParams.setSoTimeout(params, 5000);

            HttpClient httpClient =
                    AppContainer.getSharedInstance()
                            .getHttpClient(context, params);

            HttpGet get = new HttpGet(location);

            HttpResponse response = httpClient.execute(get);
            HttpEntity entity = response.getEntity();

            // A response without an entity falls through to the empty-string return, the same as a
            // failure.
            if (entity != null) {
                String result = EntityUtils.toString(entity);
                Logger.debug("getJSONResponseGet(), response = " + result, this);
                return result;
            }
        } catch (Exception e) {
            Logger.error(e, this);
        }
        return "";
    }

    // ================= ASYNC CALL =================

    public void fetchJsonAsync(Context context,
                               String location,
                               JsonCallback callback) {

        // Exceptions thrown while building or enqueueing the request are only logged, and in that
        // case neither callback method is called.
        try {
            RequestSender requestSender = new RequestSender();

            requestSender.enqueueVolleyRequest(
                    new VolleyCallbackRequest(location) {

                        @Override
                        public void onError(VolleyError error) {
                            // Volley failures are logged under the HTTPREQ tag and then passed on
                            // unchanged.
                            Log.e("HTTPREQ", "onRequestFailed: " + error);
                            callback.onError(error);
                        }

                        @Override
                        public void onResponse(String response) {
                            callback.onSuccess(response);
                        }
                    },
                    context
            );

        } catch (Exception e) {
            Logger.error(e, this);
        }
    }
}
