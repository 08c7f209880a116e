package io.boxcar.push.rest;

import android.content.Context;

import io.boxcar.push.model.BXCRegistration;

/**
 * Service interface expected to represent an API for connecting (via alias) to the server to
 * receive remote push notifications.
 */
public interface RegistrationService {
    /**
     * Registers listeners for notifications of request completion and error
     * @param listener the listener to register
     */
    void addListener(RegistrationListener listener);

    /**
     * Initiates a registration of the current device with the server.
     * @param context context in which the function is called
     * @param registration {@link io.boxcar.push.model.BXCRegistration} instance being registered
     * @param callback {@link io.boxcar.push.rest.RegistrationCallback} instance to be notified on
     *                             completion or error; no default listener is notified
     * @throws RESTException
     */
    void register(Context context, BXCRegistration registration, RegistrationCallback callback)
            throws RESTException;

    /**
     * Initiates a de-registration of the current deviceToken from the server
     * @param context context in which the function is called
     * @param callback {@link io.boxcar.push.rest.ServiceCallback} instance to be notified on
     *                             completion or error; no default listener is notified
     * @throws RESTException
     */
    void unregister(Context context, ServiceCallback callback) throws RESTException;

    /**
     * Sets the service's deviceToken for use in server calls
     * @param deviceToken
     */
    void setDeviceToken(String deviceToken);
}
