/*
 * Gson model of a street address, with the nested city object read from the cityObject key.
 */
package com.c4m.sdk.parsers.datamodels;

import com.google.gson.annotations.SerializedName;

public class Address {

    @SerializedName("cityObject")
    public CityObject cityObject;

    public int id;
    public String street_1, city, country,zip_code;
    public int city_id;
    public double latitude, longitude;

}
