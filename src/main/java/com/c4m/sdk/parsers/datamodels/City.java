/*
 * Data model of a city with its location, timezone, deal count and deal start and end values.
 */
package com.c4m.sdk.parsers.datamodels;

public class City {

    public int id;
    public String name, state, country,zip_code, expires_at, timezone, deal_start_at, deal_end_at;
    public int deal_nb;
    public double latitude, longitude;

}
