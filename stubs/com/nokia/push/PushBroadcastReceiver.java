// Stand-in for the Nokia push receiver base (com.nokia.push): hands a broadcast to the service its subclass names.
package com.nokia.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class PushBroadcastReceiver extends BroadcastReceiver {
    /** The name of the service class that handles the broadcasts. */
    protected String a(Context context) {
        return null;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        String service = a(context);
        if (service != null) {
            intent.setClassName(context, service);
            context.startService(intent);
        }
    }
}
