package com.c4m.verylastroom.deals;

import com.c4m.sdk.parsers.datamodels.Booking;

final class RetryRunnable implements Runnable {
    final RetryDialogListener listener;

    RetryRunnable(RetryDialogListener input) {
        this.listener = input;
    }

    public final void run() {
        ReservationFragment fragment = this.listener.fragment;
        Booking noBooking = (Booking) null;
        // Passing null always renders the "no coupons" state. No booking request is sent again.
        fragment.showBooking(noBooking);
    }
}
