/*
 * A single process-wide instance counts started activities through lifecycle callbacks, and a
 * count above zero means an activity is on screen. Only the start and stop callbacks change the
 * count. The other callbacks do nothing.
 */
package appstate;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Follows whether any of the app's activities is started (the app is in the foreground).
 */
public class AppStateTracker implements Application.ActivityLifecycleCallbacks {

    private static final AppStateTracker INSTANCE = new AppStateTracker();

    private int startedActivities;

    public static AppStateTracker getInstance() {
        return INSTANCE;
    }

    public void register(Application application) {
        // Unregistering first means a repeated register call does not add the callbacks twice,
        // which would count each start twice.
        application.unregisterActivityLifecycleCallbacks(this);
        application.registerActivityLifecycleCallbacks(this);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        startedActivities++;
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // Clamped at zero, so a stop with no counted start, such as one from before register,
        // cannot push the count negative.
        startedActivities = Math.max(0, startedActivities - 1);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
