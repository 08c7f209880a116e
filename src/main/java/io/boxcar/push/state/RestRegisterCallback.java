/*
 * Receives the outcome of the REST registration that RestRegisterTask starts and turns it into
 * work on the machine's task queue. Success posts a RegistrationSuccessTask and an error posts a
 * RegistrationFailedTask, and both carry the task's registration. Posting instead of calling the
 * machine directly moves the result onto the queue's thread.
 */
package io.boxcar.push.state;

import io.boxcar.push.model.BXCRegistration;
import io.boxcar.push.queue.TaskQueueException;
import io.boxcar.push.rest.RegistrationCallback;

final class RestRegisterCallback implements RegistrationCallback {
    final RestRegisterTask task;

    RestRegisterCallback(RestRegisterTask restRegisterTask) {
        task = restRegisterTask;
    }

    @Override
    public final void onSuccess() {
        RegistrationMachine machine = task.machine;
        BXCRegistration registration = task.registration;
        try {
            machine.taskQueue.post(new RegistrationSuccessTask(machine, registration));
        } catch (TaskQueueException e) {
        }
    }

    @Override
    public final void onError(Throwable error) {
        RegistrationMachine machine = task.machine;
        BXCRegistration registration = task.registration;
        try {
            machine.taskQueue.post(new RegistrationFailedTask(machine, registration, error));
        } catch (TaskQueueException e) {
        }
    }
}
