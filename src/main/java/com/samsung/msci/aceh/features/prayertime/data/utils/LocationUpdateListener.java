/*
 * Callback contract that reports either a received location or a failure to get one.
 */
package com.samsung.msci.aceh.features.prayertime.data.utils;

import android.location.Location;

public interface LocationUpdateListener {
    void onLocationReceived(Location location);
    void onLocationFailed();
}
