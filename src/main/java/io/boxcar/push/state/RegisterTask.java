/*
 * Runs a register request on the task queue. It builds a fresh registration from the given alias
 * and tags, then clears the stored unregistered flag. It then hands the registration to the
 * current state and keeps the state that call returns as the machine's new state.
 */
package io.boxcar.push.state;

import android.content.Context;

import io.boxcar.push.model.BXCRegistration;
import io.boxcar.push.storage.StorageException;
import io.boxcar.push.storage.Transaction;

import java.util.List;

final class RegisterTask implements Runnable {

    final RegistrationMachine manager;
    final String alias;
    final List tags;
    final Context context;

    RegisterTask(RegistrationMachine manager, String alias, List tags, Context context) {
        this.manager = manager;
        this.alias = alias;
        this.tags = tags;
        this.context = context;
    }

    @Override
    public void run() {
        this.manager.pendingId = null;
        // Built before the state is consulted, so it carries the current UDID, server time and
        // signature even when the state ignores it.
        final BXCRegistration reg = this.manager.createRegistration(alias, this.tags);

        Transaction transaction = manager.store.beginTransaction(false);
        try {
            // onStart reads this same stored flag through isStoredUnregistered before queuing
            // CheckRegistrationTask.
            manager.store.clearUnregistered();
            transaction.finish();
        } catch (StorageException e) {
        } finally {
            manager.store.endTransaction(transaction);
        }

        final String stateName = this.manager.state.getName();
        new StringBuilder()
                .append(stateName)
                .append(": ")
                .append("doRegister")
                .append(" ->");
        // Set to 1 on every request, before the state acts on it.
        this.manager.registrationCount = 1;
        this.manager.state = this.manager.state.register(this.context, this.manager.endpoint, reg);

        new StringBuilder("doRegister")
                .append(" -> ")
                .append(this.manager.state.getName());

    }
}
