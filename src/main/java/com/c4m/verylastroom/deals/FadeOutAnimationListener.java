/*
 * Keeps threeDsWebView visible while the fade-out plays. When it ends, it hides the view and sets
 * its alpha to 0, so that a later fade-in from FadeInRunnable starts from fully transparent.
 */
package com.c4m.verylastroom.deals;

import android.view.View;
import android.view.animation.Animation;

final class FadeOutAnimationListener implements Animation.AnimationListener {
    private final FadeOutRunnable runnable;

    FadeOutAnimationListener( FadeOutRunnable fadeOutRunnable )
    { runnable = fadeOutRunnable; }

    @Override
    public final void onAnimationEnd( Animation animation ) {
        runnable.fragment.threeDsWebView.setVisibility( View.INVISIBLE );
        runnable.fragment.threeDsWebView.setAlpha( 0.0f );
    }

    @Override
    public final void onAnimationRepeat( Animation animation )
    { }

    @Override
    public final void onAnimationStart( Animation animation )
    { runnable.fragment.threeDsWebView.setVisibility( View.VISIBLE ); }
}
