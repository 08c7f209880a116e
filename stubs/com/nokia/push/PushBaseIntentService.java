// Stand-in for the Nokia push service base (com.nokia.push, obfuscated names): routes a Nokia push broadcast to its subclass.
package com.nokia.push;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

public abstract class PushBaseIntentService extends IntentService {
    protected PushBaseIntentService() {
        super("PushBaseIntentService");
    }

    /** getSenderIds */
    protected abstract String[] a();

    /** onRegistered */
    protected abstract void c(Context context, String registrationId);

    /** onUnregistered */
    protected abstract void d(Context context, String registrationId);

    /** onError */
    protected abstract void b(Context context, String errorId);

    /** onRecoverableError */
    protected boolean a(Context context, String errorId) {
        return true;
    }

    /** onMessage */
    protected abstract void a(Context context, Intent intent);

    @Override
    protected final void onHandleIntent(Intent intent) {
        if ("com.nokia.pushnotifications.intent.REGISTRATION".equals(intent.getAction())) {
            if (intent.getStringExtra("registration_id") != null) {
                c(this, intent.getStringExtra("registration_id"));
            } else if (intent.getStringExtra("unregistered") != null) {
                d(this, intent.getStringExtra("unregistered"));
            } else if (intent.getStringExtra("error") != null) {
                b(this, intent.getStringExtra("error"));
            }
        } else {
            a(this, intent);
        }
    }
}
