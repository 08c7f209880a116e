/*
 * A checked exception with an optional message and cause, so callers must catch or declare it.
 */
package io.boxcar.push.storage;

public class StorageException extends Exception {
    public StorageException() {
    }

    public StorageException(String message) {
        super(message);
    }

    public StorageException(String message, Throwable cause) {
        super(message, cause);
    }
}
