/*
 * Serves as BaseRestService's default listener, used when a call has no callback of its own, and
 * fans each event out to every listener in the owner's listeners map. For each entry it posts a
 * runnable on the Handler stored with that listener, so the listener's method runs later on that
 * handler's thread. Each loop holds owner.lock, the same lock addListener takes when adding
 * entries, so the map is not changed mid-iteration.
 */
package io.boxcar.push.rest;

import android.os.Handler;

import io.boxcar.push.model.BXCRegistration;

import java.util.Map;

final class DispatchingListener implements RegistrationListener {
    final BaseRestService owner;

    DispatchingListener(final BaseRestService remoteRegistrationService) {
        this.owner = remoteRegistrationService;
    }

    @Override
    public final void onSuccess() {
        synchronized(owner.lock) {
            if(owner.listeners != null) {

                // The map is a WeakHashMap, so listeners that have been garbage-collected drop out
                // and get no post.
                for (Map.Entry<RegistrationListener, Handler> e : owner.listeners.entrySet()) {
                    RegistrationListener l = e.getKey();
                    Handler h = e.getValue();

                    h.post(new ListenerSuccessRunnable(this, l));
                }
            }

        }
    }

    @Override
    public final void onRegistered(BXCRegistration registration) {
        synchronized(owner.lock) {
            if(owner.listeners != null) {

                // Every listener gets its own runnable, all carrying the same registration
                // instance.
                for (Map.Entry<RegistrationListener, Handler> e : owner.listeners.entrySet()) {
                    RegistrationListener l = e.getKey();
                    Handler h = e.getValue();

                    h.post(new RegistrationSuccessRunnable(this, l, registration));
                }
            }

        }
    }

    @Override
    public final void onRegistrationError(BXCRegistration registration, Throwable e) {
        synchronized (owner.lock) {
            if (owner.listeners != null) {

                for (Map.Entry<RegistrationListener, Handler> e1 : owner.listeners.entrySet()) {
                    RegistrationListener l = e1.getKey();
                    Handler h = e1.getValue();

                    h.post(new ListenerRegistrationErrorRunnable(this, l, registration, e));
                }
            }
        }

    }

    @Override
    public final void onError(Throwable e) {
        synchronized (owner.lock) {
            if (owner.listeners != null) {
                for (Map.Entry<RegistrationListener, Handler> e1 : owner.listeners.entrySet()) {
                    RegistrationListener l = e1.getKey();
                    Handler h = e1.getValue();

                    h.post(new ListenerErrorRunnable(this, l, e));
                }
            }
        }
    }

}
