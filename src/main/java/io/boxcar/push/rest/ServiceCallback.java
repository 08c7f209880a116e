package io.boxcar.push.rest;

/**
 * A listener interface that receives notification of the success or error completion
 * of a non-registration request.
 */
public interface ServiceCallback {
    /**
     * Called with the failure of the request.
     */
    void onError(Throwable error);

    void onSuccess();
}
