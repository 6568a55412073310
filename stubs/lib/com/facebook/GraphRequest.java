/* Stand-in for the Facebook Android SDK (com.facebook.android:facebook-login): a sign-in service,
 * not rebuilt here. The login dialog is an activity started for a result (played by the device or a
 * test); the Graph "me" request answers with the profile that result handed over. */
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {
    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final AccessToken accessToken;
    private final GraphJSONObjectCallback callback;
    private Bundle parameters = new Bundle();

    private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        this.accessToken = accessToken;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback);
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    /** Answers on the main thread with the requested fields of the signed-in profile, or null without one. */
    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                JSONObject me = null;
                if (accessToken != null && accessToken.profile != null) {
                    me = new JSONObject();
                    String fields = parameters.getString("fields", "");
                    for (String field : fields.split(",")) {
                        try {
                            if (accessToken.profile.has(field)) {
                                me.put(field, accessToken.profile.get(field));
                            }
                        } catch (JSONException e) {
                            throw new FacebookException(e.getMessage());
                        }
                    }
                }
                callback.onCompleted(me, new GraphResponse());
            }
        });
    }
}
