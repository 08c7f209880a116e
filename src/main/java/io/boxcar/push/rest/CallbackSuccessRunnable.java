/*
 * Wraps a ServiceCallback so BaseRestService.dispatchSuccess can queue its onSuccess call on the
 * task queue rather than run it inline.
 */
package io.boxcar.push.rest;

final class CallbackSuccessRunnable implements Runnable {
    final BaseRestService owner;
    final ServiceCallback callback;

    CallbackSuccessRunnable(final BaseRestService baseRestService, final ServiceCallback cb) {
        this.owner = baseRestService;
        this.callback = cb;
    }

    @Override
    public final void run() {
        this.callback.onSuccess();
    }
}
