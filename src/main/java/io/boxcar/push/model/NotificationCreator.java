/*
 * Rebuilds BXCNotification objects from a Parcel for BXCNotification.CREATOR, leaving all field
 * reading to the notification's Parcel constructor.
 */
package io.boxcar.push.model;

import android.os.Parcel;
import android.os.Parcelable;

final class NotificationCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(final Parcel parcel) {
        return new BXCNotification(parcel);
    }

    @Override
    public final Object[] newArray(final int i) {
        return new BXCNotification [i];
    }
}
