/*
 * Timer task that posts message 1 to the fragment's handler, which advances the gallery on the
 * handler's thread.
 */
package com.c4m.verylastroom.deals;

import java.util.TimerTask;

final class SlideshowTask extends TimerTask
{
	final DealDetailsFragment fragment;

	SlideshowTask(final DealDetailsFragment fragmentController)
	{
		super();
		this.fragment = fragmentController;
	}

	@Override
	public final void run()
	{
		fragment.handler.obtainMessage(1).sendToTarget();
	}
}
