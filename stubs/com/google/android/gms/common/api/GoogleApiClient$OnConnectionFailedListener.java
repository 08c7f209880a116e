// Stand-in for the Play-services interface GoogleApiClient.OnConnectionFailedListener; not Play services itself.
package com.google.android.gms.common.api;

/**
 * Declares no methods; the Play-services interface has onConnectionFailed.
 */
public interface GoogleApiClient$OnConnectionFailedListener {
}
