/*
 * Posted by DispatchingListener.onSuccess on one listener's Handler so that listener's onSuccess
 * runs on the handler's thread.
 */
package io.boxcar.push.rest;

final class ListenerSuccessRunnable implements Runnable {
    final DispatchingListener owner;
    final RegistrationListener listener;

    ListenerSuccessRunnable(final DispatchingListener dispatchingListener, final RegistrationListener listener) {
        this.owner = dispatchingListener;
        this.listener = listener;
    }

    @Override
    public final void run() {
        listener.onSuccess();
    }
}
