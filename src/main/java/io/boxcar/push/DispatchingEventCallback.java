/*
 * Adapts registration-machine events to the owning BoxcarPush's dispatcher, which fans each
 * onRegistered, onRegistrationFailed and onUnregistered out to every listener's handler.
 */
package io.boxcar.push;

import io.boxcar.push.registration.NotificationListenerAdapter;

final class DispatchingEventCallback extends NotificationListenerAdapter {

	final BoxcarPush owner;
	
	DispatchingEventCallback(BoxcarPush owner) {
		super();
		this.owner = owner;
	}

	@Override
	public void onRegistered() {
		owner.dispatcher.onRegistered();
	}

	@Override
	public void onRegistrationFailed(Throwable e) {
		owner.dispatcher.onRegistrationFailed(e);
	}

	@Override
	public void onUnregistered(Throwable e) {
		owner.dispatcher.onUnregistered(e);
	}
}
