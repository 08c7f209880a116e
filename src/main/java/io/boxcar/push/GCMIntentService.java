/*
 * Receives GCM callbacks in an IntentService and hands each one to the push provider of the
 * BoxcarPush registrar. Every call goes through BoxcarPush.getRegistrar, which throws
 * PushException until initialize has completed; in that case the event is logged and dropped
 * rather than queued. GCMReceiver starts this service with a wake lock that releaseWakeLock gives
 * back.
 */
package io.boxcar.push;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import io.boxcar.push.gcm.GCMBaseIntentService;

/**
 * IntentService responsible for handling GCM messages.
 */
public class GCMIntentService extends GCMBaseIntentService {
    @Override
    protected final String[] getSenderIds() {
    	// One-element array holding the sender id from the registrar's endpoint, or a fixed
    	// fallback id when any exception occurs, such as the SDK not yet being initialized.
    	String[] ids = new String[1];
        // GCM push provider wants to know senderId
        try {
        	ids[0] = BoxcarPush.getRegistrar().getEndpoint().senderId;
		} catch (Exception e) {
			Log.w("BXCF", "Cannot retrieve app config. Using default senderId", e);
			ids[0] = "YOUR_GCM_SENDER_ID";
		}
        return ids;
    }
    
    @Override
    protected final void releaseWakeLock(Intent intent) {
    	// Releases the wake lock GCMReceiver took through startWakefulService for this intent.
    	GCMReceiver.completeWakefulIntent(intent);
    }

    @Override
    protected final void onRegistered(Context context, String regId) {
        try {
            BoxcarPush.getRegistrar().getProvider().onRegistrationId(context, regId);
        } catch (PushException e) {
            Log.e("BXCF", "Push registration event received, but SDK isn't initialized. Can't deliver to app.", e);
        }
    }

    @Override
    protected final void onUnregistered(Context context, String regId) {
        try {
            BoxcarPush.getRegistrar().getProvider().onUnregistered(context, regId);
        } catch (PushException e) {
            Log.e("BXCF", "Push unregistration event received, but SDK isn't initialized. Can't deliver to app.", e);
        }
    }

    @Override
    protected final void onError(Context context, String errorId) {
        Log.i("BXCF", "Received GCM error: " + errorId);
        try {
            BoxcarPush.getRegistrar().getProvider().onError(context, errorId);
        } catch (PushException e) {
            Log.e("BXCF", "Push notification error received, but SDK isn't initialized. Can't deliver to app.", e);
        }
    }

    @Override
    protected final boolean onRecoverableError(Context context, String errorId) {
        Log.i("BXCF", "Received recoverable error: " + errorId);
        try {
            BoxcarPush.getRegistrar().getProvider().onRecoverableError(context, errorId);
        } catch (PushException e) {
            Log.e("BXCF", "Push recoverable error event received, but SDK isn't initialized. Can't deliver to app.", e);
        }
        // The provider is told first; the returned retry decision is left to the base class.
        return super.onRecoverableError(context, errorId);
    }

    @Override
    protected final void onMessage(Context context, Intent intent) {
        String action = intent.getAction();

        // Only ACTION_RECEIVE intents reach the provider; any other action is ignored.
        if (ACTION_RECEIVE.equals(action)) {
            try {
                BoxcarPush.getRegistrar().getProvider().onIntent(context, intent);
            } catch (PushException e) {
                Log.e("BXCF", "Push notification received, but SDK isn't initialized. Can't deliver to app.", e);
            }
        }	
    }
}
