package io.boxcar.push.rest;

import java.io.Serializable;

/**
 * Exception raised if a request to the server fails for whatever reason.
 * The message on the exception will have details about what happened.
 */
public final class RESTException extends Exception implements Serializable {

    /**
     * Error data from the server; null for every constructor except the three-argument one.
     */
    public final ApiErrorData response;

    public RESTException() {
        this.response = null;
    }

    public RESTException(final String message) {
        super(message);
        this.response = null;
    }

    public RESTException(final String message, final Throwable cause) {
        super(message, cause);
        this.response = null;
    }

    public RESTException(final String message, final Throwable cause, ApiErrorData data) {
        super(message, cause);
        this.response = data;
    }

    public RESTException(final Throwable cause) {
        super(cause);
        this.response = null;
    }

}
