/*
 * Tells the machine's current state that the gateway registered the device under the given id. The
 * state returned by onGcmRegistered becomes machine.state, so the shared field is read and then
 * replaced on the thread that runs this task.
 */
package io.boxcar.push.state;

import android.content.Context;

final class GatewayRegisteredTask implements Runnable {
    final RegistrationMachine machine;
    final Context context;
    final String registrationId;

    GatewayRegisteredTask(RegistrationMachine machine, Context context, String registrationId) {
        this.machine = machine;
        this.context = context;
        this.registrationId = registrationId;
    }

    @Override
    public final void run() {
        new StringBuilder().append(machine.state.getName()).append(": onGatewayRegistered ->");
        machine.state = machine.state.onGcmRegistered(context, registrationId);
        new StringBuilder("onGatewayRegistered -> ").append(machine.state.getName());
    }
}
