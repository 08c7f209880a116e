/*
 * Single callback through which a received push notification is handed over to be shown.
 */
package io.boxcar.push.notification;

import android.content.Context;

import io.boxcar.push.model.BXCNotification;

public interface NotificationHandler {
    public abstract void deliver(Context context, BXCNotification notification);
}
