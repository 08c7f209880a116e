/*
 * Runnable posted by ListenerDispatcher to one listener's Handler; delivers one notification, then
 * releases the wake lock taken for it.
 */
package io.boxcar.push;

import android.os.PowerManager;

import io.boxcar.push.model.BXCNotification;

final class NotificationTask implements Runnable {
    
	final PushListener listener;
	final ListenerDispatcher dispatcher;
	final BXCNotification notification;
	final PowerManager.WakeLock wakeLock;
	
	NotificationTask(ListenerDispatcher dispatcher, PushListener listener, BXCNotification notification, PowerManager.WakeLock mWakeLock) {
		super();
		this.dispatcher = dispatcher;
		this.notification = notification;
		this.listener = listener;
		this.wakeLock = mWakeLock;
	}

	@Override
	public final void run() {
		try {
			listener.onNotification(notification);
		} finally {
        	// A timed lock may already have expired, and releasing an unheld lock throws; finally
        	// releases even if the listener throws.
        	if (wakeLock != null && wakeLock.isHeld()) {
				wakeLock.release();
			}
        }	
	}
}
