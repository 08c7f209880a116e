/*
 * Finishes the overlay fade-out of ReservationFragment: when the animation ends the loading layout
 * is set to GONE, so the fully transparent overlay stops taking space and touches; start and
 * repeat are ignored.
 */
package com.c4m.verylastroom.deals;

import android.view.View;
import android.view.animation.Animation;

final class FadeOutListener implements Animation.AnimationListener {
        final ReservationFragment fragment;

        FadeOutListener(ReservationFragment input) {
            this.fragment = input;
        }

        public final void onAnimationEnd(Animation animation) {
            this.fragment.loadingLayout.setVisibility(View.GONE);
        }

        public final void onAnimationRepeat(Animation animation) {
        }

        public final void onAnimationStart(Animation animation) {
        }
    }
