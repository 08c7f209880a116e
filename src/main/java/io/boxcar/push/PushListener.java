/*
 * Events BoxcarPush posts to each listener through the Handler registered with it.
 */
package io.boxcar.push;

import io.boxcar.push.model.BXCNotification;

public interface PushListener {

    void onRegistered();

    void onNotification(BXCNotification notification);

    void onRegistrationFailed(Throwable e);

    void onUnregistered(Throwable e);
}
