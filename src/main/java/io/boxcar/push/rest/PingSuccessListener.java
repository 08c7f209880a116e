/*
 * Handles a successful Volley ping: the response text is ignored, and the service's
 * dispatchSuccess informs the listener.
 */
package io.boxcar.push.rest;

import com.android.volley.Response;

final class PingSuccessListener implements Response.Listener<String> {
    final VolleyRestService service;
    final ServiceCallback listener;

    PingSuccessListener(VolleyRestService service, ServiceCallback listener) {
        this.service = service;
        this.listener = listener;
    }

    @Override
    public final void onResponse(String response) {
        service.dispatchSuccess(listener);
    }
}
