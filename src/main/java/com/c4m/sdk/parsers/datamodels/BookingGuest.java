/*
 * Gson model of the guest named on a booking.
 */
package com.c4m.sdk.parsers.datamodels;

public class BookingGuest {

	public long id;
	public String first_name, last_name, email_address, language, country;

}
