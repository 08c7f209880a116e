// Stand-in for the GCM client helper (com.google.android.gcm): registering gives this app a push id as the GCM service's REGISTRATION broadcast would.
package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.Arrays;
import java.util.UUID;

public final class GCMRegistrar {
    private static final String PREFS = "com.google.android.gcm";
    private static final String KEY_ID = "regId";

    private GCMRegistrar() {
    }

    /** This stand-in is the device's GCM service, so every device passes. */
    public static void checkDevice(Context context) {
    }

    /** The app must ask for the RECEIVE permission to get GCM broadcasts. */
    public static void checkManifest(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS);
            if (info.requestedPermissions == null
                    || !Arrays.asList(info.requestedPermissions).contains("com.google.android.c2dm.permission.RECEIVE")) {
                throw new IllegalStateException("Application does not request com.google.android.c2dm.permission.RECEIVE");
            }
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException("Could not read the manifest of " + context.getPackageName());
        }
    }

    /** The stored push id, or "" when there is none. */
    public static String getRegistrationId(Context context) {
        // Unlike the GCM helper, this keeps the id when the app's version code changes; the helper
        // returns "" then.
        return prefs(context).getString(KEY_ID, "");
    }

    /** Makes a push id for the senders, keeps it and broadcasts it to the app. */
    public static void register(Context context, String... senderIds) {
        String id = "gcm-" + UUID.randomUUID().toString().replace("-", "");
        prefs(context).edit().putString(KEY_ID, id).commit();
        broadcast(context, "registration_id", id);
    }

    /** Drops the push id and tells the app. */
    public static void unregister(Context context) {
        String id = getRegistrationId(context);
        prefs(context).edit().remove(KEY_ID).commit();
        broadcast(context, "unregistered", id);
    }

    private static void broadcast(Context context, String key, String value) {
        Intent intent = new Intent("com.google.android.c2dm.intent.REGISTRATION");
        intent.setPackage(context.getPackageName());
        intent.addCategory(context.getPackageName());
        intent.putExtra(key, value);
        context.sendBroadcast(intent);
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
