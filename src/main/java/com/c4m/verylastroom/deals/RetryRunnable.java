/*
 * Calls showBooking(null) on the listener's ReservationFragment, which swaps the coupon for the
 * no-coupons layout while the view exists.
 */
package com.c4m.verylastroom.deals;

final class RetryRunnable implements Runnable {
    final RetryDialogListener listener;

    RetryRunnable(RetryDialogListener input) {
        this.listener = input;
    }

    public final void run() {
        ReservationFragment fragment = this.listener.fragment;
        fragment.showBooking(null);
    }
}
