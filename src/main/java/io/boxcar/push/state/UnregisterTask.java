/*
 * Queue task that asks the machine's device provider to unregister. Any exception is caught and
 * ignored, so a failure leaves the machine's state unchanged.
 */
package io.boxcar.push.state;

import android.content.Context;

final class UnregisterTask implements Runnable {

    final Context context;

    final RegistrationMachine machine;

    UnregisterTask(RegistrationMachine machine, Context context) {
        super();
        this.machine = machine;
        this.context = context;
    }

    @Override
    public void run() {
        try {
            machine.deviceProvider.unregister(context);
        } catch (Exception e) {
            // Nop
        }
    }

}
