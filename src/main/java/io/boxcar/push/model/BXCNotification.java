package io.boxcar.push.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Immutable BXCNotification class containing the fields supplied with a notification sent down from the
 * server.
 */
public class BXCNotification implements Parcelable {

    /**
     * Unparcels through BXCNotification(Parcel), so the read order there must match writeToParcel
     * field for field.
     */
    public static final Parcelable.Creator<BXCNotification> CREATOR = new NotificationCreator();

    private String notificationId;
    private boolean contentAvailable;
    private String body;
    private Date timestamp;
    private String sound;
    private HashMap<String, String> extras;
    private String url;
    private int badge;
    private boolean richPush;

    public final int getBadge() {
        return badge;
    }

    public final String getBody() {
        return body;
    }

    public final String getSound() {
        return sound;
    }

    /**
     * Returns the unique identifier for the notification.
     * @return string Notification id.
     */
    public final String getId() {
        return notificationId;
    }

    public final String getUrl() {
        return url;
    }

    @Override
    public boolean equals(final Object o) {
        // Identity is the notification id alone; throws NullPointerException when this id is null.
        return o instanceof BXCNotification
                && notificationId.equals(((BXCNotification) o).notificationId);
    }

    @Override
    public int hashCode() {
        return notificationId.hashCode();
    }

    /**
     * Returns the timestamp recorded when the notification was built on the device.
     * @return Date timestamp of the notification.
     */
    public final Date getTimestamp() {
        return timestamp;
    }

    /**
     * Returns true if the notification was a rich push, containing additional fields, and false
     * if this is just a straight message.
     * @return boolean rich push flag
     */
    public final boolean isRichPush() {
        return richPush;
    }

    public final boolean isContentAvailable() {
        return contentAvailable;
    }

    /**
     * Returns the map of extra key-value pairs sent with the notification.
     * @return the Map of extras.
     */
    public final Map<String, String> getExtras() {
        return extras;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder();
        sb.append("id: ").append(notificationId).append(" - ");
        sb.append("body: ").append(body).append(" - ");
        sb.append("badge: ").append(badge).append(" - ");
        sb.append("sound: ").append(sound).append(" - ");
        sb.append("richPush: ").append(richPush).append(" - ");
        sb.append("url: ").append(url == null ? "" : url).append(" - ");

        // Extras are printed inline after the url, so toString throws when extras is null.
        for (final Map.Entry<String, String> e : extras.entrySet()) {
            sb.append(e.getKey()).append(": ").append(e.getValue()).append(" - ");
        }

        sb.append("timestamp: ").append(timestamp);

        return sb.toString();
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; reordering either side corrupts
     * every later field.
     */
    public BXCNotification(final Parcel pin) {
        this.notificationId = pin.readString();
        this.badge = pin.readInt();
        this.sound = pin.readString();
        this.body = pin.readString();

        this.richPush = pin.readInt() == 1;
        this.contentAvailable = pin.readInt() == 1;

        // An empty url was written in place of null, so it is mapped back to null here.
        final String s = pin.readString();
        this.url = s.equals("") ? null : s;

        this.timestamp = new Date(pin.readLong());

        this.extras = (HashMap<String, String>) pin.readSerializable();
    }

    /**
     * Stores the extras map as given, so later changes to it by the caller show through getExtras.
     */
    public BXCNotification(final String id, final String body, final boolean richPush, final String url, final int badge, final String sound, final Date timestamp, final boolean contentAvailable, final HashMap<String, String> extras) {
        this.notificationId = id;
        this.body = body;
        this.richPush = richPush;
        this.url = url;
        this.badge = badge;
        this.sound = sound;
        this.timestamp = timestamp;
        this.contentAvailable = contentAvailable;
        this.extras = extras;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel parcel, final int i) {
        parcel.writeString(notificationId);
        parcel.writeInt(badge);
        parcel.writeString(sound);
        parcel.writeString(body);
        parcel.writeInt(richPush ? 1 : 0);
        parcel.writeInt(contentAvailable ? 1 : 0);
        // Parcel carries no null marker for url; the empty string stands in and is undone on read.
        parcel.writeString((url == null ? "" : url));
        // The timestamp travels as epoch milliseconds; a null timestamp throws here.
        parcel.writeLong(timestamp.getTime());
        parcel.writeSerializable(extras);
    }
}
