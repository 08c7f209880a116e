/*
 * Lazily created singleton whose tracking calls only write their arguments to the info log under
 * one tag; nothing is sent anywhere.
 */
package com.c4m.sdk.utils;

import android.content.Context;
import android.util.Log;

import com.c4m.sdk.parsers.datamodels.Booking;
import com.c4m.sdk.parsers.datamodels.Deal;
import com.c4m.sdk.parsers.datamodels.User;

import java.util.Map;

/**
 * Analytics entry point. The analytics services are not part of this build: it logs what it is
 * given.
 */
public final class TrackingManager {

    private static final String TAG = "TrackingManager";
    private static TrackingManager instance;

    private TrackingManager() {
    }

    /**
     * The context is unused; the first call creates the shared instance and later calls return it.
     */
    public static TrackingManager getInstance(Context context) {
        if (instance == null) instance = new TrackingManager();
        return instance;
    }

    public void trackEvent(String category, String action, String label, long value) {
        Log.i(TAG, "event " + category + "/" + action + " " + label + " " + value);
    }

    public void trackBooking(Booking booking, Deal deal) {
        // Reads fields of both booking and deal, so neither may be null.
        Log.i(TAG, "booking " + booking.id + " " + deal.name + " " + booking.price_total + " " + booking.currency);
    }

    public void setUser(User user) {
        // A null user is logged as null instead of failing.
        Log.i(TAG, "user " + (user == null ? null : user.id));
    }

    public void setReferrer(String referrer) {
        Log.i(TAG, "referrer " + referrer);
    }

    public static void trackTapstreamEvent(String name, Boolean oneTime, Map<String, ?> params) {
        Log.i(TAG, "tapstream " + name + " " + oneTime + " " + params);
    }

    public static void reportConversion(String name) {
        Log.i(TAG, "conversion " + name);
    }
}
