package io.boxcar.push.storage;

/**
 * Base checked exception for storage failures.
 */
public class PushException extends Exception {
    public PushException() {
    }

    public PushException(String message) {
        super(message);
    }

    public PushException(String message, Throwable cause) {
        super(message, cause);
    }
}
