/*
 * Lets BaseRestService.dispatchRegistration queue a RegistrationCallback's onSuccess on its task
 * queue; the callback is invoked with no arguments.
 */
package io.boxcar.push.rest;

import io.boxcar.push.model.BXCRegistration;

final class RegistrationCallbackSuccessRunnable implements Runnable {
    final BaseRestService owner;
    final RegistrationCallback callback;
    final BXCRegistration registration;

    RegistrationCallbackSuccessRunnable(final BaseRestService baseRestService, final RegistrationCallback cb, BXCRegistration registration) {
        this.owner = baseRestService;
        this.callback = cb;
        this.registration = registration;
    }

    @Override
    public final void run() {
        callback.onSuccess();
    }
}
