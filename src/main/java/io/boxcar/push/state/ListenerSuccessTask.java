/*
 * When run, calls the machine listener's onRegistered callback and makes no state change.
 */
package io.boxcar.push.state;

final class ListenerSuccessTask implements Runnable {
    final RegistrationMachine machine;

    ListenerSuccessTask(RegistrationMachine machine) {
        this.machine = machine;
    }

    @Override
    public final void run() {
        machine.listener.onRegistered();
    }
}
