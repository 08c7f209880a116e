/*
 * Posted by DispatchingListener.onRegistrationError on one listener's Handler; run hands that
 * listener both the attempted registration and the error, in the order
 * RegistrationListener.onRegistrationError takes them.
 */
package io.boxcar.push.rest;

import io.boxcar.push.model.BXCRegistration;

final class ListenerRegistrationErrorRunnable implements Runnable {
    final DispatchingListener owner;
    final RegistrationListener listener;
    final BXCRegistration registration;
    final Throwable error;

    ListenerRegistrationErrorRunnable(final DispatchingListener dispatchingListener, final RegistrationListener listener, BXCRegistration registration, final Throwable error) {
        this.owner = dispatchingListener;
        this.listener = listener;
        this.registration = registration;
        this.error = error;
    }

    @Override
    public final void run() {
        listener.onRegistrationError(registration, error);
    }
}
