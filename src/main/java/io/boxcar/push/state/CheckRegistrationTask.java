/*
 * Builds a registration from the alias and tags through the machine, then lets the machine's
 * current state decide what comes next. The state returned by checkRegistration replaces
 * machine.state. When tagsChanged reports new tags, that check runs on a new UnregisteredState
 * instead of the state the machine was in.
 */
package io.boxcar.push.state;

import android.content.Context;

import io.boxcar.push.model.BXCRegistration;

import java.util.List;

/**
 * Re-evaluates registration for an alias and tag list against the current state.
 */
final class CheckRegistrationTask implements Runnable {
    final RegistrationMachine machine;
    final String alias;
    final List tags;
    final Context context;

    CheckRegistrationTask(RegistrationMachine machine, String alias, List tags, Context context) {
        this.machine = machine;
        this.alias = alias;
        this.tags = tags;
        this.context = context;
    }

    @Override
    public final void run() {
        BXCRegistration registration = machine.createRegistration(alias, tags);
        new StringBuilder().append(machine.state.getName()).append(": doCheckRegistration ->");
        // changed tags force a fresh registration
        if (machine.tagsChanged(tags)) {
            // Because this replacement happens before the check, checkRegistration below is called
            // on the unregistered state, not on the previous one.
            machine.state = new UnregisteredState(machine);
        }
        machine.state = machine.state.checkRegistration(context, registration);
        new StringBuilder("doCheckRegistration -> ").append(machine.state.getName());
    }
}
