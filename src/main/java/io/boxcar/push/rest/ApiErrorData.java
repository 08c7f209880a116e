package io.boxcar.push.rest;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * The server's answer to a failed call: status, body and headers. Serializable, because it
 * travels inside a RESTException.
 */
public final class ApiErrorData implements Serializable {
    public final int statusCode;
    public final byte[] data;
    public final HashMap<String, String> headers;
    public final boolean notModified;

    public ApiErrorData(int statusCode, byte[] data, Map<String, String> headers, boolean notModified) {
        this.statusCode = statusCode;
        this.data = data;
        // The headers are copied, so later changes to the caller's map do not show here. The data
        // array is kept as given.
        this.headers = headers == null ? null : new HashMap<String, String>(headers);
        this.notModified = notModified;
    }
}
