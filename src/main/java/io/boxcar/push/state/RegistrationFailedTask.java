/*
 * Calls the machine's finishRegistrationRequest and then onP1RegistrationFailed with the stored
 * registration and error. The order matters: the failure handler runs only after the request has
 * been finished.
 */
package io.boxcar.push.state;

import io.boxcar.push.model.BXCRegistration;

final class RegistrationFailedTask implements Runnable {
    final RegistrationMachine machine;
    final BXCRegistration registration;
    final Throwable error;

    RegistrationFailedTask(RegistrationMachine machine, BXCRegistration registration, Throwable error) {
        this.machine = machine;
        this.registration = registration;
        this.error = error;
    }

    @Override
    public final void run() {
        machine.finishRegistrationRequest();
        machine.onP1RegistrationFailed(registration, error);
    }
}
