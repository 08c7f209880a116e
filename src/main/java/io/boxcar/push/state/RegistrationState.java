/*
 * Shared base for registration states. Each event handler returns the next state, and by default
 * this base keeps the current one, logging errors and building debug strings that are never
 * logged. All states share one static Timer. Every constructor cancels it, and states that are not
 * rollbackable schedule a 60-second TimeoutTask that later passes the state to the manager's
 * setState. rollback reports a RegistrationTimeoutException, then resets to UnregisteredState. The
 * device-id handlers copy the new id to the manager, or null on unregistration.
 */
package io.boxcar.push.state;

import android.content.Context;
import android.util.Log;

import io.boxcar.push.model.BXCRegistration;
import io.boxcar.push.registration.RegistrationManager;
import io.boxcar.push.registration.RegistrationTimeoutException;

import java.util.Timer;
import java.util.concurrent.TimeUnit;

public abstract class RegistrationState implements State {

    /**
     * Static, so at most one timeout is pending across all states and managers. Constructing a
     * state or scheduling a new timeout cancels the previous one.
     */
    protected static Timer timer = null;

    protected RegistrationMachine manager;

    protected String registrationId;

    BXCRegistration registration;

    /**
     * Carries the manager, id and registration over from the previous state.
     */
    public RegistrationState(RegistrationState previous) {
        this.manager = previous.manager;
        this.registrationId = previous.registrationId;
        this.registration = previous.registration;
        // isRollbackable is called from this constructor, before the subclass's own fields are
        // set. Overrides must therefore answer without using those fields.
        this.cancelTimer();
        if (!isRollbackable()) {
            scheduleTimeout(this, manager, 60, TimeUnit.SECONDS);
        }
    }

    public RegistrationState(RegistrationMachine manager) {
        this.manager = manager;
        // Starts with no registration id, and the registration stays null until a subclass sets
        // it.
        this.registrationId = null;
        this.cancelTimer();
        if (!isRollbackable()) {
            scheduleTimeout(this, manager, 60, TimeUnit.SECONDS);
        }
    }

    /**
     * A cancelled Timer cannot accept new tasks, so a fresh Timer is created every time.
     */
    protected static void scheduleTimeout(State currState, RegistrationManager manager, int time, TimeUnit unit) {
        if (null == timer) {
            timer = new Timer();
        } else {
            timer.cancel();
            timer = new Timer();
        }
        // debug messages are built but not logged
        new StringBuilder("Scheduled timeout: ").append(time).append(" ").append(unit.name());
        // The delay is converted to milliseconds, so 60 SECONDS becomes 60000.
        timer.schedule(new TimeoutTask(manager, currState), unit.toMillis(time));
    }

    /**
     * Does nothing when no timer exists. Afterwards timer is null, so the next schedule creates a
     * new one.
     */
    static void cancelTimer() {
        if (null != timer) {
            timer.cancel();
            timer = null;
        }
    }

    @Override
    public final State rollback(int failureCount) {
        new StringBuilder().append(getName()).append(": tryRollback");
        Throwable t = new RegistrationTimeoutException("Timeout reached waiting on " + getName() + " state");
        // A failureCount of exactly 1 is reported with enqueueError. Any other count, including 0,
        // is reported with enqueueFailure.
        if (failureCount == 1) {
            manager.enqueueError(t);
        } else {
            manager.enqueueFailure(t);
        }
        // Returns a new UnregisteredState for the same manager whatever the current state is. Its
        // constructor cancels the timer.
        return new UnregisteredState(manager);
    }

    @Override
    public State checkRegistration(Context context, BXCRegistration registration) {
        new StringBuilder().append(getName()).append(": tryCheckRegistration");
        return this;
    }

    @Override
    public State onGcmError(Context context, String errorCode) {
        new StringBuilder().append(getName()).append(": onGCMError : ").append(errorCode);
        return this;
    }

    @Override
    public State onGcmErrorThrowable(Context context, Throwable t) {
        Log.e("BXCF", getName() + ": onGCMError", t);
        return this;
    }

    @Override
    public State onP1PushRegistered(BXCRegistration registration) {
        new StringBuilder().append(getName()).append(": onP1PushRegistered");
        return this;
    }

    @Override
    public State onP1PushRegistrationFailed(BXCRegistration registration, Throwable error) {
        Log.e("BXCF", getName() + ": onP1PushRegistrationFailed", error);
        return this;
    }

    @Override
    public State onP1PushUnregistrationFailed(Throwable error) {
        Log.e("BXCF", getName() + ": onP1PushUnregistrationFailed", error);
        return this;
    }

    @Override
    public State onP1PingSuccess(boolean success) {
        new StringBuilder().append(getName()).append(": onP1PingSuccess");
        return this;
    }

    @Override
    public State onP1PingFailed(boolean fatalFailure, Throwable error) {
        new StringBuilder().append(getName()).append(": onP1PingFailed");
        return this;
    }

    @Override
    public State onGcmRecoverableError(Context context, String errorCode) {
        new StringBuilder().append(getName()).append(": onGCMRecoverableError");
        return this;
    }

    @Override
    public State onGcmRegistered(Context context, String gcmId) {
        new StringBuilder().append(getName()).append(": onGCMRegistered : ").append(gcmId);
        // Stores the id in the manager and keeps this state. Subclasses call this first and then
        // choose their own next state.
        manager.setRegistrationId(gcmId);
        return this;
    }

    @Override
    public State onGcmUnregistered(Context context, String gcmId) {
        new StringBuilder().append(getName()).append(": onGCMUnregistered : ").append(gcmId);
        // Clears the id stored in the manager.
        manager.setRegistrationId(null);
        return this;
    }

}
