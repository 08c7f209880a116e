/*
 * Redirects each GCM broadcast to GCMIntentService and starts it wakefully, so the device stays
 * awake until the service calls completeWakefulIntent.
 */
package io.boxcar.push;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

import com.google.android.gcm.GCMBroadcastReceiver;

import io.boxcar.push.gcm.GcmReceiverSettings;

/**
 * Forwards GCM broadcasts to {@link GCMIntentService} while holding a wake lock.
 */
public class GCMReceiver extends WakefulBroadcastReceiver{
	private static boolean receiverClassRecorded = false;
    @Override
    public final void onReceive(Context context, Intent intent) {
        // Once per process, the receiver's runtime class name is stored in GcmReceiverSettings,
        // unless it is the library's GCMBroadcastReceiver.
        if(!receiverClassRecorded){
        	receiverClassRecorded = true;
        	String clazz = getClass().getName();
        	if (!clazz.equals(GCMBroadcastReceiver.class.getName()))
        		GcmReceiverSettings.setReceiverClassName(clazz);
        }
        intent.setClassName(context, GCMIntentService.class.getName());
        startWakefulService(context, intent);
    }
}
