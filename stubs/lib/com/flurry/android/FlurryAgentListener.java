/* Stand-in for the Flurry analytics SDK (com.flurry.android:analytics): not served by the registry
 * here; an analytics service, not rebuilt. Sessions and events are written to the log. */
package com.flurry.android;

public interface FlurryAgentListener {
    void onSessionStarted();
}
