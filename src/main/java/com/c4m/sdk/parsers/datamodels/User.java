package com.c4m.sdk.parsers.datamodels;

import android.content.Context;
import android.content.SharedPreferences;

import com.c4m.sdk.utils.MiscUtils;

/**
 * Gson model of a customer (the "Customer" key). The signed-in customer is kept in the
 * preferences, so it survives restarts.
 */
public class User {

    private static final String PREFS_USER = "vlr_user";
    private static final String KEY_USER = "registered_user";

    /**
     * Integer rather than int, so a reply without an id leaves it null instead of 0.
     */
    public Integer id;
    public String email_address, password, first_name, last_name;
    public String facebook_id, facebook_access_token;
    public String access_token;
    public String redeem_code, redeem_code_share_url;
    public String credit;

    public User() {
    }

    public User(String email, String password, String firstName, String lastName, String facebookId) {
        this.email_address = email;
        this.password = password;
        this.first_name = firstName;
        this.last_name = lastName;
        this.facebook_id = facebookId;
    }

    /**
     * The signed-in customer, or null when signed out.
     */
    public static User getRegisteredUser(Context context) {
        // Each call parses a new object. Changes to it are not stored until setRegisteredUser is
        // called.
        String json = context.getSharedPreferences(PREFS_USER, Context.MODE_PRIVATE).getString(KEY_USER, null);
        return json == null ? null : MiscUtils.createGson().fromJson(json, User.class);
    }

    /**
     * Stores the signed-in customer; null signs out.
     */
    public static void setRegisteredUser(Context context, User user) {
        SharedPreferences.Editor editor = context.getSharedPreferences(PREFS_USER, Context.MODE_PRIVATE).edit();
        if (user == null) {
            editor.remove(KEY_USER);
        } else {
            // Every field is written, tokens included, so getCustomerToken still works after a
            // restart.
            editor.putString(KEY_USER, MiscUtils.createGson().toJson(user));
        }
        // commit returns only once the preferences are written to disk.
        editor.commit();
    }

    /**
     * The value of the X-CUSTOMER-TOKEN header: the access token the server gave this customer.
     */
    public static String getCustomerToken(User user) {
        return user == null ? null : user.access_token;
    }

    /**
     * True when the customer's e-mail address is known to the server.
     */
    public boolean isEmailsigned() {
        // A whitespace-only address counts as known.
        return email_address != null && email_address.length() > 0;
    }
}
