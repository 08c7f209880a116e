/*
 * Forwards a loaded result to ReservationFragment.showBooking, cast to Booking; a result of
 * another type throws ClassCastException, and null reaches showBooking's no-coupons branch.
 */
package com.c4m.verylastroom.deals;

import com.c4m.sdk.parsers.datamodels.Booking;
import com.c4m.verylastroom.network.util.ResultCallback;

final class BookingLoadCallback implements ResultCallback {
        final ReservationFragment fragment;

        BookingLoadCallback(ReservationFragment input) {
            this.fragment = input;
        }

        public final void onResult(Object result) {
            Booking booking = (Booking) result;
            this.fragment.showBooking(booking);
        }
    }
