/*
 * Starting and reset state; it is rollbackable, so it schedules no timeout. register stores the
 * request and asks the manager to register with the provider. It moves to RegisteringGcmState on
 * success, or stays here and enqueues the error on failure. When the device id arrives, it
 * enqueues the server registration and moves to RegisteringP1State.
 */
package io.boxcar.push.state;

import android.content.Context;
import android.util.Log;

import io.boxcar.push.Endpoint;
import io.boxcar.push.model.BXCRegistration;
import io.boxcar.push.provider.ProviderException;
import io.boxcar.push.queue.TaskQueueException;

public final class UnregisteredState extends RegistrationState {

    public UnregisteredState(RegistrationState previous) {
        super(previous);
        // Clears the id copied from the previous state, while the registration object carries
        // over.
        this.registrationId = null;
    }

    public UnregisteredState(RegistrationMachine manager) {
        super(manager);
    }

    @Override
    public State register(Context context, Endpoint endpoint, BXCRegistration r) {
        State nextState = this;
        // Stored before the attempt, so onGcmRegistered can use it even if this state is kept
        // after a failure.
        this.registration = r;
        try {
            manager.register(context, endpoint.getSenderId(), r);
            nextState = new RegisteringGcmState(manager, registration);
        } catch (ProviderException e) {
            manager.enqueueError(e);
        } catch (TaskQueueException e) {
            manager.enqueueError(e);
        }
        return nextState;
    }

    @Override
    public String getName() {
        return "unregisteredGCMState";
    }

    @Override
    public boolean isRollbackable() {
        // true means the constructors schedule no timeout. Having already cancelled the shared
        // timer, they leave nothing pending in this state.
        return true;
    }

    @Override
    public State onGcmRegistered(Context context, String gcmId) {
        super.onGcmRegistered(context, gcmId);
        try {
            manager.enqueueRegistered(context, registration);
        } catch (TaskQueueException e) {
            Log.e("BXCF", "Error scheduling registration task", e);
        }
        // Moves to RegisteringP1State even when scheduling failed; that failure is only logged.
        return new RegisteringP1State(manager, gcmId, registration);
    }

}
