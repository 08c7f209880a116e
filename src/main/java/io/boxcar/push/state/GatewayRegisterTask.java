/*
 * Registers the device with the gateway through the machine's device provider, using the given
 * registration id. When the call returns normally, the machine's state is left as it is. Any
 * Throwable from the provider goes to the current state's onGcmErrorThrowable, and the state it
 * returns replaces machine.state.
 */
package io.boxcar.push.state;

import android.content.Context;

import io.boxcar.push.model.BXCRegistration;

final class GatewayRegisterTask implements Runnable {
    final RegistrationMachine machine;
    final Context context;
    final String registrationId;
    final BXCRegistration registration;

    GatewayRegisterTask(RegistrationMachine machine, Context context, String registrationId, BXCRegistration registration) {
        this.machine = machine;
        this.context = context;
        this.registrationId = registrationId;
        this.registration = registration;
    }

    @Override
    public final void run() {
        try {
            machine.deviceProvider.register(this.context, registrationId);
        } catch (Throwable t) {
            new StringBuilder().append(machine.state.getName()).append(": gatewayRegistrationFailed ->");
            machine.state = machine.state.onGcmErrorThrowable(context, t);
            new StringBuilder("gatewayRegistrationFailed -> ").append(machine.state.getName());
        }
    }
}
