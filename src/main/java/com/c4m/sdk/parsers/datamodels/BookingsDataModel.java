/*
 * Response wrapper holding a list of bookings, empty by default, and its Pagination.
 */
package com.c4m.sdk.parsers.datamodels;

import java.util.ArrayList;
import java.util.List;

public class BookingsDataModel {

	public List<Booking> Booking = new ArrayList<Booking>();
	public Pagination Pagination;

}
