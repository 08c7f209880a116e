/*
 * Holds an autocomplete reply; predictions start empty, so a reply without them gives no null.
 */
package com.c4m.sdk.parsers.datamodels;

import java.util.ArrayList;
import java.util.List;

/**
 * Google Places autocomplete reply.
 */
public class GooglePlaces {

    public String status;
    public List<GooglePlacesPrediction> predictions = new ArrayList<GooglePlacesPrediction>();

}
