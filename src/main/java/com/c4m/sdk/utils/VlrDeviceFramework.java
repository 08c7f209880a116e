package com.c4m.sdk.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

import com.c4m.sdk.parsers.datamodels.User;
import com.c4m.verylastroom.MyApplication;

import io.boxcar.push.BoxcarPush;
import io.boxcar.push.PushException;

import java.util.Collections;

/**
 * Subscribes this device to push notifications for the signed-in customer.
 */
public class VlrDeviceFramework {

    /**
     * Subscribes with the customer's e-mail as alias and the app's version as tag. Does nothing
     * when no customer is signed in; a push SDK that is not initialized is only logged.
     */
    public void registerDevice() throws PackageManager.NameNotFoundException {
        // Null until MyApplication.onCreate has run.
        Context context = MyApplication.getInstance();
        User user = User.getRegisteredUser(context);
        if (user == null) {
            return;
        }
        // This reads the app's own package. The version name is the only tag.
        String version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        try {
            BoxcarPush.subscribe(context, Collections.singletonList(version), user.email_address);
        } catch (PushException e) {
            Log.e("VlrDeviceFramework", "Push registration not sent", e);
        }
    }
}
