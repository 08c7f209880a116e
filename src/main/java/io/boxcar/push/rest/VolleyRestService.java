/*
 * Implements register and unregister with Volley. Each call builds a request, adds it to a queue
 * owned by this service and returns, and Volley later calls a listener object that reports back
 * through the inherited dispatch methods. Registration goes out as a PUT of the registration JSON
 * and ping as a GET. A JSON error while building the registration is thrown at once instead of
 * reaching the callback.
 */
package io.boxcar.push.rest;

import android.content.Context;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import io.boxcar.push.PushException;
import io.boxcar.push.model.BXCRegistration;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * REST service that sends its requests with Volley.
 */
public final class VolleyRestService extends BaseRestService {
    /**
     * Request queue.
     */
    private RequestQueue requestQueue;

    public VolleyRestService(final String scheme, final String host, final int port, final String clientKey,
                             final String secret, final Context context) {
        this.scheme = scheme;
        this.host = host;
        this.port = port;
        this.clientKey = clientKey;
        this.secret = secret;
        // Volley.newRequestQueue creates and starts a new queue, with its own worker threads, for
        // each service instance.
        this.requestQueue = Volley.newRequestQueue(context);
    }

    @Override
    public final void register(final Context context, final BXCRegistration registration, final RegistrationCallback listener)
            throws RESTException {
        final JSONObject payload;
        final String api;
        try {
            payload = registration.toJson();
            api = updateRegistration(registration);
        } catch (JSONException e) {
            // Thrown to the caller synchronously; the listener is not called in this case.
            throw new RESTException(e);
        }
        // Sent as PUT, the method the url is signed with. An empty 2xx answer (e.g. 204) counts as
        // success; any other answer must parse as a JSON object or the error listener runs.
        final JsonObjectRequest updRequest = new JsonObjectRequest(Request.Method.PUT, api, payload,
                new RegistrationSuccessListener(this, registration, listener),
                new RegistrationErrorListener(this, registration, listener)) {
            @Override
            protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
                if (response.data == null || response.data.length == 0) {
                    // Cache headers are still parsed from the response, so Volley gets a cache
                    // entry for the empty answer.
                    return Response.success(new JSONObject(), HttpHeaderParser.parseCacheHeaders(response));
                }
                return super.parseNetworkResponse(response);
            }
        };
        new StringBuilder("Registration payload: ").append(payload);
        requestQueue.add(updRequest);
    }

    @Override
    public final void unregister(final Context context, final ServiceCallback listener)
        throws RESTException {
        final String token = getDeviceToken();
        // Without a token no request is sent; the listener gets a PushException through postError
        // instead.
        if (token != null) {
            final String pingApi = ping();
            // This StringRequest constructor uses GET; the response body goes to
            // PingSuccessListener, which ignores it.
            final StringRequest pingRequest = new StringRequest(pingApi,
                    new PingSuccessListener(this, listener), new PingErrorListener(this, listener));
            requestQueue.add(pingRequest);
        } else {
            postError(new PushException("No device token assigned. Not linked with server"), listener);
        }
    }
}
