// Stand-in for the GCM helper's stock receiver (com.google.android.gcm); only its class name is used.
package com.google.android.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class GCMBroadcastReceiver extends BroadcastReceiver {
    /**
     * Empty here; the library's receiver hands the intent to the app's GCM service.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
