/*
 * Turns a received push notification into a status-bar notification whose tap opens one of two
 * activities. show is reached through the base class's deliver. It first tries to pull a URL out
 * of the notification, then builds the status-bar entry and picks the target activity by whether a
 * URL was found. Last it adds sound, light and vibration from the settings inherited from
 * BaseNotifier. Every notification is posted under the same id, so a new one replaces the one
 * still showing.
 */
package io.boxcar.push.notification;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.c4m.verylastroom.R;

import io.boxcar.push.BoxcarPush;
import io.boxcar.push.PushException;
import io.boxcar.push.model.BXCNotification;

public final class AutomaticUiNotifier extends BaseNotifier {
    private Class<? extends Activity> defaultActivity;
    private Class<? extends Activity> urlActivity;

    public AutomaticUiNotifier(String title, Class<? extends Activity> defaultActivity, Class<? extends Activity> urlActivity) {
        // The icon comes from the app's launcher drawable and is set on the base class field, not
        // passed in.
        iconResId = R.drawable.ic_launcher;

        this.title = title;
        this.defaultActivity = defaultActivity;
        this.urlActivity = urlActivity;
    }

    @Override
    protected final void show(Context context, BXCNotification notification) {
        Log.i("BXCF", "received id: " + notification.getId());
        String url = null;
        try {
            url = BoxcarPush.getNotificationUrl(notification);
            Log.i("BXCF", "received url: " + url);
        } catch (PushException e) {
            Log.e("BXCF", "AutomaticUINotification: Error extracting url from notification", e);
        }
        long postTime = System.currentTimeMillis();

        NotificationManager androidNotificationMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification androidNotification = new Notification(iconResId, notification.getBody(), postTime);

        // If reading the badge throws NumberFormatException, number keeps its default and the
        // notification is still posted.
        try {
            androidNotification.number = notification.getBadge();
        } catch (NumberFormatException e) {
        }

        // Id 0 is used both as the pending intent's request code and for notify. With
        // FLAG_UPDATE_CURRENT a later notification overwrites the earlier intent's extras as well
        // as the earlier status-bar entry.
        int notifId = 0;

        // Target activity and intent
        Intent intent;
        if (url != null) {
            intent = new Intent(context, urlActivity);
            intent.putExtra("url", url);
        } else {
            intent = new Intent(context, defaultActivity);
            // Reuses an existing instance of the default activity at the top of the task instead
            // of stacking another copy.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        }
        intent.putExtra("notification", notification);
        PendingIntent contentIntent = PendingIntent.getActivity(context, notifId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        androidNotification.setLatestEventInfo(context, title, notification.getBody(), contentIntent);

        // Dismisses the entry when the user taps it.
        androidNotification.flags |= Notification.FLAG_AUTO_CANCEL;

        // Sound
        Uri soundUri = resolveSound(context, notification);
        // resolveSound returns null when the notification names no sound, and the field is then
        // left untouched.
        if (soundUri != null) {
            androidNotification.sound = soundUri;
        }

        // LED
        if (ledEnabled) {
            androidNotification.ledARGB = ledColor;
            androidNotification.ledOnMS = ledOnMillis;
            androidNotification.ledOffMS = ledOffMillis;
            androidNotification.flags |= Notification.FLAG_SHOW_LIGHTS;
        }

        // Vibrate
        if (vibrateEnabled) {
            // Falls back to the shared default: wait 200 ms, vibrate 700 ms, wait 200 ms, vibrate
            // 700 ms.
            androidNotification.vibrate = vibratePattern != null ? vibratePattern : defaultVibratePattern;
        }

        androidNotificationMgr.notify(notifId, androidNotification);
    }
}
