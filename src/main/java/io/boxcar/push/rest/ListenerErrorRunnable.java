/*
 * Posted by DispatchingListener.onError on one listener's Handler; when run, it passes the stored
 * error to that listener's onError.
 */
package io.boxcar.push.rest;

final class ListenerErrorRunnable implements Runnable {
    final DispatchingListener owner;
    final RegistrationListener listener;
    final Throwable error;

    ListenerErrorRunnable(final DispatchingListener dispatchingListener, final RegistrationListener listener, final Throwable error) {
        this.owner = dispatchingListener;
        this.listener = listener;
        this.error = error;
    }

    @Override
    public final void run() {
        listener.onError(error);
    }
}
