/*
 * Sends register and ping requests by packing them into an Intent for RESTIntentService instead of
 * calling the network itself. The service reports back through a ResultReceiver, whose result code
 * becomes a RestCallback call; RegistrationRestCallback and PingCallback then pass the outcome to
 * the inherited dispatch methods. setDeviceToken must run before register or unregister, because
 * both URL-encode the token.
 */
package io.boxcar.push.rest;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;

import io.boxcar.push.Endpoint;
import io.boxcar.push.model.BXCRegistration;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;

/**
 * REST service that sends its requests through {@link RESTIntentService}.
 */
public final class BXCRESTServiceProxy extends BaseRestService {
    /**
     * Device token for this service.
     */
    private String token;

    /**
     * Scheme, host and port go out as null and 0, so the request carries only credentials, method,
     * path and payload; secret, clientKey and dispatcher are inherited fields.
     */
    private void sendRequest(Context context, String method, String api, String payload, final RestCallback cb) {
        final Intent svc = new Intent(context, RESTIntentService.class);
        svc.putExtra("scheme", (String) null);
        svc.putExtra("host", (String) null);
        svc.putExtra("port", 0);
        svc.putExtra("secret", secret);
        svc.putExtra("key", clientKey);
        svc.putExtra("method", method);
        svc.putExtra("path", api);
        svc.putExtra("payload", payload);
        // Results arrive on the dispatcher's handler thread. A result code that is neither
        // RESPONSE_OK nor RESPONSE_ERROR calls no callback at all.
        final ResultReceiver receiver = new ResultReceiver(dispatcher.getHandler()) {
            @Override
            protected void onReceiveResult(int resultCode, Bundle resultData) {
                if (resultCode == Endpoint.RESPONSE_OK) {
                    cb.onSuccess();
                } else if (resultCode == Endpoint.RESPONSE_ERROR) {
                    final Serializable cause = resultData.getSerializable(RESTIntentService.EXTRA_CAUSE);
                    // A null cause, or one that is not a RESTException, is replaced by a generic
                    // RESTException, so onFailure still gets one.
                    if (cause instanceof RESTException) {
                        cb.onFailure((RESTException) cause);
                    } else {
                        cb.onFailure(new RESTException("Unable to communicate with api."));
                    }
                }
            }
        };
        svc.putExtra("resultReceiver", receiver);
        context.startService(svc);
    }

    @Override
    public final String getHost() {
        return null;
    }

    @Override
    public final String getDeviceToken() {
        return token;
    }

    @Override
    public final void register(Context context, final BXCRegistration registration, final RegistrationCallback listener) {
        try {
            // The token is URL-encoded as a path segment, so a token such as a/b becomes a%2Fb; a
            // null token makes encode throw NullPointerException.
            sendRequest(context,
                    "PUT", "/api/device_tokens/" + URLEncoder.encode(token, "utf-8"),
                    registration.toJson().toString(),
                    new RegistrationRestCallback(this, registration, listener));
        } catch (JSONException e) {
            dispatchRegistrationError(registration, e, listener);
        } catch (UnsupportedEncodingException e) {
            dispatchRegistrationError(registration, e, listener);
        }
    }

    @Override
    public final void unregister(Context context, final ServiceCallback listener) {
        try {
            // Unregistering sends a GET to the ping path for the token, not a delete; PingCallback
            // routes the outcome to dispatchSuccess or dispatchError.
            sendRequest(context,
                    "GET", "/api/ping/" + URLEncoder.encode(token, "utf-8"),
                    "",
                    new PingCallback(this, listener));
        } catch (UnsupportedEncodingException e) {
            dispatchError(e, listener);
        }
    }

    @Override
    public final void setDeviceToken(String device) {
        this.token = device;
    }
}
