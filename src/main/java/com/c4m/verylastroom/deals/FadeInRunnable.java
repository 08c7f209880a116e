/*
 * Fades threeDsWebView in to full opacity over one second on a transparent background, and hands
 * the animation's start and end to FadeInAnimatorListener.
 */
package com.c4m.verylastroom.deals;

import android.graphics.Color;

final class FadeInRunnable implements Runnable {
    final BookingFragment fragment;

    FadeInRunnable( BookingFragment bookingFragment )
    { fragment = bookingFragment; }

    @Override
    public final void run() {
        fragment.threeDsWebView.setBackgroundColor( Color.TRANSPARENT );
        fragment.threeDsWebView.animate()
                .setDuration( 1000L )
                .alpha( 1.0f )
                .setListener( new FadeInAnimatorListener( this ) );
    }
}
