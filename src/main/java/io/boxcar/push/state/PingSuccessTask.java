/*
 * Handles a successful ping by first cancelling the timer held statically by RegistrationState. It
 * then makes the state returned by onP1PingSuccess, given the success flag, the new machine.state.
 */
package io.boxcar.push.state;

final class PingSuccessTask implements Runnable {
    final RegistrationMachine machine;
    final boolean success;

    PingSuccessTask(RegistrationMachine machine, boolean success) {
        this.machine = machine;
        this.success = success;
    }

    @Override
    public final void run() {
        RegistrationState.cancelTimer();
        new StringBuilder().append(machine.state.getName()).append(": p1PingSuccess ->");
        machine.state = machine.state.onP1PingSuccess(success);
        new StringBuilder("p1PingSuccess -> ").append(machine.state.getName());
    }
}
