/*
 * Drives Google Cloud Messaging through GCMRegistrar. checkSupport checks the account, then the
 * device, then the manifest. register reuses a stored registration id or requests a new one.
 * unregister wraps any Throwable in ProviderException.
 */
package io.boxcar.push.provider;

import android.content.Context;

import com.google.android.gcm.GCMRegistrar;

import io.boxcar.push.SupportStatus;

public final class GcmProvider extends BaseProvider {

    public GcmProvider(ProviderCallback callback) {
        super(callback);
    }

    @Override
    public final SupportStatus checkSupport(Context context) {
        if (hasPermission("android.permission.GET_ACCOUNTS", context) && !hasAccount(context)) {
            return SupportStatus.missingNativePushAccount;
        }
        // Checks run in order, device before manifest. A device that fails both reports
        // missingNativePushDependencies.
        try {
            GCMRegistrar.checkDevice(context);
        } catch (Throwable t) {
            return SupportStatus.missingNativePushDependencies;
        }
        try {
            GCMRegistrar.checkManifest(context);
        } catch (Throwable t){
            return SupportStatus.missingNativePushManifest;
        }
        return SupportStatus.supported;
    }

    @Override
    public String getAccountType() {
        return "com.google";
    }

    @Override
    public void register(Context context, String senderId) {
        // This can throw ProviderException through @SneakyThrows, even though this override
        // declares no exception.
        ensureSupported(context);
        final String registrationId = GCMRegistrar.getRegistrationId(context);
        boolean fireCallback = false;
        // An empty stored id means a new request with the sender id, and nothing is reported now.
        // Any other id is reported at once through onRegistrationId.
        if (registrationId.equals("")) {
            GCMRegistrar.register(context, senderId);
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
            GCMRegistrar.unregister(context);
        } catch (Throwable t){
            throw new ProviderException(t);
        }
    }

    @Override
    public String getName() {
        return "Google GCM";
    }

}
