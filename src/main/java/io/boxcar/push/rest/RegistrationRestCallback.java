/*
 * Adapts a RestCallback from BXCRESTServiceProxy to a RegistrationCallback and holds the
 * registration that was sent, so both outcomes report it: success goes to dispatchRegistration,
 * and failure, with its RESTException, goes to dispatchRegistrationError.
 */
package io.boxcar.push.rest;

import io.boxcar.push.model.BXCRegistration;

final class RegistrationRestCallback implements RestCallback {
    final BXCRESTServiceProxy proxy;
    final BXCRegistration registration;
    final RegistrationCallback listener;

    RegistrationRestCallback(BXCRESTServiceProxy proxy, BXCRegistration registration, RegistrationCallback listener) {
        this.proxy = proxy;
        this.registration = registration;
        this.listener = listener;
    }

    @Override
    public final void onSuccess() {
        proxy.dispatchRegistration(registration, listener);
    }

    @Override
    public final void onFailure(RESTException exc) {
        proxy.dispatchRegistrationError(registration, exc, listener);
    }
}
