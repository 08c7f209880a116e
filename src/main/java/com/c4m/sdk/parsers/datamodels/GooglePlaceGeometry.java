/*
 * Wraps one latitude/longitude pair, built either from a platform Location or from raw
 * coordinates.
 */
package com.c4m.sdk.parsers.datamodels;

import android.location.Location;

/**
 * Geometry of a place: its location.
 */
public class GooglePlaceGeometry {

    public GooglePlaceLocation location;

    public GooglePlaceGeometry(Location location) {
        // Copies only the two coordinates; everything else in the Location is dropped.
        this(location.getLatitude(), location.getLongitude());
    }

    public GooglePlaceGeometry(double lat, double lng) {
        this.location = new GooglePlaceLocation(lat, lng);
    }

}
