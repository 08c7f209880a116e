/*
 * Finishes the loading fade started in onResult by setting the fragment's loading form GONE, which
 * the alpha animation alone doesn't do, so the overlay stops drawing and taking space; start and
 * repeat do nothing.
 */
package com.c4m.verylastroom.deals;

import android.view.View;
import android.view.animation.Animation;

final class HideLoadingAnimationListener implements Animation.AnimationListener
{
    final DealDetailsFragment fragment;

    HideLoadingAnimationListener(final DealDetailsFragment f)
    {
        super();
        fragment = f;
    }

    @Override
    public final void onAnimationStart(final Animation animation)
    {
        // Do nothing
    }

    @Override
    public final void onAnimationRepeat(final Animation animation)
    {
        // Do nothing
    }

    @Override
    public final void onAnimationEnd(final Animation animation)
    {
        fragment.loadingForm.setVisibility(View.GONE);
    }
}
