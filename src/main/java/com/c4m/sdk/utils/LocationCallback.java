package com.c4m.sdk.utils;

import android.location.Location;

/**
 * Receives the location found by LocationFinder.
 */
public abstract class LocationCallback {

    /**
     * Runs either on the caller's thread or on the main thread.
     */
    public abstract void onLocationFound(Location location);
}
