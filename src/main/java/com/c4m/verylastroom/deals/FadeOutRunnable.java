/*
 * Shows the fragment's loading layout, then plays the fade_out animation on threeDsWebView. When
 * the animation finishes, FadeOutAnimationListener hides the web view and resets its alpha.
 */
package com.c4m.verylastroom.deals;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.c4m.verylastroom.R;

final class FadeOutRunnable implements Runnable {
    final BookingFragment fragment;

    FadeOutRunnable( BookingFragment bookingFragment )
    { fragment = bookingFragment; }

    @Override
    public final void run() {
        fragment.loadingLayout.setVisibility( View.VISIBLE );
        final Animation animation = AnimationUtils.loadAnimation( fragment.getActivity(), R.anim.fade_out );
        animation.setAnimationListener( new FadeOutAnimationListener( this ) );
        fragment.threeDsWebView.startAnimation( animation );
    }
}
