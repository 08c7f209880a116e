/*
 * Compact city reference nested in an Address.
 */
package com.c4m.sdk.parsers.datamodels;

public class CityObject {

    public int id;
    public String name;
    public double latitude, longitude;

}
