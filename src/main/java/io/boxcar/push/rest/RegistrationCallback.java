package io.boxcar.push.rest;

/**
 * A listener interface that receives notification of the success or error completion
 * of a registration request.
 */
public interface RegistrationCallback {
    void onSuccess();
    /**
     * Called with the failure of the registration request.
     */
    void onError(Throwable error);
}
