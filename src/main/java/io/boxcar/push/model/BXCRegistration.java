/*
 * Holds one device registration and converts it two ways: into the JSON body sent to the REST API
 * by toJson, and into an Android Parcel through writeToParcel and the Parcel constructor, which
 * RegistrationCreator calls. The parcel form writes each nullable string as "" and reads "" back
 * as null, so writer and reader must keep exactly the same field order. equals and hashCode both
 * compare the array built by fields(), so a field added there counts in both. mode and expires
 * must be non-null for toJson and writeToParcel to succeed.
 */
package io.boxcar.push.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * POJO representing a registration request to be sent to the server.
 * <p></p>
 * A registration carries identifying information and a list of initial tags for the device
 * to be registered, together with an expiration date.
 */
public class BXCRegistration implements Parcelable {
    public static final Parcelable.Creator<BXCRegistration> CREATOR = new RegistrationCreator();

    private Environment mode;
    private boolean push;
    private String alias;
    private String name;
    private String udid;
    private String appVersion;
    private String osVersion;
    private String sid;
    private List<String> tags;
    private Date expires;

    /**
     * Every field except name is set here; name stays null until setName is called, and the tags
     * list reference is kept as passed.
     */
    public BXCRegistration(final String alias, final String udid, final Date expires, final Environment mode, final boolean push, final List<String> tags, final String appVersion, final String osVersion, final String sid) {
        this.alias = alias;
        this.udid = udid;
        this.expires = expires;
        this.mode = mode;
        this.push = push;
        this.tags = tags;
        this.appVersion = appVersion;
        this.osVersion = osVersion;
        this.sid = sid;
    }

    /**
     * Returns a JSON object representing the registration, as it will be presented to the REST
     * API server.
     * @return a JSON object representing the registration.
     */
    public final JSONObject toJson() throws JSONException {
        final JSONObject json = new JSONObject();

        // mode and push are always written; each string field is written only when non-null, so a
        // missing value is absent from the JSON rather than sent as null.
        json.put("mode", mode.toString());
        json.put("push", push);

        if (alias != null) {
            json.put("alias", alias);
        }

        if (name != null) {
            json.put("name", name);
        }

        if (udid != null) {
            json.put("udid", udid);
        }

        if (appVersion != null) {
            json.put("app_version", appVersion);
        }

        if (osVersion != null) {
            json.put("os_version", osVersion);
        }

        if (sid != null) {
            json.put("sid", sid);
        }

        // Sent in whole seconds: getTime gives milliseconds and the integer division truncates, so
        // 90,999 ms becomes 90.
        json.put("expires", expires.getTime() / 1000);

        // The "tags" key is left out entirely when the list is null or empty.
        if (tags != null && tags.size() > 0) {
            final JSONArray jtags = new JSONArray();

            for (final String tag : tags) {
                jtags.put(tag);
            }

            json.put("tags", jtags);
        }

        return json;
    }

    /**
     * Sets the name of the device presented to the server for this registration.
     * @param name The name of the device to be presented to the server for this registration
     */
    public final void setName(final String name) {
        this.name = name;
    }

    public final String getAlias() {
        return alias;
    }

    public final List<String> getTags() {
        return tags;
    }

    @Override
    public boolean equals(final Object o) {
        // Two registrations are equal when all their fields match.
        return o instanceof BXCRegistration
                && Arrays.equals(fields(), ((BXCRegistration) o).fields());
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(fields());
    }

    /**
     * Order here feeds both equals and hashCode; tags compare by List.equals and expires by
     * Date.equals, element by element.
     */
    private Object[] fields() {
        return new Object[] {mode, push, alias, name, udid, appVersion, osVersion, sid, tags, expires};
    }

    @Override
    public String toString() {
        // Returns the JSON text, or "" when building the JSON fails, so toString never passes a
        // JSONException to its caller.
        String jstr;

        try {
            jstr = toJson().toString();
        } catch (final JSONException e) {
            e.printStackTrace();
            jstr = "";
        }

        return jstr;
    }

    public BXCRegistration(final Parcel pin) {
        // Reads must follow writeToParcel's order exactly: mode name, push as 0 or 1, six strings,
        // expires in milliseconds, then tags; valueOf throws IllegalArgumentException if the
        // string is not a constant name.
        mode = Environment.valueOf(
                pin.readString()
            );

        this.push = pin.readInt() == 1;

        // "" maps back to null, so an alias set to "" before parceling comes back as null.
        final String s1 = pin.readString();
        this.alias = s1.equals("") ? null : s1;

        final String s2 = pin.readString();
        this.name = s2.equals("") ? null : s2;

        final String s3 = pin.readString();
        this.udid = s3.equals("") ? null : s3;

        final String s4 = pin.readString();
        this.appVersion = s4.equals("") ? null : s4;

        final String s5 = pin.readString();
        this.osVersion = s5.equals("") ? null : s5;

        final String s6 = pin.readString();
        this.sid = s6.equals("") ? null : s6;

        this.expires = new Date(pin.readLong());

        // tags is always a fresh, non-null list after unparceling; a null list on the writing side
        // arrives here as an empty one.
        this.tags = new ArrayList<String>();
        pin.readStringList(tags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel parcel, final int i) {
        // The enum's name is written so that Environment.valueOf can read it back in the Parcel
        // constructor.
        parcel.writeString(mode.toString());
        parcel.writeInt(push ? 1 : 0);

        parcel.writeString(alias == null ? "" : alias);
        parcel.writeString(name == null ? "" : name);
        parcel.writeString(udid == null ? "" : udid);
        parcel.writeString(appVersion == null ? "" : appVersion);
        parcel.writeString(osVersion == null ? "" : osVersion);
        parcel.writeString(sid == null ? "" : sid);

        parcel.writeLong(expires.getTime());

        // An empty list is written instead of null so readStringList on the reading side always
        // has a list to read.
        if (tags != null && tags.size() > 0) {
            parcel.writeStringList(tags);
        } else {
            parcel.writeStringList(new ArrayList<String>());
        }
    }
}
