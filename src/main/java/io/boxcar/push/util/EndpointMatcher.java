package io.boxcar.push.util;

import io.boxcar.push.Endpoint;

/**
 * Matches endpoints by host, scheme and port.
 */
public final class EndpointMatcher {
    /**
     * Host name.
     */
    String host;
    /**
     * Scheme.
     */

    String scheme;
    /**
     * Port of endpoint.
     */
    int port;
    /**
     * Verified flag, false initially.
     */
    boolean verified;

    /**
     * Constructs new object.
     * @param host host name
     * @param scheme scheme
     * @param port port
     */
    public EndpointMatcher(String host, String scheme, int port) {
        // Host and scheme are lowercased once here; matches lowercases the endpoint side, so the
        // comparison ignores case. Null host or scheme throws here.
        this.host = host.toLowerCase();
        this.scheme = scheme.toLowerCase();
        this.port = port;
        this.verified = false;
    }

    /**
     * Returns host name.
     *
     * @return {@link #host}
     */
    public final String getHost() {
        return host;
    }

    /**
     * Sets verified flag.
     * @param verified new value of the flag
     */
    public final void setVerified(boolean verified) {
        this.verified = verified;
    }

    /**
     * All three of host, scheme and port must agree; the verified flag is not part of the match.
     */
    public final boolean matches(Endpoint endpoint) {
        return endpoint.getHost().toLowerCase().equals(host) && endpoint.getScheme().toLowerCase().equals(scheme)
                && endpoint.getPort() == port;
    }

    /**
     * Returns the verified flag.
     *
     * @return {@link #verified}
     */
    public final boolean getVerified() {
        return this.verified;
    }
}
