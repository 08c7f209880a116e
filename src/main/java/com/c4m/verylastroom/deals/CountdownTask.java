/*
 * Timer task that posts message 2 to the fragment's handler, so the countdown and prices refresh
 * there, not on the timer thread.
 */
package com.c4m.verylastroom.deals;

import java.util.TimerTask;

final class CountdownTask extends TimerTask
{

	final DealDetailsFragment fragment;

	CountdownTask(final DealDetailsFragment fragmentController)
	{
		super();
		this.fragment = fragmentController;
	}

	@Override
	public final void run()
	{
		fragment.handler.obtainMessage(2).sendToTarget();
	}
}
