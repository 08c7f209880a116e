package io.boxcar.push.gcm;

/**
 * Remembers which receiver class takes the app's GCM broadcasts, when it is not the stock one.
 */
public final class GcmReceiverSettings {
    /**
     * Null until setReceiverClassName is first called.
     */
    private static String receiverClassName;

    private GcmReceiverSettings() {
    }

    public static synchronized void setReceiverClassName(String className) {
        receiverClassName = className;
    }
}
