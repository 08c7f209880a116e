package com.c4m.sdk.parsers.datamodels;

import java.io.Serializable;

/**
 * A latitude and longitude, passed between screens as a Serializable argument.
 */
public class GooglePlaceLocation implements Serializable {

    /**
     * Decimal degrees, as both Location and the Places reply give them.
     */
    public double lat, lng;

    public GooglePlaceLocation(double lat, double lng) {
        this.lat = lat;
        this.lng = lng;
    }

}
