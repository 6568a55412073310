/* Stand-in for the Flurry analytics SDK (com.flurry.android:analytics): not served by the registry
 * here; an analytics service, not rebuilt. Sessions and events are written to the log. */
package com.flurry.android;

import android.content.Context;
import android.util.Log;

import java.util.Map;

/**
 * Writes sessions and events to the Android log, and only after the builder turned logging on,
 * where the real agent sends them to Flurry; build also ignores the API key and the location
 * setting.
 */
public final class FlurryAgent {
    private static final String TAG = "FlurryAgent";
    private static FlurryAgentListener listener;
    private static boolean logEnabled;

    private FlurryAgent() {
    }

    public static final class Builder {
        private boolean logEnabled;
        private FlurryAgentListener listener;

        public Builder withLogEnabled(boolean enabled) {
            logEnabled = enabled;
            return this;
        }

        public Builder withReportLocation(boolean report) {
            return this;
        }

        public Builder withListener(FlurryAgentListener listener) {
            this.listener = listener;
            return this;
        }

        public void build(Context context, String apiKey) {
            FlurryAgent.logEnabled = logEnabled;
            FlurryAgent.listener = listener;
        }
    }

    public static void onStartSession(Context context) {
        log("session start");
        if (listener != null) {
            listener.onSessionStarted();
        }
    }

    public static void onEndSession(Context context) {
        log("session end");
    }

    public static void logEvent(String eventName) {
        log(eventName);
    }

    public static void logEvent(String eventName, Map<String, String> parameters) {
        log(eventName + " " + parameters);
    }

    public static void logEvent(String eventName, Map<String, String> parameters, boolean timed) {
        log(eventName + " " + parameters + (timed ? " (timed)" : ""));
    }

    public static void endTimedEvent(String eventName) {
        log(eventName + " end");
    }

    private static void log(String message) {
        if (logEnabled) {
            Log.d(TAG, message);
        }
    }
}
