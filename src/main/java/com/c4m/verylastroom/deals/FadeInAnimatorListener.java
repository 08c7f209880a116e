/*
 * Follows the fade-in started by FadeInRunnable. At the start it makes threeDsWebView visible and,
 * 100 ms later, gives it a white background through ShowBackgroundRunnable. At the end it shows
 * the alert built from the three_d_secure_presentation strings. Cancel and repeat events are
 * ignored.
 */
package com.c4m.verylastroom.deals;

import android.animation.Animator;
import android.view.View;

import com.c4m.verylastroom.R;

final class FadeInAnimatorListener implements Animator.AnimatorListener {
    final FadeInRunnable runnable;

    FadeInAnimatorListener( FadeInRunnable fadeInRunnable )
    { runnable = fadeInRunnable; }

    @Override
    public final void onAnimationCancel( Animator animation )
    { }

    @Override
    public final void onAnimationEnd( Animator animation ) {
        runnable.fragment.showAlert( runnable.fragment.getString( R.string.three_d_secure_presentation_title ),
                runnable.fragment.getString( R.string.three_d_secure_presentation_description ) );
    }

    @Override
    public final void onAnimationRepeat( Animator animation )
    { }

    @Override
    public final void onAnimationStart( Animator animation ) {
        runnable.fragment.threeDsWebView.setVisibility( View.VISIBLE );
        runnable.fragment.threeDsWebView.postDelayed( new ShowBackgroundRunnable( this ), 100L );
    }
}
