/*
 * Runnable that ListenerDispatcher posts to one listener's Handler to pass a registration
 * failure's Throwable to onRegistrationFailed, then release the wake lock taken for this delivery,
 * even if the callback throws.
 */
package io.boxcar.push;

import android.os.PowerManager;

final class RegistrationFailedTask implements Runnable {
    
	final PushListener listener;
	final ListenerDispatcher dispatcher;
	final Throwable error;
	final PowerManager.WakeLock wakeLock;
	
	RegistrationFailedTask(ListenerDispatcher dispatcher, PushListener listener, Throwable error, PowerManager.WakeLock mWakeLock) {
		super();
		this.dispatcher = dispatcher;
		this.listener = listener;
		this.error = error;
		this.wakeLock = mWakeLock;
	}

	@Override
	public final void run() {
		try {
			listener.onRegistrationFailed(error);
		} finally {
        	if (wakeLock != null && wakeLock.isHeld()) {
				wakeLock.release();
			}
        }	
	}
}
