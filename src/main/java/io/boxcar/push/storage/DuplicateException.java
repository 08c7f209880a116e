package io.boxcar.push.storage;

/**
 * Thrown when a notification violates a uniqueness constraint.
 */
public final class DuplicateException extends PushException {
    public DuplicateException() {
    }

    public DuplicateException(String message) {
        super(message);
    }
}
