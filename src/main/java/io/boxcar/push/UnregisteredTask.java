/*
 * Runnable that ListenerDispatcher posts to one listener's Handler to pass the given Throwable to
 * onUnregistered, then release the wake lock taken for this delivery, even if the callback throws.
 */
package io.boxcar.push;

import android.os.PowerManager;

final class UnregisteredTask implements Runnable {
    
	final PushListener listener;
	final ListenerDispatcher dispatcher;
	final Throwable error;
	final PowerManager.WakeLock wakeLock;
	
	UnregisteredTask(ListenerDispatcher dispatcher, PushListener listener, Throwable error, PowerManager.WakeLock mWakeLock) {
		super();
		this.dispatcher = dispatcher;
		this.listener = listener;
		this.error = error;
		this.wakeLock = mWakeLock;
	}

	@Override
	public final void run() {
		try {
			listener.onUnregistered(error);
		} finally {
        	if (wakeLock != null && wakeLock.isHeld()) {
				wakeLock.release();
			}
        }	
	}
}
