/*
 * Posted by DispatchingListener.onRegistered on one listener's Handler; run passes the successful
 * registration to that listener's onRegistered on the handler's thread.
 */
package io.boxcar.push.rest;

import io.boxcar.push.model.BXCRegistration;

final class RegistrationSuccessRunnable implements Runnable {
    final DispatchingListener owner;
    final RegistrationListener listener;
    final BXCRegistration registration;

    RegistrationSuccessRunnable(final DispatchingListener dispatchingListener, final RegistrationListener listener, BXCRegistration registration) {
        this.owner = dispatchingListener;
        this.listener = listener;
        this.registration = registration;
    }

    @Override
    public final void run() {
        listener.onRegistered(registration);
    }
}
