/*
 * Response wrapper holding a list of cities, empty by default.
 */
package com.c4m.sdk.parsers.datamodels;

import java.util.ArrayList;
import java.util.List;

public class CitiesDataModel {

	public List<City> City = new ArrayList<City>();

}
