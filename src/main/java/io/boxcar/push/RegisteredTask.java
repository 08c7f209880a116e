/*
 * Runnable that ListenerDispatcher posts to one listener's Handler to call onRegistered, releasing
 * the wake lock taken for this delivery afterwards, even if the callback throws.
 */
package io.boxcar.push;

import android.os.PowerManager;

final class RegisteredTask implements Runnable {
    
	final PushListener listener;
	final ListenerDispatcher dispatcher;
	final PowerManager.WakeLock wakeLock;
	
	RegisteredTask(ListenerDispatcher dispatcher, PushListener listener, PowerManager.WakeLock mWakeLock) {
		super();
		this.dispatcher = dispatcher;
		this.listener = listener;
		this.wakeLock = mWakeLock;
	}

	@Override
	public final void run() {
		try {
			listener.onRegistered();
		} finally {
        	if (wakeLock != null && wakeLock.isHeld()) {
				wakeLock.release();
			}
        }	
	}
}
