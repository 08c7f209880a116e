/*
 * Implements Api$zzb for zzbd with Wearable$WearableOptions; it reports a priority and builds a
 * new zzbd from the context, looper, settings and connection callbacks it receives.
 */
package com.google.android.gms.wearable;

import android.content.Context;
import android.os.Looper;

import com.google.android.gms.common.api.Api$zzb;
import com.google.android.gms.common.api.GoogleApiClient$ConnectionCallbacks;
import com.google.android.gms.common.api.GoogleApiClient$OnConnectionFailedListener;
import com.google.android.gms.wearable.internal.zzbd;

final class Wearable$1 implements Api$zzb<zzbd, Wearable$WearableOptions> {
    @Override
    public final int getPriority() {
        // Integer.MAX_VALUE is the largest int, so no other priority value can compare higher.
        return Integer.MAX_VALUE;
    }
    
    @Override
    public final zzbd zza(final Context context, final Looper looper, final com.google.android.gms.common.internal.zzf settings, final Wearable$WearableOptions options, final GoogleApiClient$ConnectionCallbacks callbacks, final GoogleApiClient$OnConnectionFailedListener listener) {
        // Default options are built when none are given, but the client does not take them.
        if (options == null) {
            new Wearable$WearableOptions(new Wearable$WearableOptions$Builder());
        }
        // The constructor order differs from this method's: the callbacks and listener come before
        // settings.
        return new zzbd(context, looper, callbacks, listener, settings);
    }
}
