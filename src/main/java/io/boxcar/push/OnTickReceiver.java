/*
 * On each broadcast it receives, calls the registrar's start; before initialize completes,
 * getRegistrar throws and the broadcast is only logged.
 */
package io.boxcar.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class OnTickReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            BoxcarPush.getRegistrar().start(context);
        } catch (PushException e) {
            Log.e("BXCF", "OnTickReceiver: can't proceed with registration checking", e);
        }
    }
}
