/*
 * Carries a ServiceCallback and an error so BaseRestService can queue the callback's onError on
 * its task queue instead of calling it directly.
 */
package io.boxcar.push.rest;

final class CallbackErrorRunnable implements Runnable {
    final BaseRestService owner;
    final ServiceCallback callback;
    final Throwable error;

    CallbackErrorRunnable(final BaseRestService baseRestService, final ServiceCallback cb, final Throwable throwable) {
        this.owner = baseRestService;
        this.callback = cb;
        this.error = throwable;
    }

    @Override
    public final void run() {
        this.callback.onError(error);
    }
}
