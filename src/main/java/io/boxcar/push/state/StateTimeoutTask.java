package io.boxcar.push.state;

/**
 * Fired when a state's timer expires; carries the state that was current when the timer started.
 */
final class StateTimeoutTask implements Runnable {
    final RegistrationMachine machine;
    final State state;

    StateTimeoutTask(RegistrationMachine machine, State state) {
        this.machine = machine;
        this.state = state;
    }

    @Override
    public final void run() {
        // only act if the machine is still in the state that started the timer
        if (machine.state.equals(state)) {
            new StringBuilder().append(machine.state.getName()).append(": onStateTimeout ->");
            machine.state = machine.state.rollback(machine.registrationCount);
            new StringBuilder("onStateTimeout -> ").append(machine.state.getName());
        }
    }
}
