package com.c4m.sdk.parsers.datamodels;

/**
 * The "result" object of a Google Place details reply.
 */
public class GooglePlaceDetails {

    public String name;
    public String place_id;
    /**
     * Null when the reply has no geometry.
     */
    public GooglePlaceGeometry geometry;

}
