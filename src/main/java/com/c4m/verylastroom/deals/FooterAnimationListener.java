package com.c4m.verylastroom.deals;

import android.view.View;
import android.view.animation.Animation;

/**
 * Hides the loading form at the end of its fade-out
 * 
 */
class FooterAnimationListener implements Animation.AnimationListener {
	final DealsHostFragment host;
	
	FooterAnimationListener (DealsHostFragment anInstance) {
		host = anInstance;
	}
	
	@Override
	 public final void onAnimationEnd(Animation animation) {
		 // Also fires when the animation is cancelled, so the loader still ends hidden.
		 host.loadingForm.setVisibility(View.GONE);

		 // Don't re-animate the view next time
		 host.loadingHidden = true;
	}

	@Override
	public final void onAnimationRepeat(Animation animation) {
	}

	@Override
	public final void onAnimationStart(Animation animation) {
	}
	
}
