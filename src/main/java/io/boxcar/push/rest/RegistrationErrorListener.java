/*
 * Turns a Volley failure of the registration PUT into a RESTException and passes it, with the
 * registration that was sent, to the service's dispatchRegistrationError.
 */
package io.boxcar.push.rest;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import io.boxcar.push.model.BXCRegistration;

final class RegistrationErrorListener implements Response.ErrorListener {
    final VolleyRestService service;
    final BXCRegistration registration;
    final RegistrationCallback listener;

    RegistrationErrorListener(VolleyRestService service, BXCRegistration registration, RegistrationCallback listener) {
        this.service = service;
        this.registration = registration;
        this.listener = listener;
    }

    @Override
    public final void onErrorResponse(VolleyError error) {
        error.toString();
        RESTException exc;
        // If the server replied, its status code, raw body, headers and not-modified flag ride
        // along as ApiErrorData; with no reply, only the message and cause are kept.
        if (error.networkResponse != null) {
            exc = new RESTException(error.getMessage(), error,
                    new ApiErrorData(error.networkResponse.statusCode, error.networkResponse.data,
                            error.networkResponse.headers, error.networkResponse.notModified));
        } else {
            exc = new RESTException(error.getMessage(), error);
        }
        service.dispatchRegistrationError(registration, exc, listener);
    }
}
