/*
 * PushException that RegistrationState.rollback creates when a state has waited too long. It can
 * carry a detail message.
 */
package io.boxcar.push.registration;

import io.boxcar.push.PushException;

public final class RegistrationTimeoutException extends PushException {
    public RegistrationTimeoutException() {
        super();
    }

    public RegistrationTimeoutException(String detailMessage) {
        super(detailMessage);
    }
}
