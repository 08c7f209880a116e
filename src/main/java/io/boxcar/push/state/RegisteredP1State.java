/*
 * Handles events for a device registered with both the push gateway and the REST service. register
 * picks one of three paths: a new gateway registration when tags or alias differ from the saved
 * ones, a plain check when the last registration is under a day old, or a queued reset otherwise.
 * Failure events split on isUnregisteredError. A RESTException with no response keeps the current
 * state, while any other error queues a new gateway registration and moves to RegisteringGcmState.
 * Event handlers return the state the machine should move to, and returning this keeps it.
 */
package io.boxcar.push.state;

import android.content.Context;
import android.util.Log;

import io.boxcar.push.Endpoint;
import io.boxcar.push.model.BXCRegistration;
import io.boxcar.push.provider.ProviderException;
import io.boxcar.push.queue.TaskQueueException;

final public class RegisteredP1State extends RegistrationState {

    public RegisteredP1State(RegistrationMachine manager, String pushId, BXCRegistration registration) {
        super(manager);
        this.registrationId = pushId;
        this.registration = registration;
    }

    @Override
    public State register(Context appContext, Endpoint endpoint, BXCRegistration registration) {
        // Tags or alias changed, so register with the push gateway again
        State temp = this;
        // Compares against the tags and alias saved by RegisteringP1State. Tag order does not
        // matter, and a blank alias counts as none.
        if (manager.tagsChanged(registration.getTags()) || manager.isAliasChanged(registration.getAlias())) {
            String senderId = endpoint.getSenderId();

            try {
                manager.enqueueGcmRegistration(appContext, senderId, registration);
            }
            catch (Exception e) {
                Log.e("BXCF", "Error scheduling registration task", e);
            }

            // The state moves on even if queuing failed, since that exception is only logged.
            return new RegisteringGcmState(manager, registration);
        }
        // Registered within the last day; otherwise reset and register again
        else if (manager.isRecentlyRegistered()) {
            manager.enqueueCheckRegistration();
        }
        else {
            try {
                manager.enqueueReset(appContext, true);
                // Only reached if the reset was queued; when posting throws, the device stays in
                // this state.
                temp = new RegisteringP1State(manager, registrationId, registration);
            } catch (TaskQueueException se) {
                Log.e("BXCF", "Error scheduling ping task", se);
            }
        }

        return temp;
    }

    @Override
    public State checkRegistration(Context appContext, BXCRegistration registration) {
        State t = this;
        // If the last registration was more than a day ago, register the device again
        if (!manager.isRecentlyRegistered()) {
            // Reset the P1 push system
            try {
                // Same fallback as register, except that the reset is queued with false
                // rather than true.
                manager.enqueueReset(appContext, false);
                t = new RegisteringP1State(manager, registrationId, registration);
            } catch (TaskQueueException e) {
                Log.e("BXCF", "Error scheduling ping task", e);
            }
        }

        return t;
    }
    @Override
    public String getName() {
        return "registeredP1PushState";
    }

    @Override
    public State onP1PushRegistered(BXCRegistration reg) {
        // Stored on this instance before the base class picks the next state.
        this.registration = reg;

        return super.onP1PushRegistered(reg);
    }

    @Override
    public State onP1PushRegistrationFailed(BXCRegistration reg, Throwable e) {
        State s = this;
        super.onP1PushRegistrationFailed(reg, e);
        // Example: a RESTException whose response is null returns this state unchanged. An
        // IOException, like any other throwable, reports the error, starts a new gateway
        // registration and moves to RegisteringGcmState.
        if (!manager.isUnregisteredError(e)) {
            try {
                String senderId = manager.endpoint.getSenderId();
                manager.enqueueError(e);
                manager.enqueueGcmRegistration(manager.appContext, senderId, reg);
            }
            catch (Exception ex) {
                Log.e("BXCF", "Error scheduling registration task", ex);
            }
            s = new RegisteringGcmState(manager, reg);
        }

        return s;
    }

    @Override
    public State onP1PushUnregistrationFailed(Throwable e) {
        super.onP1PushUnregistrationFailed(e);
        try {
            manager.enqueueFailure(e);
            // Retries the unregistration on the queue, then moves to RegisteredState with this
            // push id and registration.
            manager.taskQueue.post(new UnregisterTask(manager, manager.appContext));
        } catch (TaskQueueException se) {
            Log.e("BXCF", "Error scheduling unregistration task", se);
        }

        return new RegisteredState(manager, registrationId, registration);
    }

    @Override
    public State onP1PingFailed(boolean success, Throwable e) {
        State temp = this;
        super.onP1PingFailed(success, e);

        if (manager.isUnregisteredError(e)) {
            // The success flag only decides whether a check task is queued; the state stays as it
            // is either way.
            if (success) {
                manager.enqueueCheckRegistration();
            }
        }
        else {
            try {
                String senderId = manager.endpoint.getSenderId();
                manager.enqueueGcmRegistration(manager.appContext, senderId, registration);
            }
            catch (Exception ex) {
                Log.e("BXCF", "Error scheduling registration task", ex);
            }
            temp = new RegisteringGcmState(manager, registration);
        }
        return temp;    }

    @Override
    public State onGcmError(Context appContext, String errorId) {
        super.onGcmError(appContext, errorId);
        ProviderException ex = new ProviderException("Unexpected push gateway error: " + errorId);
        manager.enqueueError(ex);

        return new UnregisteredState(manager);    }

    @Override
    public State onGcmUnregistered(Context appContext, String registrationId) {
        super.onGcmUnregistered(appContext, registrationId);
        ProviderException ex = new ProviderException("Push gateway unregistered: " + registrationId);
        manager.enqueueError(ex);

        return new UnregisteredState(manager);
    }

    @Override
    public boolean isRollbackable() {
        // Returning true lets RegistrationMachine.register accept new requests while in this
        // state.
        return true;
    }

    @Override
    public State onGcmRegistered(Context appContext, String pushId) {
        try {
            super.onGcmRegistered(appContext, pushId);
            manager.enqueueRegistered(appContext, registration);
            // The new gateway id replaces the one this state held. The REST registration is queued
            // first; if posting fails, the error is reported and the device drops to
            // UnregisteredState.
            return new RegisteringP1State(manager, pushId, registration);
        } catch (TaskQueueException e) {
            Log.e("BXCF", "Error scheduling registration task", e);

            manager.enqueueError(e);
            return new UnregisteredState(this);
        }
    }
}
