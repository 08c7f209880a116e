/*
 * When run, hands the stored error to the machine listener's onRegistrationFailed and leaves the
 * machine's state unchanged.
 */
package io.boxcar.push.state;

final class ErrorDispatchTask implements Runnable {
    final RegistrationMachine machine;
    final Throwable error;

    ErrorDispatchTask(RegistrationMachine machine, Throwable error) {
        this.machine = machine;
        this.error = error;
    }

    @Override
    public final void run() {
        machine.listener.onRegistrationFailed(error);
    }
}
