// Stand-in for the Play-services class Api.zzb (builds an API's client); not Play services itself.
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Looper;

import com.google.android.gms.common.internal.zzf;

public interface Api$zzb<T, O> {
    int getPriority();

    T zza(Context context, Looper looper, zzf settings, O options, GoogleApiClient$ConnectionCallbacks callbacks, GoogleApiClient$OnConnectionFailedListener listener);
}
