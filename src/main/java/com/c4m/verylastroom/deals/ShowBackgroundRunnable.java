/*
 * Gives threeDsWebView a white background. It is posted 100 ms after the fade-in starts and
 * replaces the transparent background that FadeInRunnable set.
 */
package com.c4m.verylastroom.deals;

import android.graphics.Color;

final class ShowBackgroundRunnable implements Runnable {
    private final FadeInAnimatorListener listener;

    ShowBackgroundRunnable( FadeInAnimatorListener fadeInAnimatorListener )
    { listener = fadeInAnimatorListener; }

    @Override
    public final void run()
    { listener.runnable.fragment.threeDsWebView.setBackgroundColor( Color.WHITE ); }
}
