/*
 * Turns a Volley failure of the ping request into a RESTException and passes it to the service's
 * dispatchError for the listener.
 */
package io.boxcar.push.rest;

import com.android.volley.Response;
import com.android.volley.VolleyError;

final class PingErrorListener implements Response.ErrorListener {
    final VolleyRestService service;
    final ServiceCallback listener;

    PingErrorListener(VolleyRestService service, ServiceCallback listener) {
        this.service = service;
        this.listener = listener;
    }

    @Override
    public final void onErrorResponse(VolleyError error) {
        error.toString();
        RESTException exc;
        // When the server answered, its status, body bytes, headers and not-modified flag are kept
        // in ApiErrorData; without an answer, only the message and cause remain.
        if (error.networkResponse != null) {
            exc = new RESTException(error.getMessage(), error,
                    new ApiErrorData(error.networkResponse.statusCode, error.networkResponse.data,
                            error.networkResponse.headers, error.networkResponse.notModified));
        } else {
            exc = new RESTException(error.getMessage(), error);
        }
        service.dispatchError(exc, listener);
    }
}
