/*
 * Receives the result of the REST unregistration that DeregisterTask starts. It turns that result
 * into a ping task on the machine's queue and passes along the task's success flag. Success posts
 * a PingSuccessTask, and an error posts a PingFailedTask carrying the error. If the queue is not
 * running, the result is dropped without changing state.
 */
package io.boxcar.push.state;

import io.boxcar.push.queue.TaskQueueException;
import io.boxcar.push.rest.ServiceCallback;

final class DeregisterCallback implements ServiceCallback {

    final DeregisterTask task;

    DeregisterCallback(DeregisterTask deregisterTask) {
        this.task = deregisterTask;
    }

    @Override
    public final void onSuccess() {
        RegistrationMachine machine = task.machine;
        boolean success = task.success;
        try {
            machine.taskQueue.post(new PingSuccessTask(machine, success));
        } catch (TaskQueueException e) {
            // queue not running: result is dropped
        }
    }

    @Override
    public final void onError(Throwable e) {
        RegistrationMachine machine = task.machine;
        boolean success = task.success;
        try {
            machine.taskQueue.post(new PingFailedTask(machine, success, e));
        } catch (TaskQueueException queueException) {
            // queue not running: result is dropped
        }
    }
}
