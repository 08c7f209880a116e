package io.boxcar.push.model.parse;

import android.os.Bundle;

import io.boxcar.push.model.BXCNotification;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

/**
 * Utility class that processes incoming push messages and builds a {@link BXCNotification}
 * object from them.
 */
public final class NotificationParser {
    /**
     * Keys consumed as named fields; used as a set, the values are always null.
     */
    private static final Map<String, Void> reservedKeys = new HashMap<String, Void>();

    static {
        reservedKeys.put("i", null);
        reservedKeys.put("f", null);
        reservedKeys.put("u", null);
        reservedKeys.put("aps-alert", null);
        reservedKeys.put("aps-badge", null);
        reservedKeys.put("aps-sound", null);
        reservedKeys.put("aps-content-available", null);
    }

    /**
     * Creates an instance of {@link BXCNotification} by parsing the information out of the
     * Android bundle sent down from the server.  Unknown key-value pairs are added to the
     * notification as extras.
     * @param data the bundle to be translated.
     * @return instance of {@link BXCNotification} corresponding to the information found in
     * the bundle.
     */
    public static BXCNotification fromBundle(Bundle data) throws JSONException {
        String body = data.getString("aps-alert");
        if (body == null) {
            body = "";
        }

        int badge = 0;
        final String b = data.getString("aps-badge");
        try {
            // A missing or non-numeric badge leaves the count at 0.
            badge = Integer.parseInt(b);
        } catch (final Exception ignored) {
        }

        final String sound = data.getString("aps-sound");

        boolean available = false;
        final String avail = data.getString("aps-content-available");
        // Any value, even "0", marks content as available; only an absent key means false.
        if (avail != null) {
            available = true;
        }

        final String id = data.getString("i");

        boolean rich = false;
        final String richp = data.getString("f");
        if (richp != null) {
            // Only the exact string "1" marks rich push.
            rich = richp.equals("1");
        }

        String url = data.getString("u");
        // A blank or whitespace-only url becomes null; otherwise it is trimmed.
        if (url != null && url.trim().length() > 0) {
            url = url.trim();
        } else {
            url = null;
        }

        final HashMap<String, String> extras = new HashMap<String, String>();

        for (final String key : data.keySet()) {
            if (!reservedKeys.containsKey(key)) {
                // Non-string values are stringified; a key mapped to null would throw here.
                extras.put(key, data.get(key).toString());
            }
        }

        // The timestamp is device time at parse, not a time sent by the server.
        final Date timestamp = Calendar.getInstance().getTime();

        return new BXCNotification(id, body, rich, url, badge, sound, timestamp, available, extras);
    }

}
