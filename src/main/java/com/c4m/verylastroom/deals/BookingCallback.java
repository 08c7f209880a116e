/*
 * Handles the result of a booking lookup for BookingFragment. A non-null Booking is stored
 * together with its id, displayed, and polled again through requestBooking, followed by the alert
 * built from the three_d_secure_pending strings. A null result makes the fragment send the booking
 * creation instead.
 */
package com.c4m.verylastroom.deals;

import com.c4m.sdk.parsers.datamodels.Booking;
import com.c4m.verylastroom.R;
import com.c4m.verylastroom.network.util.ResultCallback;

final class BookingCallback implements ResultCallback {
    private final BookingFragment fragment;

    BookingCallback( BookingFragment bookingFragment )
    { fragment = bookingFragment; }

    @Override
    public final void onResult( Object result )
    {
        final Booking booking = ( Booking ) result;

        if( booking != null ) {
            fragment.booking = booking;
            fragment.bookingId = fragment.booking.id;
            fragment.showBooking( fragment.booking );
            fragment.requestBooking();
            fragment.showAlert( fragment.getString( R.string.three_d_secure_pending_title ),
                    fragment.getString( R.string.three_d_secure_pending_description ) );
        }
        else
        { fragment.sendBookingCreation(); }
    }
}
