package com.c4m.verylastroom.deals;

import android.content.DialogInterface;

/**
 * Shows the loading view on the UI thread, restarts the poll count (as onLoading does), counts one
 * more retry and polls the booking again.
 */
final class PaymentRetryListener implements DialogInterface.OnClickListener {
    final BookingFragment fragment;

    PaymentRetryListener( BookingFragment bookingFragment )
    { fragment = bookingFragment; }

    @Override
    public final void onClick( DialogInterface dialog, int id )
    {
        fragment.getActivity().runOnUiThread( new ShowLoadingRunnable( this ) );
        fragment.pollCount = 1;
        fragment.retryCount++;
        fragment.requestBooking();
    }
}
