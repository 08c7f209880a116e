package io.boxcar.push;

import android.content.Context;

import com.nokia.push.PushBroadcastReceiver;

/**
 * Routes Nokia push broadcasts to {@link NNAIntentService}.
 */
public class NNAReceiver extends PushBroadcastReceiver {
    /**
     * Names NNAIntentService as the service that Nokia broadcasts are routed to.
     */
    @Override
    protected final String a(Context context) {
    	return NNAIntentService.class.getName();
    }
}
