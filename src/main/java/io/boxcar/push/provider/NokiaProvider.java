/*
 * Follows the same pattern as the GCM provider, backed by com.nokia.push.c, whose methods are
 * called as they stand. isAvailable reports false if c.a(context) throws anything. checkSupport
 * maps a throw from c.a to missing dependencies and a throw from c.b to a missing manifest. The
 * account type is null, so no account is ever required.
 */
package io.boxcar.push.provider;

import android.content.Context;

import com.nokia.push.c;

import io.boxcar.push.SupportStatus;

public final class NokiaProvider extends BaseProvider {

    public NokiaProvider(ProviderCallback callback) {
        super(callback);
    }

    /**
     * A throw of any kind from c.a(context) means unavailable. A normal return means available.
     */
    public static boolean isAvailable(Context context) {
        boolean result = true;
        try {
            c.a(context);
        } catch (Throwable t){
            result = false;
        }
        return result;
    }

    @Override
    public SupportStatus checkSupport(Context context) {
        // getAccountType returns null, so hasAccount is always true and this branch never returns
        // missingNativePushAccount.
        if (hasPermission("android.permission.GET_ACCOUNTS", context) && !hasAccount(context)) {
            return SupportStatus.missingNativePushAccount;
        }
        try {
            c.a(context);
        } catch (Throwable t) {
            return SupportStatus.missingNativePushDependencies;
        }
        try {
            c.b(context);
        } catch (Throwable t) {
            return SupportStatus.missingNativePushManifest;
        }
        return SupportStatus.supported;
    }

    @Override
    public String getAccountType() {
        // Null tells hasAccount that no account of any type is needed.
        return null;
    }

    @Override
    public void register(Context context, String senderId) {
        ensureSupported(context);
        final String registrationId = c.f(context);
        boolean fireCallback = false;
        // An empty id from c.f leads to c.a(context, senderId). Any other id is passed to
        // onRegistrationId.
        if (registrationId.equals("")) {
            c.a(context, senderId);
        } else {
            fireCallback = true;
        }
        if (fireCallback){
            onRegistrationId(context, registrationId);
        }
    }

    @Override
    public void unregister(Context context) throws ProviderException {
        try {
            c.c(context);
        } catch (Throwable t){
            throw new ProviderException(t);
        }
    }

    @Override
    public String getName() {
        return "Nokia Notification API";
    }

}
