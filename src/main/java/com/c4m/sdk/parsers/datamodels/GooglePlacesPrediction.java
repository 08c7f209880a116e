/*
 * One predicted place: its display text, place id and type names.
 */
package com.c4m.sdk.parsers.datamodels;

import java.util.List;

/**
 * One autocomplete prediction.
 */
public class GooglePlacesPrediction {

    public String description;
    public String place_id;
    public List<String> types;

}
