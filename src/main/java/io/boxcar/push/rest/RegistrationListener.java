package io.boxcar.push.rest;

import io.boxcar.push.model.BXCRegistration;

/**
 * A listener interface that receives notification of the success or error completion
 * of a server request.
 */
public interface RegistrationListener {

    /**
     * Callback fired on success of a request.
     */
    void onSuccess();

    /**
     * Callback fired when a registration request succeeds
     * @param registration the successful registration request
     */
    void onRegistered(BXCRegistration registration);

    /**
     * Callback fired when a request hits an exception, such as communication error.
     * @param registration attempted registration when the error occurred
     * @param error the error that occurred
     */
    void onRegistrationError(BXCRegistration registration, Throwable error);

    /**
     * Callback fired when a request hits an exception, such as communication error.
     * @param error the error that occurred
     */
    void onError(Throwable error);
}
