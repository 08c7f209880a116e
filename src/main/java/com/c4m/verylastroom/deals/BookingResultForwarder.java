/*
 * Result callback that casts the received object to Booking and hands it to the reservation
 * fragment's showBooking; an object of any other type fails at the cast.
 */
package com.c4m.verylastroom.deals;

import com.c4m.sdk.parsers.datamodels.Booking;
import com.c4m.verylastroom.network.util.ResultCallback;

final class BookingResultForwarder implements ResultCallback
{

	final ReservationFragment controller;

	BookingResultForwarder(final ReservationFragment controller)
	{
		super();
		this.controller = controller;
	}

	@Override
	public final void onResult(final Object object)
	{
		final Booking result = (Booking) object;
		this.controller.showBooking(result);

	}
}
