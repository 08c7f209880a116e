package io.boxcar.push.rest;

import android.os.Handler;
import android.util.Log;

import io.boxcar.push.queue.TaskQueue;
import io.boxcar.push.queue.TaskQueueException;
import io.boxcar.push.model.BXCRegistration;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.WeakHashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base class for implementations of the {@link RegistrationService} interface that build
 * signed requests to the backend.
 */
public abstract class BaseRestService implements RegistrationService {
    protected String scheme;
    protected String host;
    protected int port;
    protected String clientKey;
    protected String secret;
    protected String deviceToken;
    protected TaskQueue dispatcher;
    /**
     * Fans events out to every registered listener when no per-call callback is given.
     */
    protected RegistrationListener listener = new DispatchingListener(this);
    /**
     * Listeners are weakly held, so one with no other strong reference stops getting events.
     */
    protected final WeakHashMap<RegistrationListener, Handler> listeners = new WeakHashMap<RegistrationListener, Handler>();
    /**
     * Guards listeners; DispatchingListener locks the same object while iterating.
     */
    protected final Object lock = new Object();

    public BaseRestService() {
        try {
            this.dispatcher = new TaskQueue();
        } catch (InterruptedException e) {
            throw new RuntimeException("Unable to initialize local dispatcher", e);
        }
    }

    private String buildUrl(String path, String signature) {
        // Query values are inserted without encoding, so the signature and client key must already
        // be url-safe.
        return this.port > 0?String.format("%s://%s:%s%s?clientkey=%s&signature=%s", new Object[]{this.scheme, this.host, Integer.valueOf(this.port), path, this.clientKey, signature}):String.format("%s://%s%s?clientkey=%s&signature=%s", new Object[]{this.scheme, this.host, path, this.clientKey, signature});
    }

    /**
     * @return the currently-registered device token.
     */
    public String getDeviceToken() {
        return this.deviceToken;
    }

    protected final String updateRegistration(BXCRegistration registration) throws RESTException {
        String path;
        String signature;
        JSONObject json;
        try {
            // Device token is url-encoded before going into the path; a null token throws
            // NullPointerException.
            path = String.format("/api/device_tokens/%s", new Object[]{URLEncoder.encode(this.getDeviceToken(), "utf-8")});
            json = registration.toJson();
            // The signature covers exactly this path and JSON body, so the same JSON text must be
            // sent with the returned url.
            signature = RequestSigner.sign("PUT", this.getHost(), path, json.toString(), this.secret);
        } catch (UnsupportedEncodingException e) {
            throw new RESTException(e);
        } catch (JSONException e) {
            throw new RESTException(e);
        }

        return buildUrl(path, signature);
    }

    /**
     * Invokes the local response callback if it's not null, otherwise passes the data
     * to any registered listener.
     * @param registration associated with the successful call.
     * @param cb optional local callback to receive results from the call.  If not null,
     *           the callback is invoked and listeners are ignored.
     */
    protected final void dispatchRegistration(BXCRegistration registration, RegistrationCallback cb) {
        RegistrationCallbackSuccessRunnable r;
        // A per-call callback takes priority; listeners are then not told of this result.
        if(cb != null) {
            r = new RegistrationCallbackSuccessRunnable(this, cb, registration);

            try {
                // Callbacks run on the dispatcher's queue, not on the caller's thread.
                this.dispatcher.post(r);
            } catch (TaskQueueException e) {
                Log.e("BXCF", "Error running simple callback", e);
            }
        } else {
            this.listener.onRegistered(registration);
        }

    }

    /**
     * Invokes the local response callback if it's not null, otherwise passes the data
     * to any registered listener.
     * @param registration associated with the error call.
     * @param ex throwable data representing the error that occurred during a call.
     * @param cb optional local callback to receive results from the call.  If not null,
     *           the callback is invoked and listeners are ignored.
     */
    protected final void dispatchRegistrationError(BXCRegistration registration, Throwable ex, RegistrationCallback cb) {
        RegistrationCallbackErrorRunnable r;
        if(cb != null) {
            r = new RegistrationCallbackErrorRunnable(this, cb, registration, ex);

            try {
                this.dispatcher.post(r);
            } catch (TaskQueueException e) {
                Log.e("BXCF", "Error running simple callback", e);
            }
        } else {
            this.listener.onRegistrationError(registration, ex);
        }

    }

    /**
     * Invokes the local response callback if it's not null, otherwise passes the data
     * to any registered listener.
     * @param cb optional local callback to receive results from the call.  If not null,
     *           the callback is invoked and listeners are ignored.
     */
    protected final void dispatchSuccess(ServiceCallback cb) {
        if(cb != null) {
            CallbackSuccessRunnable r = new CallbackSuccessRunnable(this, cb);

            try {
                this.dispatcher.post(r);
            } catch (TaskQueueException e) {
                Log.e("BXCF", "Error running simple callback", e);
            }
        } else {
            this.listener.onSuccess();
        }

    }

    /**
     * Registers a listener to receive events regarding change of state for registrations.
     * @param listener  registrationListener to receive updates.
     */
    @Override
    public final void addListener(RegistrationListener listener) {
        synchronized(this.lock) {
            // Each listener is bound to the dispatcher's handler, so its events post to that
            // queue; adding it again only replaces the handler.
            this.listeners.put(listener, this.dispatcher.getHandler());
        }
    }

    /**
     * Sets the device token used in server calls
     * @param deviceToken Android device deviceToken
     */
    @Override
    public void setDeviceToken(String deviceToken) {
        this.deviceToken = deviceToken;
    }

    /**
     * Invokes the local error callback if it's not null, otherwise passes the data to any
     * registered listener to signal an exception.
     * @param ex throwable data representing the error that occurred during a call.
     * @param cb optional local callback to receive results from the call.  If not null,
     *           the callback is invoked and listeners are ignored.
     */
    protected final void dispatchError(final Throwable ex, ServiceCallback cb) {
        if(cb != null) {
            this.postError(ex, cb);
        } else {
            this.listener.onError(ex);
        }

    }

    public String getHost() {
        return this.host;
    }

    protected final void postError(final Throwable ex, final ServiceCallback cb) {
        CallbackErrorRunnable r = new CallbackErrorRunnable(this, cb, ex);

        try {
            this.dispatcher.post(r);
        } catch (TaskQueueException e) {
            Log.e("BXCF", "Error running simple callback", e);
        }

    }

    /**
     * Returns a signed url for a GET with an empty body; the path encodes the device token.
     */
    protected final String ping() throws RESTException {
        String path;
        String signature;
        try {
            path = String.format("/api/ping/%s", new Object[]{URLEncoder.encode(this.getDeviceToken(), "utf-8")});
            signature = RequestSigner.sign("GET", this.getHost(), path, "", this.secret);
        } catch (UnsupportedEncodingException e) {
            throw new RESTException(e);
        }

        return buildUrl(path, signature);
    }
}
