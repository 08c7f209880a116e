/*
 * Recreates RestResponse objects from a Parcel: createFromParcel returns a new RestResponse
 * without reading the parcel, and newArray returns an array of nulls.
 */
package io.boxcar.push.util;

import android.os.Parcel;
import android.os.Parcelable;

final class RestResponseCreator implements Parcelable.Creator<RestResponse> {
    @Override
    public final RestResponse createFromParcel(Parcel parcel) {
        return new RestResponse();
    }

    @Override
    public final RestResponse[] newArray(int i) {
        return new RestResponse[i];
    }
}
