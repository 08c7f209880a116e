/*
 * Receives Nokia push callbacks in an IntentService and passes each to the push provider of the
 * BoxcarPush registrar, mirroring GCMIntentService. Until initialize has completed, getRegistrar
 * throws PushException, and the event is logged and dropped.
 */
package io.boxcar.push;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.nokia.push.PushBaseIntentService;

/**
 * IntentService responsible for handling Nokia push messages.
 */
public class NNAIntentService extends PushBaseIntentService {
    
    @Override
    protected final String[] a() {
    	// Returns one sender id taken from the registrar's endpoint, or a fixed fallback id when
    	// any exception occurs, such as the SDK not being initialized.
    	String[] ids = new String[1];
        // Nokia push provider wants to know the sender id
        try {
        	ids[0] = BoxcarPush.getRegistrar().getEndpoint().senderId;
		} catch (Exception e) {
			Log.w("BXCF", "Cannot retrieve app config. Using default senderId", e);
			ids[0] = "111111111111";
		}
        return ids;
    }

    @Override
    protected final void c(Context context, String regId) {
        // Hands regId to the provider's onRegistrationId.
        try {
            BoxcarPush.getRegistrar().getProvider().onRegistrationId(context, regId);
        } catch (PushException e) {
            Log.e("BXCF", "Push registration event received, but SDK isn't initialized. Can't deliver to app.", e);
        }
    }

    @Override
    protected final void d(Context context, String regId) {
        // Hands regId to the provider's onUnregistered.
        try {
            BoxcarPush.getRegistrar().getProvider().onUnregistered(context, regId);
        } catch (PushException e) {
            Log.e("BXCF", "Push unregistration event received, but SDK isn't initialized. Can't deliver to app.", e);
        }
    }

    @Override
    protected final void b(Context context, String errorId) {
        // Logs errorId and hands it to the provider's onError.
        Log.i("BXCF", "Received NNA error: " + errorId);
        try {
            BoxcarPush.getRegistrar().getProvider().onError(context, errorId);
        } catch (PushException e) {
            Log.e("BXCF", "Push notification error received, but SDK isn't initialized. Can't deliver to app.", e);
        }
    }

    @Override
    protected final boolean a(Context context, String errorId) {
        Log.i("BXCF", "Received recoverable error: " + errorId);
        try {
            BoxcarPush.getRegistrar().getProvider().onRecoverableError(context, errorId);
        } catch (PushException e) {
            Log.e("BXCF", "Push recoverable error event received, but SDK isn't initialized. Can't deliver to app.", e);
        }
        // After notifying the provider's onRecoverableError, the returned boolean is whatever the
        // base class returns.
        return super.a(context, errorId);
    }

    @Override
    protected final void a(Context context, Intent intent){
        String action = intent.getAction();

        // Only intents with the Nokia receive action reach the provider's onIntent; any other
        // action is ignored.
        if ("com.nokia.pushnotifications.intent.RECEIVE".equals(action)) {
            try {
                BoxcarPush.getRegistrar().getProvider().onIntent(context, intent);
            } catch (PushException e) {
                Log.e("BXCF", "Push notification received, but SDK isn't initialized. Can't deliver to app.", e);
            }
        }
    }
}
