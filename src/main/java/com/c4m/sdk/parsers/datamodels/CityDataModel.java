/*
 * Response wrapper holding a single City.
 */
package com.c4m.sdk.parsers.datamodels;

public class CityDataModel {

	public City City;

}
