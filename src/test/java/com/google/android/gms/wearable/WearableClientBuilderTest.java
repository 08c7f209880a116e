/*
 * Checks Wearable$1 as a client builder. It must report Integer.MAX_VALUE from getPriority, and
 * its zza call must return a zzbd client that holds the very context, looper, settings, connection
 * callbacks and failure listener it was given. Robolectric supplies the application context and
 * the main looper.
 */
package com.google.android.gms.wearable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.content.Context;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient$ConnectionCallbacks;
import com.google.android.gms.common.api.GoogleApiClient$OnConnectionFailedListener;
import com.google.android.gms.common.internal.zzf;
import com.google.android.gms.wearable.internal.zzbd;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WearableClientBuilderTest {
    @Test
    public void buildsClientWithHighestPriority() {
        Context context = RuntimeEnvironment.getApplication();
        Looper looper = Looper.getMainLooper();
        zzf settings = new zzf();
        // Empty anonymous implementations are enough, because the test only checks that these same
        // instances reach the client.
        GoogleApiClient$ConnectionCallbacks callbacks = new GoogleApiClient$ConnectionCallbacks() { };
        GoogleApiClient$OnConnectionFailedListener listener = new GoogleApiClient$OnConnectionFailedListener() { };
        Wearable$1 builder = new Wearable$1();

        // The fourth argument is null and no assertion checks it.
        zzbd client = builder.zza(context, looper, settings, null, callbacks, listener);

        assertEquals(Integer.MAX_VALUE, builder.getPriority());
        assertSame(context, client.context);
        assertSame(looper, client.looper);
        assertSame(callbacks, client.callbacks);
        assertSame(listener, client.listener);
        assertSame(settings, client.settings);
    }
}
