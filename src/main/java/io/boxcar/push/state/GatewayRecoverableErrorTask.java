/*
 * Reports a recoverable gateway error for one registration id to the machine's current state. The
 * state that onGcmRecoverableError returns becomes the new machine.state, so the shared field is
 * read and then replaced within one run.
 */
package io.boxcar.push.state;

import android.content.Context;

final class GatewayRecoverableErrorTask implements Runnable {
    final RegistrationMachine machine;
    final Context context;
    final String registrationId;

    GatewayRecoverableErrorTask(RegistrationMachine machine, Context context, String registrationId) {
        this.machine = machine;
        this.context = context;
        this.registrationId = registrationId;
    }

    @Override
    public final void run() {
        new StringBuilder().append(machine.state.getName()).append(": onGatewayRecoverableError ->");
        machine.state = machine.state.onGcmRecoverableError(context, registrationId);
        new StringBuilder("onGatewayRecoverableError -> ").append(machine.state.getName());
    }
}
