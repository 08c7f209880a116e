package com.c4m.verylastroom.deals;

import android.view.View;

final class FragmentClickListener implements View.OnClickListener {
    final BookingFragment fragment;

    FragmentClickListener(BookingFragment bookingFragment) {
        this.fragment = bookingFragment;
    }

    @Override
    public final void onClick(View view) {
        // The click only forwards to the booking fragment; the clicked view is ignored.
        this.fragment.sendBookingPayment();
    }
}
