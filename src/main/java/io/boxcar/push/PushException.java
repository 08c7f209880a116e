/*
 * Checked exception thrown by BoxcarPush calls, for example when initialize has not yet completed.
 */
package io.boxcar.push;

/**
 * BoxcarPush Exception
 */
public class PushException extends Exception {

    public PushException(String msg) {
        super(msg);
    }

    public PushException() {
        super();
    }

    public PushException(Throwable e) {
        super(e);
    }
}
