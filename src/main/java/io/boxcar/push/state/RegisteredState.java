/*
 * State held once a device push id exists. A new register call either enqueues a server
 * registration and moves to RegisteringP1State, or re-registers with the provider and moves to
 * RegisteringGcmState. A provider error or unregistration drops back to UnregisteredState. A
 * recoverable error schedules a growing timeout, and server registration events throw
 * StateTransitionException. The state is not rollbackable, so constructing it schedules the
 * 60-second timeout.
 */
package io.boxcar.push.state;

import android.content.Context;
import android.util.Log;

import io.boxcar.push.Endpoint;
import io.boxcar.push.model.BXCRegistration;
import io.boxcar.push.provider.ProviderException;
import io.boxcar.push.queue.TaskQueueException;

import java.util.concurrent.TimeUnit;

public final class RegisteredState extends RegistrationState {

    /**
     * Latest device id; onGcmRegistered replaces it in place.
     */
    String gcmId;

    /**
     * Counts recoverable errors since this state was created and sets the backoff delay in
     * onGcmRecoverableError.
     */
    int retryCount;

    public RegisteredState(RegistrationMachine manager, String gcmId, BXCRegistration r) {
        super(manager);
        this.gcmId = gcmId;
        this.registration = r;
        retryCount = 0;
    }

    @Override
    public State register(Context context, Endpoint endpoint, BXCRegistration registration) {
        State result = this;
        try {
            // The server-only path needs both manager checks to return true. If either returns
            // false, the device registration is redone.
            if (manager.tagsChanged(registration.getTags())
                    && manager.isAliasChanged(registration.getAlias())) {
                manager.enqueueRegistered(context, registration);
                result = new RegisteringP1State(manager, gcmId, registration);
            } else {
                String senderId = manager.endpoint.getSenderId();
                try {
                    manager.register(context, senderId, registration);
                } catch (ProviderException e) {
                    Log.e("BXCF", "Error scheduling registration task", e);
                }
                // Reaches RegisteringGcmState even when the provider call threw, since that error
                // is only logged.
                result = new RegisteringGcmState(manager, registration);
            }
        } catch (TaskQueueException e) {
            // If enqueueing fails, result stays this, so the machine remains in this state.
            Log.e("BXCF", "Error scheduling registration task", e);
        }
        return result;
    }

    @Override
    public State onGcmError(Context context, String errorCode) {
        super.onGcmError(context, errorCode);
        return new UnregisteredState(manager);
    }

    @Override
    public State onP1PushRegistered(BXCRegistration registration) {
        super.onP1PushRegistered(registration);
        // The shared handler runs first, then this state rejects the event.
        throw new StateTransitionException();
    }

    @Override
    public State onP1PushRegistrationFailed(BXCRegistration registration, Throwable error) {
        super.onP1PushRegistrationFailed(registration, error);
        throw new StateTransitionException();
    }

    @Override
    public State onP1PushUnregistrationFailed(Throwable error) {
        super.onP1PushUnregistrationFailed(error);
        throw new StateTransitionException();
    }

    @Override
    public String getName() {
        return "registeredGCMState";
    }

    @Override
    public State onGcmRecoverableError(Context context, String errorCode) {
        super.onGcmRecoverableError(context, errorCode);
        retryCount += 1;
        // Delay is 60 + 2^(retryCount+1) seconds. The first error gives 60+4=64, the second 68 and
        // the third 76. scheduleTimeout cancels any earlier timer, so only the latest delay
        // applies, and when it fires TimeoutTask passes this same state to setState.
        int time = (int) Math.round(60 + Math.pow(2, retryCount + 1));
        scheduleTimeout(this, manager, time, TimeUnit.SECONDS);
        return this;
    }

    @Override
    public boolean isRollbackable() {
        // false makes the constructor schedule a 60-second timeout.
        return false;
    }

    @Override
    public State onGcmRegistered(Context context, String gcmId) {
        super.onGcmRegistered(context, gcmId);
        // The superclass call also stores the id in the manager. The machine stays in this state.
        this.gcmId = gcmId;
        return this;
    }

    @Override
    public State onGcmUnregistered(Context context, String gcmId) {
        super.onGcmUnregistered(context, gcmId);
        return new UnregisteredState(manager);
    }

}
