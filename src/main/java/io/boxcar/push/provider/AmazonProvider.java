/*
 * Connects Amazon Device Messaging to the provider contract. The ADM client is created on first
 * use and then reused by every later call on this provider. isAvailable checks that the ADM class
 * can be loaded and that the receive permission is granted. checkSupport sorts the device into a
 * SupportStatus. register first runs the inherited ensureSupported check, then either reports a
 * stored registration id through the callback or calls startRegister. Any Throwable from the ADM
 * calls in register and unregister is rethrown wrapped in ProviderException.
 */
package io.boxcar.push.provider;

import android.content.Context;
import android.content.pm.PackageManager;

import com.amazon.device.messaging.ADM;

import io.boxcar.push.SupportStatus;

public final class AmazonProvider extends BaseProvider {

    private ADM adm = null;

    public AmazonProvider(ProviderCallback callback) {
        super(callback);
    }

    /**
     * Both conditions must hold. A missing class only leaves the flag false, so the permission is
     * still checked afterwards.
     */
    public static boolean isAvailable(Context context) {
        boolean classResourceAvailable = false;
        try {
            Class.forName("com.amazon.device.messaging.ADM");
            classResourceAvailable = true;
        } catch (ClassNotFoundException e) {}
        int permission = context.checkCallingOrSelfPermission("com.amazon.device.messaging.permission.RECEIVE");
        return classResourceAvailable && permission == PackageManager.PERMISSION_GRANTED;
    }

    private ADM getAdm(Context context) {
        if (null == adm) {
            adm = new ADM(context);
        }
        return adm;
    }

    @Override
    public SupportStatus checkSupport(Context context) {
        // The account test runs only when GET_ACCOUNTS is granted. Without that permission, a
        // device is never rejected for lacking an account of this type.
        if (hasPermission("android.permission.GET_ACCOUNTS", context) && !hasAccount(context)) {
            return SupportStatus.missingNativePushAccount;
        }
        ADM adm = getAdm(context);
        // If isSupported throws, the result is the same as when it returns false.
        try {
            if (!adm.isSupported()) {
                return SupportStatus.missingNativePushDependencies;
            }
        } catch (Throwable t){
            return SupportStatus.missingNativePushDependencies;
        }
        return SupportStatus.supported;
    }

    @Override
    public String getAccountType() {
        return "com.amazon.account";
    }

    @Override
    public void register(Context context, String senderId) throws ProviderException {
        ensureSupported(context);
        try {
            final String registrationId = getAdm(context).getRegistrationId();
            // A null id takes the startRegister path, so this call reports nothing. A non-null id
            // goes straight to onRegistrationId.
            if (registrationId == null) {
                getAdm(context).startRegister();
            } else {
                onRegistrationId(context, registrationId);
            }
        } catch (Throwable t) {
            throw new ProviderException(t);
        }
    }

    @Override
    public void unregister(Context context) throws ProviderException {
        try {
            getAdm(context).startUnregister();
        } catch (Throwable t){
            throw new ProviderException(t);
        }
    }

    @Override
    public String getName() {
        return "Amazon ADM";
    }

}
