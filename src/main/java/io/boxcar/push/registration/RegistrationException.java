/*
 * Registration failure based on PushException, with an optional detail message.
 */
package io.boxcar.push.registration;

import io.boxcar.push.PushException;

public final class RegistrationException extends PushException {
    public RegistrationException() {
        super();
    }

    public RegistrationException(String detailMessage) {
        super(detailMessage);
    }
}
