/*
 * Receives what a push provider reports: incoming intents, a registration id, unregistration,
 * errors, and errors that may be retried. BaseProvider forwards each of these here unchanged.
 */
package io.boxcar.push.provider;

import android.content.Context;
import android.content.Intent;

public interface ProviderCallback {

    public void onIntent(Context context, Intent intent);

    public void onRegistrationId(Context context, String registrationId);

    public void onError(Context context, String errorId);

    public void onUnregistered(Context context, String registrationId);

    public void onRecoverableError(Context context, String errorId);

}
