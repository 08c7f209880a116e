// Stand-in for the Nokia Notifications push registrar (com.nokia.push, obfuscated names): this device has no Nokia push, so every call fails.
package com.nokia.push;

import android.content.Context;

public final class c {
    private c() {
    }

    /** checkDevice */
    public static void a(Context context) {
        throw new UnsupportedOperationException("Nokia push is not on this device");
    }

    /** checkManifest */
    public static void b(Context context) {
        throw new UnsupportedOperationException("Nokia push is not on this device");
    }

    /** getRegistrationId */
    public static String f(Context context) {
        throw new UnsupportedOperationException("Nokia push is not on this device");
    }

    /** register */
    public static void a(Context context, String senderId) {
        throw new UnsupportedOperationException("Nokia push is not on this device");
    }

    /** unregister */
    public static void c(Context context) {
        throw new UnsupportedOperationException("Nokia push is not on this device");
    }
}
