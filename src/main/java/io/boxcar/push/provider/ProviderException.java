/*
 * Checked error for provider operations. It carries a reason message or wraps a Throwable thrown
 * by a provider call.
 */
package io.boxcar.push.provider;

public final class ProviderException extends Exception {
    public ProviderException() {
        super();
    }

    public ProviderException(String detailMessage) {
        super(detailMessage);
    }

    public ProviderException(Throwable throwable) {
        super(throwable);
    }
}
