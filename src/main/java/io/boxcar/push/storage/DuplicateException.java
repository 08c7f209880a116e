/*
 * Storage failure thrown when an insert is rejected as a duplicate.
 */
package io.boxcar.push.storage;

public final class DuplicateException extends StorageException {
    public DuplicateException() {
    }

    public DuplicateException(String message) {
        super(message);
    }
}
