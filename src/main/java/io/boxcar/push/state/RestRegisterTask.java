/*
 * Starts a REST registration through the machine's REST client, passing a RestRegisterCallback
 * that later posts the result to the machine's task queue. If register throws RESTException,
 * onP1RegistrationFailed is called directly on the running thread instead of going through the
 * queue.
 */
package io.boxcar.push.state;

import android.content.Context;

import io.boxcar.push.model.BXCRegistration;
import io.boxcar.push.rest.RESTException;

final class RestRegisterTask implements Runnable {
    final RegistrationMachine machine;
    final Context context;
    final BXCRegistration registration;

    RestRegisterTask(RegistrationMachine machine, Context context, BXCRegistration registration) {
        this.machine = machine;
        this.context = context;
        this.registration = registration;
    }

    @Override
    public final void run() {
        try {
            machine.restClient.register(context, registration, new RestRegisterCallback(this));
        } catch (RESTException e) {
            machine.onP1RegistrationFailed(registration, e);
        }
    }
}
