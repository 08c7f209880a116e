/*
 * Keeps a static handle to the running Application, tracks the activity most recently resumed and
 * starts the push SDK when the process starts. The current activity is set on resume and cleared
 * only when that same activity is destroyed, so it can still point at a paused or stopped
 * activity.
 */
package com.c4m.verylastroom;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;

import com.c4m.verylastroom.activities.HomeActivity;

import io.boxcar.push.BoxcarPush;
import io.boxcar.push.Endpoint;
import io.boxcar.push.OnTickReceiver;
import io.boxcar.push.PushListener;
import io.boxcar.push.model.BXCNotification;
import io.boxcar.push.notification.AutomaticUiNotifier;

/**
 * The application: gives the code a Context and the activity in front.
 */
public class MyApplication extends Application implements Application.ActivityLifecycleCallbacks {

    private static MyApplication instance;

    private Activity currentActivity;

    /**
     * Hears the push SDK's events. Held here because the SDK keeps its listeners weakly.
     */
    private PushListener pushListener;

    public static MyApplication getInstance() {
        return instance;
    }

    public static Activity getCurrentActivity() {
        return instance == null ? null : instance.currentActivity;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before any other setup, so getInstance is non-null from here on.
        instance = this;
        // Registering itself lets onActivityResumed and onActivityDestroyed keep currentActivity
        // up to date.
        registerActivityLifecycleCallbacks(this);
        initPush();
    }

    /**
     * Starts the push SDK with the push settings (res/values/push.xml); a push opens HomeActivity. The time tick re-checks the registration, which the SDK renews once
     * a day.
     */
    private void initPush() {
        Resources res = getResources();
        // Every endpoint value comes from resources; a missing one throws here and stops onCreate.
        Endpoint endpoint = new Endpoint(res.getString(R.string.push_scheme), res.getString(R.string.push_host),
                res.getInteger(R.integer.push_port), res.getString(R.string.push_app_key),
                res.getString(R.string.push_app_secret),
                new AutomaticUiNotifier(getString(R.string.app_name), HomeActivity.class, HomeActivity.class),
                res.getString(R.string.push_sender_id));
        // Each event is only logged; nothing else reacts to registration or notifications here.
        pushListener = new PushListener() {
            @Override
            public void onRegistered() {
                Log.i("Push", "registered");
            }

            @Override
            public void onNotification(BXCNotification notification) {
                Log.i("Push", "notification " + notification.getId());
            }

            @Override
            public void onRegistrationFailed(Throwable e) {
                Log.w("Push", "registration failed", e);
            }

            @Override
            public void onUnregistered(Throwable e) {
                Log.w("Push", "unregistered", e);
            }
        };
        BoxcarPush.initialize(this, pushListener, endpoint, res.getString(R.string.push_app_name));
        // ACTION_TIME_TICK is sent once a minute and only to receivers registered in code, which
        // gives OnTickReceiver its regular checks.
        registerReceiver(new OnTickReceiver(), new IntentFilter(Intent.ACTION_TIME_TICK));
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // A paused activity stays current until another one resumes or it is destroyed.
        currentActivity = activity;
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Destroying a background activity leaves the current one in place.
        if (currentActivity == activity) {
            currentActivity = null;
        }
    }
}
