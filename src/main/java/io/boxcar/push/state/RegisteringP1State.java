/*
 * Waits for the REST registration that follows a gateway registration. When the REST call
 * succeeds, it saves the confirmed tags and alias, queues a ListenerSuccessTask and moves to
 * RegisteredP1State. REST failures fall back to RegisteredState and gateway errors to
 * UnregisteredState. Ping success or an unregistered-type ping error settles in RegisteredP1State,
 * while other ping errors restart the gateway registration.
 */
package io.boxcar.push.state;

import android.content.Context;
import android.util.Log;

import io.boxcar.push.Endpoint;
import io.boxcar.push.model.BXCRegistration;
import io.boxcar.push.provider.ProviderException;
import io.boxcar.push.queue.TaskQueueException;
import io.boxcar.push.storage.StorageException;
import io.boxcar.push.storage.Transaction;

import java.util.List;

final public class RegisteringP1State extends RegistrationState {
    /**
     * Gateway id for this registration; a new onGcmRegistered event overwrites it.
     */
    String pushId;

    public RegisteringP1State(RegistrationMachine manager, String pushId, BXCRegistration registration) {
        super(manager);
        this.pushId = pushId;
        this.registration = registration;
    }

    @Override
    public State onP1PushRegistered(BXCRegistration reg) {
        super.onP1PushRegistered(reg);

        this.registration = reg;

        // Persist the registered tags and alias
        List<String> tags = reg.getTags();
        // Tags and alias use separate transactions. Each calls finish only if its own write
        // returns normally, and endTransaction runs either way.
        Transaction tagsTransaction = manager.store.beginTransaction(false);
        try {
            manager.store.setLastTags(tags);
            tagsTransaction.finish();
        } catch (StorageException e) {
        } finally {
            manager.store.endTransaction(tagsTransaction);
        }

        String alias = reg.getAlias();
        Transaction aliasTransaction = manager.store.beginTransaction(false);
        try {
            manager.store.setLastAlias(alias);
            aliasTransaction.finish();
        } catch (StorageException e) {
        } finally {
            manager.store.endTransaction(aliasTransaction);
        }

        // The saved tags and alias are what tagsChanged and isAliasChanged compare against in
        // RegisteredP1State.register.
        manager.enqueueCheckRegistration();

        return new RegisteredP1State(manager, pushId, reg);
    }

    @Override
    public State onP1PushRegistrationFailed(BXCRegistration reg, Throwable error) {
        super.onP1PushRegistrationFailed(reg, error);
        manager.enqueueError(error);

        // The registration passed with the failure, not this state's field, goes into
        // RegisteredState.
        return new RegisteredState(manager, pushId, reg);
    }

    @Override
    public State onP1PushUnregistrationFailed(Throwable error) {
        super.onP1PushUnregistrationFailed(error);
        manager.enqueueFailure(error);

        return new RegisteredState(manager, pushId, this.registration);
    }

    @Override
    public State onGcmError(Context appContext, String error) {
        super.onGcmError(appContext, error);
        ProviderException ex = new ProviderException("Unexpected push gateway error: " + error);
        manager.enqueueError(ex);

        return new UnregisteredState(manager);
    }

    @Override
    public String getName() {
        return "registeringP1PushState";
    }

    @Override
    public State onP1PingSuccess(boolean success) {
        super.onP1PingSuccess(success);
        // The device is still known: that renews the registration, so the next re-check is a day away.
        manager.recordRegistrationTime();
        // The success flag only decides whether a check task is queued; the move to
        // RegisteredP1State happens either way.
        if (success) {
            manager.enqueueCheckRegistration();
        }
        return new RegisteredP1State(manager, pushId, registration);

    }

    @Override
    public State onP1PingFailed(boolean success, Throwable e) {
        State temp = this;
        super.onP1PingFailed(success, e);

        // Example: a RESTException with a null response counts as unregistered and moves to
        // RegisteredP1State without a new registration. Any other throwable queues a gateway
        // registration and moves to RegisteringGcmState.
        if (manager.isUnregisteredError(e)) {
            if (success) {
                manager.enqueueCheckRegistration();
            }
            temp = new RegisteredP1State(manager, pushId, registration);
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
        return temp;
    }

    @Override
    public boolean isRollbackable() {
        // False makes RegistrationMachine.register refuse new requests until this REST step
        // settles.
        return false;
    }

    @Override
    public State onGcmRegistered(Context appContext, String pushId) {
        // Set before the base handling so this state keeps the latest id. The REST registration is
        // queued again and the state does not change; a queue failure is only logged.
        this.pushId = pushId;

        super.onGcmRegistered(appContext, pushId);

        try {
            manager.enqueueRegistered(appContext, registration);
        } catch (TaskQueueException e) {
            Log.e("BXCF", "Error scheduling registration task", e);
        }
        return this;
    }

    @Override
    public State onGcmUnregistered(Context appContext, String pushId) {
        super.onGcmUnregistered(appContext, pushId);
        ProviderException ex = new ProviderException("Unexpected push gateway unregistration - id : " + pushId);
        manager.enqueueError(ex);

        return new UnregisteredState(manager);
    }

    @Override
    public State register(Context appContext, Endpoint endpoint, BXCRegistration registration) {
        // A RegisterTask that reaches this state leaves it unchanged and queues nothing.
        return this;
    }
}
