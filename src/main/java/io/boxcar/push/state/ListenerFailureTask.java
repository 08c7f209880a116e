/*
 * When run, delivers the stored error to the machine listener's onUnregistered callback and leaves
 * the machine's state unchanged.
 */
package io.boxcar.push.state;

final class ListenerFailureTask implements Runnable {
    final RegistrationMachine machine;
    final Throwable error;

    ListenerFailureTask(RegistrationMachine machine, Throwable error) {
        this.machine = machine;
        this.error = error;
    }

    @Override
    public final void run() {
        machine.listener.onUnregistered(error);
    }
}
