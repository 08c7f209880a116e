/*
 * Event interface for the registration state machine. Each event method takes one event and
 * returns the state to use next, which may be the same object. Events are a register or check
 * request, a device push callback, a server registration or ping result, and a timeout rollback.
 * getName labels the state in logs. When isRollbackable is false, RegistrationState's constructors
 * schedule a timeout.
 */
package io.boxcar.push.state;

import android.content.Context;

import io.boxcar.push.Endpoint;
import io.boxcar.push.model.BXCRegistration;

public interface State {

    public State checkRegistration(Context context, BXCRegistration registration);
    public State register(Context context, Endpoint endpoint, BXCRegistration registration);

    public State onGcmRegistered(Context context, String gcmId);
    public State onGcmUnregistered(Context context, String gcmId);
    public State onGcmError(Context context, String errorCode);
    public State onGcmErrorThrowable(Context context, Throwable t);
    public State onGcmRecoverableError(Context context, String errorCode);

    public State onP1PushRegistered(BXCRegistration registration);
    public State onP1PushRegistrationFailed(BXCRegistration registration, Throwable error);
    public State onP1PushUnregistrationFailed(Throwable error);

    public State onP1PingSuccess(boolean fatalFailure);
    public State onP1PingFailed(boolean fatalFailure, Throwable error);

    public State rollback(int failureCount);

    public String getName();

    public boolean isRollbackable();


}
