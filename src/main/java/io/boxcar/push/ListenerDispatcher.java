/*
 * Fans each PushListener event out to every listener in BoxcarPush.listeners, posting one task per
 * listener to the Handler stored with it, so callbacks run on that handler's thread rather than
 * the caller's. Each task gets its own partial wake lock, taken here and released by the task
 * after the callback. Iteration holds the listeners map's monitor, the same one initialize and
 * removeListener lock, so entries are not added or removed mid-loop; listeners already garbage
 * collected have dropped out of the WeakHashMap.
 */
package io.boxcar.push;

import android.os.Handler;
import android.os.PowerManager;

import io.boxcar.push.model.BXCNotification;

import java.util.Map;

final class ListenerDispatcher implements PushListener {

    final BoxcarPush owner;

    ListenerDispatcher(BoxcarPush owner) {
        this.owner = owner;
    }
    
    @Override
    public void onRegistered() {
        synchronized (owner.listeners) {
            for (Map.Entry<PushListener, Handler> entry : owner.listeners.entrySet()) {
                PushListener listener = entry.getKey();
                Handler handler = entry.getValue();
            	// Prevent CPU from going to sleep
                PowerManager.WakeLock mWakeLock = BoxcarPush.acquireWakeLock("BXCFRegistrationSuccess", BoxcarPush.instance.context);
            	handler.post(new RegisteredTask(this, listener, mWakeLock));
            }
        }
    }
    
    @Override
    public void onNotification(BXCNotification notification) {
    	synchronized (owner.listeners) {
            for (Map.Entry<PushListener, Handler> entry : owner.listeners.entrySet()) {
                PushListener listener = entry.getKey();
                Handler handler = entry.getValue();
            	
            	// Prevent CPU from going to sleep
                PowerManager.WakeLock mWakeLock = BoxcarPush.acquireWakeLock("BXCFNotificationReceived", BoxcarPush.instance.context);
            	
            	handler.post(new NotificationTask(this, listener, notification, mWakeLock));
            }
        }
    }

    @Override
    public void onRegistrationFailed(Throwable e) {
    	synchronized (owner.listeners) {
            for (Map.Entry<PushListener, Handler> entry : owner.listeners.entrySet()) {
                PushListener listener = entry.getKey();
                Handler handler = entry.getValue();
                // Prevent CPU from going to sleep
                PowerManager.WakeLock mWakeLock = BoxcarPush.acquireWakeLock("BXCFRegistrationFailed", BoxcarPush.instance.context);
            	handler.post(new RegistrationFailedTask(this, listener, e, mWakeLock));
            }
        }
    }

    @Override
    public void onUnregistered(Throwable e) {
        synchronized (owner.listeners) {
            for (Map.Entry<PushListener, Handler> entry : owner.listeners.entrySet()) {
                PushListener listener = entry.getKey();
                Handler handler = entry.getValue();
                // Prevent CPU from going to sleep
                PowerManager.WakeLock mWakeLock = BoxcarPush.acquireWakeLock("BXCFUnregisterSuccess", BoxcarPush.instance.context);
            	handler.post(new UnregisteredTask(this, listener, e, mWakeLock));
            }
        }
    }
}
