/*
 * Passes a failed ping's success flag and error to the current state's onP1PingFailed and stores
 * the returned state as machine.state. Unlike the success path, it does not cancel the
 * RegistrationState timer.
 */
package io.boxcar.push.state;

final class PingFailedTask implements Runnable {
    final RegistrationMachine machine;
    final boolean success;
    final Throwable error;

    PingFailedTask(RegistrationMachine machine, boolean success, Throwable error) {
        this.machine = machine;
        this.success = success;
        this.error = error;
    }

    @Override
    public final void run() {
        new StringBuilder().append(machine.state.getName()).append(": p1PingFailed ->");
        machine.state = machine.state.onP1PingFailed(success, error);
        new StringBuilder("p1PingFailed -> ").append(machine.state.getName());
    }

}
