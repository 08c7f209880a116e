/*
 * Holds an HTTP answer's status code, status message and body. They are set once through the
 * three-argument constructor and read through getters.
 */
package io.boxcar.push.util;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Status, status message and body of an HTTP answer.
 */
public final class RestResponse implements Parcelable {
    public static final Parcelable.Creator<RestResponse> CREATOR = new RestResponseCreator();

    private int statusCode;
    private String statusMessage;
    private String body;

    /**
     * Leaves the status code 0 and the message and body null.
     */
    public RestResponse() {
    }

    public RestResponse(int statusCode, String statusMessage, String body) {
        this.statusCode = statusCode;
        this.statusMessage = statusMessage;
        this.body = body;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public String getStatusMessage() {
        return statusMessage;
    }

    public String getBody() {
        return body;
    }

    @Override
    public int describeContents() {
        // The contents include no file descriptors, so no flags are reported.
        return 0;
    }

    /**
     * Writes nothing, matching RestResponseCreator, which reads nothing.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }
}
