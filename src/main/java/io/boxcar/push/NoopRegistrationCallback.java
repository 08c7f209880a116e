package io.boxcar.push;

import io.boxcar.push.model.BXCRegistration;
import io.boxcar.push.rest.RegistrationListener;

/**
 * Added to the REST service during initialization. Every callback is empty, so REST events trigger
 * nothing here.
 */
final class NoopRegistrationCallback implements RegistrationListener {

    final BoxcarPush owner;

    NoopRegistrationCallback(BoxcarPush owner) {
        this.owner = owner;
    }

	@Override
	public void onSuccess() {
		// nothing to do
	}

	@Override
	public void onRegistered(BXCRegistration registration) {
		// nothing to do
	}

	@Override
	public void onRegistrationError(BXCRegistration registration, Throwable e) {
		// nothing to do
	}

	@Override
	public void onError(Throwable e) {
		// nothing to do
	}
}
