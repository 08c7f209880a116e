// Stand-in for the Play-services class wearable.internal.zzbd (the Wearable API client); it keeps what it is built from.
package com.google.android.gms.wearable.internal;

import android.content.Context;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient$ConnectionCallbacks;
import com.google.android.gms.common.api.GoogleApiClient$OnConnectionFailedListener;
import com.google.android.gms.common.internal.zzf;

public class zzbd {
    public final Context context;
    public final Looper looper;
    public final GoogleApiClient$ConnectionCallbacks callbacks;
    public final GoogleApiClient$OnConnectionFailedListener listener;
    public final zzf settings;

    public zzbd(final Context context, final Looper looper, final GoogleApiClient$ConnectionCallbacks callbacks, final GoogleApiClient$OnConnectionFailedListener listener, final zzf settings) {
        this.context = context;
        this.looper = looper;
        this.callbacks = callbacks;
        this.listener = listener;
        this.settings = settings;
    }
}
