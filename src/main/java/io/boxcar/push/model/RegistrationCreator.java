/*
 * Rebuilds BXCRegistration objects from a Parcel for BXCRegistration.CREATOR, leaving all field
 * reading to the registration's Parcel constructor.
 */
package io.boxcar.push.model;

import android.os.Parcel;
import android.os.Parcelable;

final class RegistrationCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(final Parcel parcel) {
        return new BXCRegistration(parcel);
    }

    @Override
    public final Object[] newArray(final int i) {
        return new BXCRegistration [i];
    }
}
