package io.boxcar.push.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import com.google.android.gcm.GCMRegistrar;

/**
 * Handles the GCM broadcasts a receiver hands on: a REGISTRATION answer becomes onRegistered,
 * onUnregistered or an error, a RECEIVE becomes onMessage. The wake lock is released when each
 * intent is done.
 */
public abstract class GCMBaseIntentService extends IntentService {
    public static final String ACTION_REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
    public static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";
    /** Error the GCM service sends when it cannot be reached; registering again may work. */
    public static final String ERROR_SERVICE_NOT_AVAILABLE = "SERVICE_NOT_AVAILABLE";

    protected GCMBaseIntentService() {
        // The name only labels the IntentService worker thread.
        super("GCMIntentService");
    }

    protected abstract String[] getSenderIds();

    protected abstract void releaseWakeLock(Intent intent);

    protected abstract void onRegistered(Context context, String registrationId);

    protected abstract void onUnregistered(Context context, String registrationId);

    protected abstract void onError(Context context, String errorId);

    protected abstract void onMessage(Context context, Intent intent);

    /**
     * Returns true to register again right away.
     */
    protected boolean onRecoverableError(Context context, String errorId) {
        // By default every SERVICE_NOT_AVAILABLE leads straight to another register call.
        return true;
    }

    @Override
    protected final void onHandleIntent(Intent intent) {
        // IntentService handles intents one at a time on its worker thread, so these callbacks
        // never overlap.
        try {
            Context context = getApplicationContext();
            String action = intent.getAction();
            // Any other action does nothing except release the wake lock.
            if (ACTION_REGISTRATION.equals(action)) {
                String registrationId = intent.getStringExtra("registration_id");
                String unregistered = intent.getStringExtra("unregistered");
                String error = intent.getStringExtra("error");
                // Checked in this order, so a registration id wins over unregistered and error if
                // more than one is present.
                if (registrationId != null) {
                    onRegistered(context, registrationId);
                } else if (unregistered != null) {
                    onUnregistered(context, unregistered);
                } else if (ERROR_SERVICE_NOT_AVAILABLE.equals(error)) {
                    // SERVICE_NOT_AVAILABLE never reaches onError. When onRecoverableError returns
                    // false, it is dropped.
                    if (onRecoverableError(context, error)) {
                        GCMRegistrar.register(context, getSenderIds());
                    }
                } else if (error != null) {
                    onError(context, error);
                }
            } else if (ACTION_RECEIVE.equals(action)) {
                onMessage(context, intent);
            }
        } finally {
            // In finally, so the lock is released even when a callback throws.
            releaseWakeLock(intent);
        }
    }
}
