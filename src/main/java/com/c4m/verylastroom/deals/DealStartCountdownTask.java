/*
 * Posts message 0 to the host's countdown handler, so each tick's view work runs on that handler's
 * thread.
 */
package com.c4m.verylastroom.deals;

import java.util.TimerTask;

/**
 * Countdown Task
 *
 */
final class DealStartCountdownTask extends TimerTask {
	final DealsHostFragment host;
	
	DealStartCountdownTask (DealsHostFragment anInstance) {
		host = anInstance;
	}
	
	@Override
	public void run () {
        host.countdownHandler.obtainMessage(0).sendToTarget();
	}
}
