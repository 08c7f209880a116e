/*
 * When the animation ends, sets the account fragment's loading layout GONE unless isUnavailable
 * returns true, so the layout stops drawing and taking space; the start and repeat callbacks do
 * nothing.
 */
package com.c4m.verylastroom.deals;

import android.view.View;
import android.view.animation.Animation;

final class AnimationEndHideListener implements Animation.AnimationListener
{
	final AccountFragment loginFragment;

	AnimationEndHideListener(final AccountFragment loginFragment)
	{
		super();
		this.loginFragment = loginFragment;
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
		if (!loginFragment.isUnavailable())
		{
			loginFragment.loadingLayout.setVisibility(View.GONE);
		}

	}
}
