/*
 * Lets BaseRestService queue a RegistrationCallback's error report on its task queue; run passes
 * only the error, as RegistrationCallback.onError takes no registration.
 */
package io.boxcar.push.rest;

import io.boxcar.push.model.BXCRegistration;

final class RegistrationCallbackErrorRunnable implements Runnable {
    final BaseRestService owner;
    final RegistrationCallback callback;
    final Throwable error;
    final BXCRegistration registration;

    RegistrationCallbackErrorRunnable(final BaseRestService baseRestService, final RegistrationCallback cb, BXCRegistration reg, final Throwable throwable) {
        this.owner = baseRestService;
        this.callback = cb;
        this.registration = reg;
        this.error = throwable;
    }

    @Override
    public final void run() {
        this.callback.onError(error);
    }
}
