/*
 * Base for push providers. It holds the callback that each provider reports to and declares the
 * operations each provider implements. It also supplies shared checks for permissions, accounts
 * and device support. Each ProviderCallback method is final and forwards its arguments unchanged
 * to the wrapped callback, so every subclass reports through the same route. ensureSupported turns
 * the status from checkSupport into a ProviderException with a readable reason. GcmProvider,
 * NokiaProvider and AmazonProvider call it at the start of register.
 */
package io.boxcar.push.provider;

import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.util.Log;

import io.boxcar.push.SupportStatus;

import lombok.SneakyThrows;

public abstract class BaseProvider implements ProviderCallback {

    protected ProviderCallback callback;

    public BaseProvider(ProviderCallback c) {
        this.callback = c;
    }

    public abstract String getName();

    public abstract String getAccountType();

    public abstract void register(Context context, String senderId) throws ProviderException;

    public abstract void unregister(Context context) throws ProviderException;

    public abstract SupportStatus checkSupport(Context context);

    /**
     * Returns false for any result other than PERMISSION_GRANTED.
     */
    protected static boolean hasPermission(String permission, Context ctx) {
        boolean isAllowed = true;
        if (ctx.checkCallingOrSelfPermission(permission)
                != PackageManager.PERMISSION_GRANTED){
            isAllowed = false;
        }
        return isAllowed;
    }

    /**
     * A null account type means no account is needed, so the result is true. Otherwise at least
     * one account of that type must exist on the device.
     */
    protected final boolean hasAccount(Context context) {
        String accountType = getAccountType();
        return (null == accountType || AccountManager.get(context).getAccountsByType(accountType).length > 0);
    }

    @SneakyThrows
    protected final void ensureSupported(Context context) {
        SupportStatus ss = checkSupport(context);
        ProviderException exception = null;
        if (ss.equals(SupportStatus.missingNativePushAccount)) {
            exception = new ProviderException(getName() + " not supported on this device: no account associated");
        } else if (ss.equals(SupportStatus.missingNativePushDependencies)) {
            exception = new ProviderException(getName() + " not supported on this device: missing native push dependencies");
        } else if (ss.equals(SupportStatus.missingNativePushManifest)) {
            exception = new ProviderException(getName() + " not supported on this device: missing manifest permissions");
        }
        // Any status other than the three failure values, such as supported, leaves exception
        // null, and the method returns normally.
        if (null != exception) {
            Log.w("BXCF", getName() + " is not supported on this device");
            throw exception;
        }
    }

    @Override
    public final void onIntent(Context context, Intent intent) {
        callback.onIntent(context, intent);
    }

    @Override
    public final void onRegistrationId(Context context, String registrationId) {
        callback.onRegistrationId(context, registrationId);
    }

    @Override
    public final void onError(Context context, String errorId) {
        callback.onError(context, errorId);
    }

    @Override
    public final void onUnregistered(Context context, String registrationId) {
        callback.onUnregistered(context, registrationId);
    }

    @Override
    public final void onRecoverableError(Context context, String errorId) {
        callback.onRecoverableError(context, errorId);
    }

}
