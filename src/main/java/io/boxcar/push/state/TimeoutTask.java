/*
 * Timer task created by RegistrationState.scheduleTimeout. When it fires on the Timer's thread, it
 * passes the state captured at scheduling time to the manager's setState.
 */
package io.boxcar.push.state;

import io.boxcar.push.registration.RegistrationManager;

import java.util.TimerTask;

final class TimeoutTask extends TimerTask {

    final RegistrationManager manager;

    final State state;

    TimeoutTask(RegistrationManager registrationManager, State currState) {
        super();
        this.manager = registrationManager;
        this.state = currState;
    }

    @Override
    public void run() {
        manager.setState(state);
    }

}
