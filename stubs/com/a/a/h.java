// Stand-in for the crash reporter (not served): keys and exceptions go to the log.
package com.a.a;

import android.util.Log;

public final class h {

    private static final String TAG = "CrashReporter";

    private h() {
    }

    public static void a(String key, String value) {
        Log.d(TAG, key + "=" + value);
    }

    public static void a(Throwable throwable) {
        Log.w(TAG, throwable);
    }
}
