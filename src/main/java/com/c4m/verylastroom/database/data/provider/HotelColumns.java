/*
 * Lists the columns of the hotels table as pairs of SQL name and SQLite type; HotelsTable combines
 * both into its CREATE, INSERT and projection text, and the join provider reads a few of them by
 * name.
 */
package com.c4m.verylastroom.database.data.provider;

public enum HotelColumns {
    ID("_id", "integer"),
    NB_STAR("nb_star", "integer"),
    PHONE_NUMBER("phone_number", "text"),
    STREET_1("street_1", "text"),
    COUNTRY("country", "text"),
    CITY("city", "text"),
    CITY_ID("city_id", "integer"),
    ZIP_CODE("zip_code", "text"),
    /**
     * Coordinates use the real type, so HotelsTable binds them with bindDouble rather than
     * bindLong.
     */
    LATITUDE("latitude", "real"),
    LONGITUDE("longitude", "real"),
    TEASER("teaser", "text"),
    A_PROPOS("a_propos", "text"),
    ABOUT_ROOMS("about_rooms", "text"),
    FOOD_AND_DRINK("food_and_drink", "text"),
    ENVIRONS("environs", "text"),
    PICTURES_JSON("pictures_json", "text");

    private final String columnName;
    private final String columnType;

    private HotelColumns(String columnName, String columnType) {
        this.columnName = columnName;
        this.columnType = columnType;
    }

    public final String getColumnName() {
        return columnName;
    }

    public final String getColumnType() {
        return columnType;
    }
}
