/*
 * Tells the machine's current state that the gateway unregistered the given id. The state returned
 * by onGcmUnregistered becomes machine.state, so the shared field is read and then replaced on the
 * thread that runs this task.
 */
package io.boxcar.push.state;

import android.content.Context;

final class GatewayUnregisteredTask implements Runnable {
    final RegistrationMachine machine;
    final Context context;
    final String registrationId;

    GatewayUnregisteredTask(RegistrationMachine machine, Context context, String registrationId) {
        this.machine = machine;
        this.context = context;
        this.registrationId = registrationId;
    }

    @Override
    public final void run() {
        new StringBuilder().append(machine.state.getName()).append(": onGatewayUnregistered ->");
        machine.state = machine.state.onGcmUnregistered(context, registrationId);
        new StringBuilder("onGatewayUnregistered -> ").append(machine.state.getName());
    }
}
