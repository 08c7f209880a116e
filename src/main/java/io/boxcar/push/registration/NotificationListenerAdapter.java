/*
 * PushListener base whose onNotification is final and empty. Notifications are ignored, and
 * subclasses cannot override that method.
 */
package io.boxcar.push.registration;

import io.boxcar.push.PushListener;
import io.boxcar.push.model.BXCNotification;

public abstract class NotificationListenerAdapter implements PushListener {

    @Override
    public final void onNotification(BXCNotification notification) {

    }

}
