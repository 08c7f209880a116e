/*
 * Makes the booking fragment's loading layout visible; PaymentRetryListener runs it on the UI
 * thread before polling the booking again.
 */
package com.c4m.verylastroom.deals;

import android.view.View;

final class ShowLoadingRunnable implements Runnable {
    private final PaymentRetryListener listener;

    ShowLoadingRunnable( PaymentRetryListener paymentRetryListener )
    { listener = paymentRetryListener; }

    @Override
    public final void run()
    { listener.fragment.loadingLayout.setVisibility( View.VISIBLE ); }
}
