// Stand-in for the Play-services interface GoogleApiClient.ConnectionCallbacks; not Play services itself.
package com.google.android.gms.common.api;

/**
 * Declares no methods; the Play-services interface has onConnected and onConnectionSuspended.
 */
public interface GoogleApiClient$ConnectionCallbacks {
}
