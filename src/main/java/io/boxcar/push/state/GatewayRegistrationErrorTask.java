/*
 * Reports a gateway registration error for a registration id to the machine's current state. The
 * state that onGcmError returns replaces machine.state, so the shared field is read and then
 * written on the thread that runs this task.
 */
package io.boxcar.push.state;

import android.content.Context;

final class GatewayRegistrationErrorTask implements Runnable {
    final RegistrationMachine machine;
    final Context context;
    final String registrationId;

    GatewayRegistrationErrorTask(RegistrationMachine machine, Context context, String registrationId) {
        this.machine = machine;
        this.context = context;
        this.registrationId = registrationId;
    }

    @Override
    public final void run() {
        new StringBuilder().append(machine.state.getName()).append(": onGatewayRegistrationError ->");
        machine.state = machine.state.onGcmError(context, registrationId);
        new StringBuilder("onGatewayRegistrationError -> ").append(machine.state.getName());
    }
}
