package io.boxcar.push.registration;

import io.boxcar.push.NotificationListener;
import io.boxcar.push.model.BXCNotification;

/**
 * Base for listeners; onNotification is final and does nothing, so subclasses cannot override it.
 */
public abstract class NotificationListenerAdapter implements NotificationListener {

    @Override
    public final void onNotification(BXCNotification notification) {

    }

}
