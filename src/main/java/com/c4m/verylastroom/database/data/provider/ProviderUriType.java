package com.c4m.verylastroom.database.data.provider;

/**
 * Contains an enum type whose values map directly to a URI pattern defined in this provider.
 */
enum ProviderUriType {

    /**
     * The plain path carries the cursor.dir MIME type and the "#" path the cursor.item type.
     */
    CITIES("cities", "cities",
            "vnd.android.cursor.dir/vlr-cities"),
    CITIES_ID("cities/#", "cities",
            "vnd.android.cursor.item/vlr-cities"),

    DEALS("deals", "deals",
            "vnd.android.cursor.dir/vlr-deals"),
    DEALS_ID("deals/#", "deals",
            "vnd.android.cursor.item/vlr-deals"),

    HOTELS("hotels", "hotels",
            "vnd.android.cursor.dir/vlr-hotels"),
    HOTELS_ID("hotels/#", "hotels",
            "vnd.android.cursor.item/vlr-hotels"),

    BOOKINGS("bookings", "bookings",
            "vnd.android.cursor.dir/vlr-bookings"),
    BOOKINGS_ID("bookings/#", "bookings",
            "vnd.android.cursor.item/vlr-bookings"),

    PAGES("pages", "pages",
            "vnd.android.cursor.dir/vlr-pages"),
    PAGES_ID("pages/#", "pages",
            "vnd.android.cursor.item/vlr-pages");

    /** The table associated with this UriType. */
    private String tableName;

    /** The MIME type associated with this UriType. */
    private String mimeType;

    /**
     * Constructs a new UriType and appends this UriType to the vlrProvider's
     * URI Matcher.
     * @param path The path of the URI.
     */
    private ProviderUriType(String path, String tableName, String mimeType) {
        // Each constant registers itself with the matcher, using its ordinal as the match code;
        // reordering constants changes those codes.
        this.tableName = tableName;
        this.mimeType = mimeType;
        // The authority string must equal the provider's declared authority or no URI will match.
        vlrProvider.uriMatcher.addURI(
                "com.c4m.verylastroom.database.provider.vlrProvider", path, this.ordinal());
    }

    /** Returns the table associated with this UriType. */
    final String getTableName() {
        return tableName;
    }

    /** Returns the MIME type associated with this UriType. */
    final String getMimeType() {
        return mimeType;
    }

}
