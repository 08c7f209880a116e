/*
 * Handles a successful registration PUT sent through Volley. The JSON body, an empty object when
 * the server sent none, is not read; the registration that was sent is passed with the listener to
 * the service's dispatchRegistration.
 */
package io.boxcar.push.rest;

import com.android.volley.Response;

import io.boxcar.push.model.BXCRegistration;

import org.json.JSONObject;

final class RegistrationSuccessListener implements Response.Listener<JSONObject> {
    final VolleyRestService service;
    final BXCRegistration registration;
    final RegistrationCallback listener;

    RegistrationSuccessListener(VolleyRestService service, BXCRegistration registration, RegistrationCallback listener) {
        this.service = service;
        this.registration = registration;
        this.listener = listener;
    }

    @Override
    public final void onResponse(JSONObject response) {
        response.toString();
        service.dispatchRegistration(registration, listener);
    }
}
