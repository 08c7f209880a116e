/*
 * Applies a successful REST registration on the task queue. It first stamps the registration time
 * and success flag, then passes the registration to the current state's onP1PushRegistered and
 * keeps the state it returns.
 */
package io.boxcar.push.state;

import io.boxcar.push.model.BXCRegistration;

final class RegistrationSuccessTask implements Runnable {

    final BXCRegistration registration;
    final RegistrationMachine manager;
    RegistrationSuccessTask(RegistrationMachine manager, BXCRegistration registration) {
        this.manager = manager;
        this.registration = registration;
    }

    @Override
    public void run() {
        // Runs before the state change, so isRecentlyRegistered is already true when the next
        // state is chosen.
        this.manager.recordRegistrationTime();

        final String stateName = this.manager.state.getName();
        new StringBuilder().append(stateName)
                .append(": ")
                .append("p1PushRegistered")
                .append(" ->");
        this.manager.state = this.manager.state.onP1PushRegistered(this.registration);
        new StringBuilder("p1PushRegistered")
                .append(" -> ")
                .append(this.manager.state.getName());
    }
}
