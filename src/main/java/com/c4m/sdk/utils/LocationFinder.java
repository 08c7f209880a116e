/*
 * Delivers one device location to a callback: the first cached fix found among the enabled
 * providers, otherwise a single fresh update, delivered on the main thread. Without location
 * permission the SecurityException is only printed and the callback is never called.
 */
package com.c4m.sdk.utils;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

/**
 * Finds the device location with the platform's LocationManager: the last known fix when there is
 * one, else the next update of an enabled provider.
 */
public class LocationFinder {

    public void startUpdates(Context context, final LocationCallback callback) {
        final LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        try {
            // Only enabled providers are listed; the first non-null last known location wins and
            // ends the search.
            for (String provider : manager.getProviders(true)) {
                Location last = manager.getLastKnownLocation(provider);
                if (last != null) {
                    callback.onLocationFound(last);
                    return;
                }
            }
            // The return after the request means only the first enabled provider is asked; with no
            // enabled provider the callback is never called.
            for (String provider : manager.getProviders(true)) {
                manager.requestSingleUpdate(provider, new LocationListener() {
                    @Override
                    public void onLocationChanged(Location location) {
                        callback.onLocationFound(location);
                    }

                    @Override
                    public void onStatusChanged(String provider, int status, Bundle extras) {
                    }

                    @Override
                    public void onProviderEnabled(String provider) {
                    }

                    @Override
                    public void onProviderDisabled(String provider) {
                    }
                }, Looper.getMainLooper());
                return;
            }
        } catch (SecurityException e) {
            e.printStackTrace();
        }
    }
}
