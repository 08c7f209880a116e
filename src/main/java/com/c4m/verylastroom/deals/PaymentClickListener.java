/*
 * Click listener that sends the booking payment of the fragment it was built with, on any click of
 * the view it is attached to.
 */
package com.c4m.verylastroom.deals;

import android.view.View;

final class PaymentClickListener implements View.OnClickListener {
    final BookingFragment fragment;

    PaymentClickListener(BookingFragment bookingFragment) {
        this.fragment = bookingFragment;
    }

    @Override
    public final void onClick(View view) {
        this.fragment.sendBookingPayment();
    }
}
