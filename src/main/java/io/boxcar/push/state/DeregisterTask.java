/*
 * Runs on the machine's queue and asks the REST client to unregister, with a DeregisterCallback
 * for the result. If the call throws RESTException immediately, the machine's state is replaced
 * here with whatever the current state returns from onP1PushUnregistrationFailed.
 */
package io.boxcar.push.state;

import android.content.Context;

import io.boxcar.push.rest.RESTException;

final class DeregisterTask implements Runnable {

    final RegistrationMachine machine;

    final Context context;

    final boolean success;

    DeregisterTask(RegistrationMachine machine, Context context, boolean success) {
        super();
        this.machine = machine;
        this.context = context;
        this.success = success;
    }

    @Override
    public void run() {
        try {
            machine.restClient.unregister(context, new DeregisterCallback(this));
        } catch (RESTException e) {
            new StringBuilder().append(machine.state.getName()).append(": p1PushDeregistrationFailed ->");
            // If the current state is RegisteredState, this call throws StateTransitionException,
            // and the exception propagates out of run.
            machine.state = machine.state.onP1PushUnregistrationFailed(e);
            new StringBuilder("p1PushDeregistrationFailed -> ").append(machine.state.getName());
        }
    }

}
