package com.c4m.sdk.utils;

import android.content.Context;
import android.location.Location;
import android.view.View;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;

import org.apache.commons.io.IoUtils;

/**
 * Small helpers shared by the SDK and the screens.
 */
public final class MiscUtils {

    private MiscUtils() {
    }

    /**
     * The Gson used for every API model and every JSON stored in the database.
     */
    public static Gson createGson() {
        // Returns a new instance on each call, with default settings, so JSON keys are the field
        // names unless SerializedName says otherwise.
        return new GsonBuilder().create();
    }

    public static Location createLocation(double latitude, double longitude) {
        // The provider name is empty, and only latitude and longitude are set.
        Location location = new Location("");
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        return location;
    }

    public static void expand(View view) {
        if (view != null) view.setVisibility(View.VISIBLE);
    }

    public static void collapse(View view) {
        // GONE also frees the view's layout space. Null views are ignored.
        if (view != null) view.setVisibility(View.GONE);
    }

    public static boolean isNotBlank(String s) {
        // trim drops spaces and control characters, so "  " counts as blank.
        return s != null && s.trim().length() > 0;
    }

    /**
     * The text of an asset file, or null when it cannot be read.
     */
    public static String readAsset(Context context, String name) {
        // A missing asset or a read error returns null. The text is decoded as UTF-8.
        try (InputStream in = context.getAssets().open(name)) {
            StringWriter text = new StringWriter();
            IoUtils.copy(in, text, StandardCharsets.UTF_8);
            return text.toString();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
