/*
 * After each global layout of the scroll view, re-runs the sticky placement with the current
 * scroll offset, since layout can move the placeholder without a scroll.
 */
package com.c4m.verylastroom.deals;

import android.view.ViewTreeObserver;

final class ScrollLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener
{

	final DealDetailsFragment fragment;

	ScrollLayoutListener(final DealDetailsFragment fragmentController)
	{
		super();
		this.fragment = fragmentController;
	}

	@Override
	public final void onGlobalLayout()
	{
		this.fragment.onScrollChanged(this.fragment.scrollView.getScrollY());
	}

}
