package com.c4m.verylastroom.deals;

import android.content.DialogInterface;

/**
 * Shows the loading view on the UI thread, clears the pending state, counts one more retry and
 * polls the booking again.
 */
final class PaymentRetryListener implements DialogInterface.OnClickListener {
    final BookingFragment fragment;

    PaymentRetryListener( BookingFragment bookingFragment )
    { fragment = bookingFragment; }

    @Override
    public final void onClick( DialogInterface dialog, int id )
    {
        fragment.getActivity().runOnUiThread( new ShowLoadingRunnable( this ) );
        fragment.clearPendingState();
        fragment.retryCount++;
        fragment.requestBooking();
    }
}
