package io.boxcar.push.state;

import android.content.Context;

import io.boxcar.push.model.BXCRegistration;

import java.util.List;

/**
 * Re-evaluates registration for a registration id and tag list against the current state.
 */
final class CheckRegistrationTask implements Runnable {
    final RegistrationMachine machine;
    final String registrationId;
    final List tags;
    final Context context;

    CheckRegistrationTask(RegistrationMachine machine, String registrationId, List tags, Context context) {
        this.machine = machine;
        this.registrationId = registrationId;
        this.tags = tags;
        this.context = context;
    }

    @Override
    public final void run() {
        BXCRegistration registration = machine.createRegistration(registrationId, tags);
        // The state-transition trace strings are built but never logged.
        new StringBuilder().append(machine.state.getName()).append(": doCheckRegistration ->");
        // changed tags force a fresh registration
        if (machine.tagsChanged(tags)) {
            machine.state = new UnregisteredState(machine);
        }
        machine.state = machine.state.checkRegistration(context, registration);
        new StringBuilder("doCheckRegistration -> ").append(machine.state.getName());
    }
}
