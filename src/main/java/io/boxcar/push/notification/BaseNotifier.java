/*
 * Holds shared configuration and sound lookup for notifiers that draw notifications. deliver is
 * the entry point from NotificationHandler and hands straight to the subclass's show. Subclasses
 * read the protected fields and call resolveSound while building their output. resolveSound maps
 * the notification's sound name to a raw resource in the app package, and isValidResourceName
 * decides which names are looked up at all.
 */
package io.boxcar.push.notification;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.RingtoneManager;
import android.net.Uri;
import android.util.Log;

import org.apache.commons.io.FilenameUtils;

import io.boxcar.push.model.BXCNotification;

public abstract class BaseNotifier implements NotificationHandler {
    protected int iconResId;
    protected String title;

    protected Bitmap largeIcon = null;
    protected boolean alertsEnabled = true;
    protected boolean vibrateEnabled = true;
    protected boolean ledEnabled = true;
    /**
     * Opaque magenta in ARGB.
     */
    protected int ledColor = 0xFFFF00FF;
    protected int ledOnMillis = 300;
    protected int ledOffMillis = 1000;

    protected long[] vibratePattern = null;
    /**
     * Static and shared by every instance; subclasses use it when vibratePattern is left null.
     */
    protected static final long[] defaultVibratePattern = {200, 700, 200, 700};
    protected Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

    protected abstract void show(Context context, BXCNotification notification);

    @Override
    public final void deliver(Context context, BXCNotification notification) {
        // deliver is final, so every subclass is reached through this one path.
        show(context, notification);
    }

    protected final Uri resolveSound(Context context, BXCNotification notification) {
        Uri soundUri = null;
        if (notification.getSound() != null && !notification.getSound().equals("")) {
            // The extension is stripped because raw resources are looked up by name without it.
            String soundName = FilenameUtils.removeExtension(notification.getSound());
            if (isValidResourceName(soundName)) {
                int resId = context.getResources().getIdentifier(soundName, "raw", context.getPackageName());
                if (resId != 0) {
                    StringBuffer soundPath = new StringBuffer();
                    soundPath.append(ContentResolver.SCHEME_ANDROID_RESOURCE).append("://")
                            .append(context.getPackageName()).append("/").append(resId);
                    new StringBuilder("Using sound uri: ").append(soundPath);
                    soundUri = Uri.parse(soundPath.toString());
                } else {
                    Log.w("BXCF", "Sound resource '" + soundName + "' not found");
                }
            } else {
                Log.w("BXCF", "Sound resource '" + soundName + "' is an invalid resource name");
            }
            if (soundUri == null) {
                soundUri = defaultSoundUri;
            }
        }
        return soundUri;
    }

    /**
     * Accepts only names that start with a lowercase ASCII letter and go on with lowercase
     * letters, digits or underscores. So "bell_2" passes, while "Bell" fails the lowercase check
     * and "2bell" fails the first check.
     */
    private boolean isValidResourceName(String soundName) {
        if (!Character.isJavaIdentifierStart(soundName.charAt(0))) {
            return false;
        }

        int sLen = soundName.length();
        for (int c=1; c<sLen; c++) {
            if (!Character.isJavaIdentifierPart(soundName.charAt(c))) {
                return false;
            }
        }

        char firstChar = soundName.charAt(0);
        if (firstChar < 'a' || firstChar > 'z') {
            return false;
        }

        sLen = soundName.length();
        for (int c=0; c<sLen; c++) {
            char ch = soundName.charAt(c);
            if ((ch < 'a' || ch > 'z') && (ch < '0' || ch > '9') && ch != '_') {
                return false;
            }
        }
        return true;
    }
}
