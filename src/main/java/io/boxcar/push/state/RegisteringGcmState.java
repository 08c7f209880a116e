/*
 * Waits for the push gateway to answer a registration request. Gateway success queues the REST
 * registration and moves to RegisteringP1State, while gateway errors and unregistrations end in
 * UnregisteredState. Recoverable errors keep this state and schedule a timeout with a growing
 * delay. P1 push events are not expected here and throw StateTransitionException after the base
 * handling.
 */
package io.boxcar.push.state;

import android.content.Context;
import android.util.Log;

import io.boxcar.push.Endpoint;
import io.boxcar.push.model.BXCRegistration;
import io.boxcar.push.provider.ProviderException;
import io.boxcar.push.queue.TaskQueueException;

import java.util.concurrent.TimeUnit;

final public class RegisteringGcmState extends RegistrationState {
    /**
     * Counts recoverable errors seen by this instance; a fresh state starts again at 0.
     */
    int retryCount;

    public RegisteringGcmState(RegistrationMachine manager,
                               BXCRegistration registration) {
        super(manager);
        this.registration = registration;
        this.retryCount = 0;
    }

    @Override
    public State register(Context appContext, Endpoint endpoint, BXCRegistration registration) {
        try {
            String senderId = endpoint.getSenderId();
            // A repeated register call queues another gateway registration and stays in this
            // state.
            manager.enqueueGcmRegistration(appContext, senderId, registration);
        }
        catch (Exception e) {
            Log.e("BXCF", "Error registering GCM", e);
        }
        return this;
    }

    @Override
    public State onP1PushRegistered(BXCRegistration registration) {
        super.onP1PushRegistered(registration);

        throw new StateTransitionException();
    }

    @Override
    public State onP1PushRegistrationFailed(BXCRegistration reg, Throwable e) {
        super.onP1PushRegistrationFailed(reg, e);
        throw new StateTransitionException();
    }

    @Override
    public State onP1PushUnregistrationFailed(Throwable e) {
        super.onP1PushUnregistrationFailed(e);
        throw new StateTransitionException();
    }

    @Override
    public State onGcmError(Context appContext, String errorId) {
        super.onGcmError(appContext, errorId);
        ProviderException ex = new ProviderException("Unexpected push gateway error: " + errorId);
        manager.enqueueError(ex);

        return new UnregisteredState(this);
    }

    @Override
    public String getName() {
        return "registeringGCMState";
    }

    @Override
    public State onGcmErrorThrowable(Context appContext, Throwable e) {
        super.onGcmErrorThrowable(appContext, e);
        manager.enqueueError(e);

        return new UnregisteredState(this);
    }

    @Override
    public State onGcmRecoverableError(Context appContext, String errorId) {
        super.onGcmRecoverableError(appContext, errorId);
        retryCount++;
        // Delay in seconds is 2^(retryCount+1) + 60. The first error gives 4 + 60 = 64, the second
        // 68 and the third 76.
        int seconds = (int)Math.round(Math.pow(2, retryCount + 1) + 60);
        scheduleTimeout(this, manager, seconds, TimeUnit.SECONDS);

        return this;
    }

    @Override
    public State onGcmUnregistered(Context appContext, String registrationId) {
        super.onGcmUnregistered(appContext, registrationId);

        // Unlike onGcmError, no error is reported to the listener here.
        return new UnregisteredState(this);
    }

    @Override
    public boolean isRollbackable() {
        // False makes RegistrationMachine.register reject requests while the gateway answer is
        // pending.
        return false;
    }

    @Override
    public State onGcmRegistered(Context appContext, String pushId) {
        super.onGcmRegistered(appContext, pushId);
        try {
            manager.enqueueRegistered(appContext, registration);
            // The id from the gateway is carried into RegisteringP1State with the registration
            // this state was created with.
            return new RegisteringP1State(manager, pushId, registration);
        } catch (TaskQueueException e) {
            Log.e("BXCF", "Error scheduling registration task", e);

            manager.enqueueError(e);
            return new UnregisteredState(this);
        }
    }
}
